/*
 * Feeds a RecyclerView of shop rows built from SoukItem objects: each item's itemType ordinal
 * picks a header, catalogue or empty row, and catalogue rows show charges, a live price and a
 * branch picker. setData replaces the item list, resizes priceViews and recomputes isOneScript, so
 * it runs before rows are bound. The adapter registers itself with JedisClient as an Observer when
 * it is built, and each notification redraws all rows, which recomputes prices from each item's
 * currency. The branch choice lives on each item as selectedBranch, an index into the names of the
 * branches listed in availableBranchesId.
 */
package com.lanredor.arktrader.view.adapter

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.SoukItemType
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.databinding.SoukEmptyItemBinding
import com.lanredor.arktrader.databinding.SoukHeaderItemBinding
import com.lanredor.arktrader.databinding.SoukItemBinding
import com.lanredor.arktrader.interfaces.SoukCartChangeListener
import com.lanredor.arktrader.view.ESoukImageActivity
import com.bumptech.glide.Glide
import com.jaredrummler.materialspinner.MaterialSpinner
import java.util.Observable
import java.util.Observer

/**
 * items is filled in place by setData, so a list passed here is cleared and refilled rather than
 * replaced; cartChangeListener receives the id of an item whose add button is tapped.
 */
class ESoukAdapter(private var items: ArrayList<SoukItem> = ArrayList(),
                   var recyclerView: RecyclerView,
                   private val cartChangeListener: SoukCartChangeListener): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Observer {

    /**
     * Price TextView per adapter position, overwritten each time that position is bound; setData
     * refills it with one placeholder view per item so the index assignments during binding find a
     * slot.
     */
    var priceViews = mutableListOf<TextView>()
    var amountsList = (1..100).toList() as ArrayList<Int>
    var itemLots=0.0
    var isOneScript=false


    init {
        priceViews.clear()
        JedisClient.addObserver(this)
    }

    /**
     * Any notification, whatever its argument, triggers a full rebind, so every visible price is
     * recomputed from its currency's current askWithSpread.
     */
    override fun update(observable: Observable?, arg: Any?) {
        notifyDataSetChanged()
    }

    /**
     * Fills the spinner with the names of branches whose id is in availableBranchesId, in the
     * order of BranchRepository.branchList, and shows the stored selectedBranch; picking a name
     * writes its position back to the item.
     */
    fun setupBranchSpinner(spinner: MaterialSpinner, item: SoukItem) {

        item.availableBranchesId.sort()
        var branchFilteredList = BranchRepository.branchList.filter { it.id in item.availableBranchesId }

        var branchNames = branchFilteredList.map { it.name }

        spinner.setItems(branchNames)
        spinner.selectedIndex = item.selectedBranch

        spinner.setOnItemSelectedListener { _, position, _, _ ->
            item.selectedBranch = position
        }
        // Opens the popup directly below the spinner and logs the item name with its branch names.
        spinner.setOnClickListener {
            Log.e("setupObserver", ":item.itemName " + item.itemName + "branchNames " + branchNames)
            spinner.popupWindow.showAsDropDown(spinner)
        }
    }

    /**
     * Lists the same filtered branch names in a dialog; view must be a Button, because after the
     * chosen index is stored in selectedBranch, the matching name is written onto it.
     */
    fun showScriptFilterDialog(view: View, item: SoukItem) {
        item.availableBranchesId.sort()
        var branchFilteredList = BranchRepository.branchList.filter { it.id in item.availableBranchesId }

        var branchNames = branchFilteredList.map { it.name }.toTypedArray()


        // Create an AlertDialog Builder
        val builder = AlertDialog.Builder(view.context)
        builder.setTitle(ATraderApp.appContext.getString(R.string.select_branch))
        builder.setItems(branchNames){dialog, which ->
            dialog.dismiss()
            item.selectedBranch = which
            val button = view as Button
            button.text = branchNames[item.selectedBranch]
        }

        // Display the builder
        builder.show()

    }


    /**
     * Collects distinct currency ids above zero and reports whether exactly one remains: ids 3, 3
     * and 0 give the set {3}, so true, while 3 and 5, only zeros, or no items give false.
     */
    fun oneScript() : Boolean{
        val scriptSet = mutableListOf<Int>()
        items.forEach { item ->
            if (item.currencyId > 0 && !scriptSet.contains(item.currencyId)) {
                scriptSet.add(item.currencyId)
            }
        }
        return scriptSet.size == 1
    }


    inner class SoukItemHolder(val itemBinding: SoukItemBinding) : RecyclerView.ViewHolder(itemBinding.root)
    {
        fun bind(item: SoukItem, position: Int) {

            with(itemBinding) {
                tvName.text = item.itemName
                tvDesc.text = item.itemDescription
                tvMaking.text = item.itemMakingCharges.toString()
                tvPremium.text = item.itemPremium.toString()
                tvWeight.text = item.itemWeight.toString()
                tvVat.text = item.itemVAT.toString()
                tvDelivery.text = item.itemDeliveryCharges.toString()
                tvScript.text = item.currency.name

                // A zero itemPriceFactor prices by weight, otherwise by the factor: with
                // askWithSpread 60.0 and weight 10 the text is formatPrice(600.0), and with factor
                // 2 it is formatPrice(120.0).
                if (item.itemPriceFactor == 0.0)
                    tvPrice.text = item.currency.formatPrice(item.currency.askWithSpread * item.itemWeight)
                else
                    tvPrice.text = item.currency.formatPrice(item.currency.askWithSpread * item.itemPriceFactor)

                Glide.with(imgThumb.context)
                    .load(item.itemImageURL)
                    .into(imgThumb)
                // Tapping the thumbnail opens ESoukImageActivity with the same image URL in the
                // imgURL extra, started from ATraderApp.mainActivity.
                imgThumb.setOnClickListener {
                    val intent = Intent(ATraderApp.appContext, ESoukImageActivity::class.java)
                    intent.putExtra("imgURL", item.itemImageURL)
                    ATraderApp.mainActivity.startActivity(intent)

                }
                setupBranchSpinner(spBranch, item)

                priceViews[position] = tvPrice

                // A negative premium is shown under the discount label, anything else under the
                // premium label.
                if (item.itemPremium<0)
                    labelPremium.text = ATraderApp.appContext.getString(R.string.label_discount)
                else
                    labelPremium.text = ATraderApp.appContext.getString(R.string.label_premium)

                // Zero-valued charges hide their label and value with INVISIBLE, which keeps their
                // space in the row; the script line below uses GONE and removes its space.
                if (item.itemMakingCharges == .0) {
                    labelMaking.visibility = View.INVISIBLE
                    tvMaking.visibility = View.INVISIBLE
                }
                else {
                    labelMaking.visibility = View.VISIBLE
                    tvMaking.visibility = View.VISIBLE
                }
                if(item.itemPremium == .0) {
                    labelPremium.visibility = View.INVISIBLE
                    tvPremium.visibility = View.INVISIBLE
                }
                else {
                    labelPremium.visibility = View.VISIBLE
                    tvPremium.visibility = View.VISIBLE
                }
                if (item.itemDeliveryCharges == .0) {
                    labelDelivery.visibility = View.INVISIBLE
                    tvDelivery.visibility = View.INVISIBLE
                }
                else {
                    labelDelivery.visibility = View.VISIBLE
                    tvDelivery.visibility = View.VISIBLE
                }
                if (item.itemVAT == .0) {
                    labelVat.visibility = View.INVISIBLE
                    tvVat.visibility = View.INVISIBLE
                }
                else {
                    labelVat.visibility = View.VISIBLE
                    tvVat.visibility = View.VISIBLE
                }


                // When all priced items share one currency, the script name is dropped from every
                // row.
                if (isOneScript){
                    labelScript.visibility = View.GONE
                    tvScript.visibility = View.GONE
                }
                else {
                    labelScript.visibility = View.VISIBLE
                    tvScript.visibility = View.VISIBLE
                }

                btnBranch.setOnClickListener {view->
                    showScriptFilterDialog(view, item)

                }

                // The name at selectedBranch is derived the same way as in the spinner and dialog,
                // so the index points to the same branch in all three.
                item.availableBranchesId.sort()
                var branchFilteredList = BranchRepository.branchList.filter { it.id in item.availableBranchesId }
                var branchNames = branchFilteredList.map { it.name }
                btnBranch.text =  branchNames[item.selectedBranch]



            }

        }
    }
    inner class SoukHeaderItemHolder(val itemBinding: SoukHeaderItemBinding) : RecyclerView.ViewHolder(itemBinding.root)
    {
        fun bind(isCart: Boolean) {
            if (isCart)
                itemBinding.tvHeader.text = ATraderApp.appContext.getString(R.string.cart)
            else
                itemBinding.tvHeader.text = ATraderApp.appContext.getString(R.string.catalogue)
        }
    }

    inner class SoukEmptyItemHolder(val itemBinding: SoukEmptyItemBinding) : RecyclerView.ViewHolder(itemBinding.root)

    /**
     * Maps the view type, an ordinal of SoukItemType from getItemViewType, to its holder; an
     * ordinal with no case throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            viewType == SoukItemType.TYPE_HEADER.ordinal       -> {
                val itemBinding = SoukHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return  SoukHeaderItemHolder(itemBinding)
            }
            viewType == SoukItemType.TYPE_CATALOGUE.ordinal   -> {
                val itemBinding = SoukItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return  SoukItemHolder(itemBinding)
            }
            viewType == SoukItemType.TYPE_EMPTY_ITEM.ordinal -> {
                val itemBinding = SoukEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return SoukEmptyItemHolder(itemBinding)
            }
        }
        throw IllegalArgumentException("Invalid view type")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when {
            // The header at position 0 reads catalogue and any later header reads cart.
            holder is SoukHeaderItemHolder    -> {
                if (position == 0)
                    holder.bind(false)
                else
                    holder.bind(true)
            }
            holder is SoukItemHolder          -> {
                val soukItem = items[position]
                holder.bind(soukItem, position)

                // Reads items at the position captured at bind time and passes that item's id to
                // cartChangeListener.
                holder.itemBinding.btnAdd.setOnClickListener {
                    cartChangeListener.onAddItem(items[position].id)
                }

                priceViews[position] = holder.itemBinding.tvPrice

            }

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * The item's own itemType ordinal is the view type, so onCreateViewHolder has to cover every
     * type an item can carry.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType.ordinal
    }


    /**
     * Clears and refills items, then swaps in a fresh priceViews sized to the new list.
     * notifyDataSetChanged only requests a rebind that runs on a later layout pass, so rows bound
     * then see the isOneScript value set next.
     */
    fun setData(list: List<SoukItem>) {

        items.clear()
        items.addAll(list)
        priceViews.clear()
        priceViews = MutableList(this.items.size) { TextView(ATraderApp.appContext) }
        notifyDataSetChanged()
        isOneScript = oneScript()

    }

}
