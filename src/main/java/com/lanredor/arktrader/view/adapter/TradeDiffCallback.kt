/*
 * Tells DiffUtil how two lists of Trade differ so a RecyclerView can update only the rows that
 * changed. A trade's identity is its ticketID when positive, otherwise its orderId; content
 * equality and the change payload then compare price, amounts, stop levels and comments field by
 * field. Both lists are fixed at construction and only read afterwards.
 */
package com.lanredor.arktrader.view.adapter

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.lanredor.arktrader.data.model.Trade

class TradeDiffCallback(oldTradeList: List<Trade>, newTradeList: List<Trade>) : DiffUtil.Callback() {
    private val mOldTradeList: List<Trade>
    private val mNewTradeList: List<Trade>
    override fun getOldListSize(): Int {
        return mOldTradeList.size
    }

    override fun getNewListSize(): Int {
        return mNewTradeList.size
    }

    /**
     * Out-of-range positions count as different. Example: ticketID 0 and orderId 77 on both sides
     * match by orderId, while ticketID 12 on both sides matches whatever the order ids are.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= mOldTradeList.size) return false
        if (newItemPosition >= mNewTradeList.size) return false
        val oldTrade: Trade? = mOldTradeList.get(oldItemPosition)
        val newTrade: Trade? = mNewTradeList.get(newItemPosition)

        // To identify if two trade objects represent the same trade
        return if (oldTrade == null || newTrade == null) false
        else ((if (oldTrade.ticketID > 0) oldTrade.ticketID else oldTrade.orderId)
                == if (newTrade.ticketID > 0) newTrade.ticketID else newTrade.orderId)
    }

    /**
     * The old trade's ticketID picks the field set: with a ticket it is compared as a position,
     * using the open amount posAmount minus posClosedAmount (10 minus 4 gives 6) plus pl;
     * otherwise as an order, using orderAmount, orderPrice and posTicketID. Doubles are compared
     * with exact equality.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldTrade: Trade = mOldTradeList.get(oldItemPosition)
        val newTrade: Trade = mNewTradeList.get(newItemPosition)

        // To compare two objects for some data change.
        return if (oldTrade.ticketID > 0) {
            val oldTradePosAmount: Double = oldTrade.posAmount - oldTrade.posClosedAmount
            val newTradePosAmount: Double = newTrade.posAmount - newTrade.posClosedAmount
            if (oldTrade.currentPrice == newTrade.currentPrice
                    && oldTrade.posComment == newTrade.posComment
                    && oldTradePosAmount == newTradePosAmount
                    && oldTrade.SL == newTrade.SL
                    && oldTrade.TP == newTrade.TP
                    && oldTrade.orderComment == newTrade.orderComment
                    && oldTrade.expiryDate == newTrade.expiryDate
                    && oldTrade.pl == newTrade.pl) true
            else false
        } else {
            if (oldTrade.currentPrice == newTrade.currentPrice
                    && oldTrade.orderAmount == newTrade.orderAmount
                    && oldTrade.orderPrice == newTrade.orderPrice
                    && oldTrade.SL == newTrade.SL
                    && oldTrade.TP == newTrade.TP
                    && oldTrade.orderComment == newTrade.orderComment
                    && oldTrade.expiryDate == newTrade.expiryDate
                    && oldTrade.posTicketID == newTrade.posTicketID) true
            else false
        }
    }

    /**
     * Returns a Bundle holding only the changed values under fixed keys, which the binding code
     * must read by the same names; with no change it returns null, and the row gets a full rebind
     * instead of a partial one.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        var diffBundle: Bundle? = null
        if (newItemPosition >= mNewTradeList.size) return null
        if (oldItemPosition >= mOldTradeList.size) return null
        val newTrade: Trade = mNewTradeList.get(newItemPosition)
        val oldTrade: Trade = mOldTradeList.get(oldItemPosition)
        val _diffBundle = Bundle()

        // Check for difference
        if (newTrade.currentPrice != oldTrade.currentPrice) {
            _diffBundle.putDouble("CurrentPrice", newTrade.currentPrice)
        }
        if (newTrade.pl != oldTrade.pl) {
            _diffBundle.putDouble("PL", newTrade.pl)
        }
        // PosAmount carries the open amount rather than posAmount itself: 10 with 4 closed is
        // stored as 6.
        val oldTradePosAmount: Double = oldTrade.posAmount - oldTrade.posClosedAmount
        val newTradePosAmount: Double = newTrade.posAmount - newTrade.posClosedAmount
        if (oldTradePosAmount != newTradePosAmount) {
            _diffBundle.putDouble("PosAmount", newTradePosAmount)
        }
        if (newTrade.orderAmount != oldTrade.orderAmount) {
            _diffBundle.putDouble("OrderAmount", newTrade.orderAmount)
        }
        if (newTrade.SL != oldTrade.SL) {
            _diffBundle.putDouble("orderSLPrice", newTrade.SL)
        }
        if (newTrade.TP != oldTrade.TP) {
            _diffBundle.putDouble("orderTpPrice", newTrade.TP)
        }
        if (_diffBundle.size() != 0) {
            diffBundle = _diffBundle
        }
        return diffBundle
    }

    /**
     * Constructor to accept both old and new list.
     *
     * @param oldTradeList
     * @param newTradeList
     */
    init {
        // Stores both lists as given, without copying them.
        mOldTradeList = oldTradeList
        mNewTradeList = newTradeList
    }
}
