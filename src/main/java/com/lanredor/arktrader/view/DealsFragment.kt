/*
 * Builds the deals list from TradesRepository and keeps it current. A JedisClient observer
 * rebuilds every row on each quote, and each close or cancel rebuilds them right after calling
 * TradingServer. The fragment is every listener the adapter takes, so row clicks and header
 * actions come back here as dialogs or server calls.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.jay.widget.StickyHeadersLinearLayoutManager
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.TradingServer
import com.lanredor.arktrader.data.global.DealsItemType
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.FragmentDealsBinding
import com.lanredor.arktrader.interfaces.DealsItemClickListener
import com.lanredor.arktrader.interfaces.DealsSelectAllClickListener
import com.lanredor.arktrader.interfaces.OrderHeaderClickListener
import com.lanredor.arktrader.interfaces.PositionHeaderClickListener
import com.lanredor.arktrader.view.adapter.DealsAdapter
import java.util.Observer

/** The deals screen: open positions and orders, redrawn on every quote. */
class DealsFragment : Fragment(), DealsItemClickListener, DealsSelectAllClickListener,
    OrderHeaderClickListener, PositionHeaderClickListener {
    private lateinit var adapter: DealsAdapter
    private val positionHeader = Trade(itemType = DealsItemType.TYPE_POSITION_HEADER)
    private val orderHeader = Trade(itemType = DealsItemType.TYPE_ORDER_HEADER)
    private val emptyRow = Trade(itemType = DealsItemType.TYPE_EMPTY_ITEM)
    /**
     * Runs on the main thread, since JedisClient notifies from its handler; adapter is set in
     * onCreateView before this observer is registered.
     */
    private val quoteObserver = Observer { _, _ -> adapter.setDeals(rows()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDealsBinding.inflate(inflater, container, false)
        binding.rvDeals.layoutManager = StickyHeadersLinearLayoutManager<DealsAdapter>(requireContext())
        adapter = DealsAdapter(recyclerView = binding.rvDeals, cellClickListener = this, positionCloseClickListener = this,
            orderCloseClickListener = this, selectAllClickListener = this)
        binding.rvDeals.adapter = adapter
        adapter.setDeals(rows())
        // Posting defers the intro calls to a later main-thread message, once the returned view is
        // in place.
        binding.rvDeals.post {
            adapter.showIntroHeader()
            adapter.showIntroPositionItem()
        }
        binding.etSearch.doAfterTextChanged {
            adapter.query = it.toString()
            adapter.filter.filter(it)
        }
        // Removed in onDestroyView, so quotes stop reaching this adapter once the view is gone.
        JedisClient.addObserver(quoteObserver)
        return binding.root
    }

    override fun onDestroyView() {
        JedisClient.deleteObserver(quoteObserver)
        super.onDestroyView()
    }

    /**
     * Two positions and one pending order give [positionHeader, p1, p2, orderHeader, o1] with
     * order_header_position 3, and no trades give [emptyRow]. Without orders,
     * order_header_position is left as it was.
     */
    private fun rows(): List<Trade> {
        val rows = ArrayList<Trade>()
        if (TradesRepository.positions.isNotEmpty()) {
            rows.add(positionHeader)
            rows.addAll(TradesRepository.positions)
        }
        if (TradesRepository.pendingOrders.isNotEmpty() || TradesRepository.sltpOrders.isNotEmpty()) {
            // Read before the add, so it equals the header's index in the finished list.
            adapter.order_header_position = rows.size
            rows.add(orderHeader)
            rows.addAll(TradesRepository.pendingOrders)
            rows.addAll(TradesRepository.sltpOrders)
        }
        if (rows.isEmpty()) {
            rows.add(emptyRow)
        }
        return rows
    }

    /**
     * The choices follow R.array.select_options: 0 selects all, 1 the profitable, 2 the
     * unprofitable, and any other index unselects, each starting from the header's position.
     */
    override fun onSelectAllClickListener(header: Trade, position: Int) {
        AlertDialog.Builder(requireContext())
            .setItems(R.array.select_options) { _, which ->
                when (which) {
                    0 -> adapter.selectAllPositions(position)
                    1 -> adapter.selectProfitablePositions(position)
                    2 -> adapter.selectUnprofitablePositions(position)
                    else -> adapter.unselectAllPositions(position)
                }
            }
            .show()
    }

    override fun onCloseClickListener(trades: List<Trade>) {
        // Only checked rows with a positive ticketID are sent, so headers and orders in the list
        // drop out; the rows are then rebuilt from TradesRepository.
        TradingServer.closePositions(trades.filter { it.isChecked && it.ticketID > 0 }.map { it.ticketID })
        adapter.setDeals(rows())
    }

    override fun onOrderCloseClickListener(trades: List<Trade>) {
        // Uses the same filter on orderId, so only checked orders are cancelled.
        TradingServer.cancelOrders(trades.filter { it.isChecked && it.orderId > 0 }.map { it.orderId })
        adapter.setDeals(rows())
    }

    override fun onCellClickListener(trade: Trade) {
        // The dialog names the trade by maxOf(ticketID, orderId), the id that is set, so ticket
        // 1042 with orderId 0 shows 1042. OK closes a position when ticketID is positive,
        // otherwise it cancels orderId, and only then rebuilds the rows.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.close_trade, "${trade.script.name} ${maxOf(trade.ticketID, trade.orderId)}"))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (trade.ticketID > 0) TradingServer.closePositions(listOf(trade.ticketID))
                else TradingServer.cancelOrders(listOf(trade.orderId))
                adapter.setDeals(rows())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
