/*
 * Builds one flat list for the eSouq screen: a header and the catalogue, or a placeholder when the
 * catalogue is empty, then a second header and the cart once the cart has items. Adding an item
 * appends the catalogue object to SoukRepository.cart and rebuilds the whole list.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.SoukItemType
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.repository.SoukRepository
import com.lanredor.arktrader.databinding.FragmentEsoukBinding
import com.lanredor.arktrader.interfaces.SoukCartChangeListener
import com.lanredor.arktrader.view.adapter.ESoukAdapter

/** The eSouq screen: the catalogue and, once something is added, the cart. */
class ESoukFragment : Fragment(), SoukCartChangeListener {
    private lateinit var adapter: ESoukAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentEsoukBinding.inflate(inflater, container, false)
        binding.rvSouk.layoutManager = LinearLayoutManager(context)
        adapter = ESoukAdapter(recyclerView = binding.rvSouk, cartChangeListener = this)
        binding.rvSouk.adapter = adapter
        setData()
        return binding.root
    }

    override fun onDestroyView() {
        JedisClient.deleteObserver(adapter)
        super.onDestroyView()
    }

    private fun setData() {
        val list = arrayListOf(SoukItem(itemType = SoukItemType.TYPE_HEADER))
        // ifEmpty swaps in a single placeholder, so an empty catalogue gives [header, empty].
        list.addAll(SoukRepository.catalogue.ifEmpty { listOf(SoukItem(itemType = SoukItemType.TYPE_EMPTY_ITEM)) })
        if (SoukRepository.cart.isNotEmpty()) {
            list.add(SoukItem(itemType = SoukItemType.TYPE_HEADER))
            list.addAll(SoukRepository.cart)
        }
        adapter.setData(list)
    }

    override fun onAddItem(id: Int) {
        // first throws NoSuchElementException when no catalogue item has this id; the same object,
        // not a copy, goes into the cart.
        SoukRepository.cart.add(SoukRepository.catalogue.first { it.id == id })
        setData()
    }
}
