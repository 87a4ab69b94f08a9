/*
 * A Trade is one row of the deals list, its role chosen by itemType and by which id field is set.
 * JedisClient writes currentPrice into trades that share a quoted script. The getters turn
 * posType, orderType and the managing SL/TP orders into text, using the app context's resources
 * and that script's formatting.
 */
package com.lanredor.arktrader.data.model

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.DealsItemType

/**
 * An open position (ticketID > 0), a pending or SL/TP order (orderId > 0), or a header or empty
 * row of the deals list. posType 1 is a buy, 2 a sell; orderType 1, 2 buy, 3, 4 sell, 5 SL/TP.
 */
data class Trade(
    var itemType: DealsItemType = DealsItemType.TYPE_ITEM,
    var script: Script = Script(),
    var ticketID: Int = 0,
    var posType: Int = 0,
    var posAmount: Double = 0.0,
    var posClosedAmount: Double = 0.0,
    var posPrice: Double = 0.0,
    var posDate: String = "",
    var posComment: String = "",
    var commission: Double = 0.0,
    var pl: Double = 0.0,
    var userCurrencyBidPrice: Double = 1.0,
    var currentPrice: Double = 0.0,
    var orderId: Int = 0,
    var orderType: Int = 0,
    var orderAmount: Double = 0.0,
    var orderPrice: Double = 0.0,
    var orderDate: String = "",
    var orderComment: String = "",
    var expiryDate: String = "",
    var posTicketID: Int = 0,
    var SL: Double = 0.0,
    var TP: Double = 0.0,
    /** The SL/TP orders that manage this position. */
    var mManageOrdersList: ArrayList<Trade> = ArrayList(),
    var isChecked: Boolean = false,
    var isExpanded: Boolean = false
) {
    /**
     * Any posType other than 1, including 0 on header rows, reads as sell.
     */
    val positionType: String
        get() = ATraderApp.appContext.getString(if (posType == 1) R.string.buy else R.string.sell)

    /**
     * orderType 4, 5 or any unmatched value falls through to sell stop.
     */
    val stringFromLimitType: String
        get() = ATraderApp.appContext.getString(
            when (orderType) {
                1 -> R.string.buy_limit
                2 -> R.string.buy_stop
                3 -> R.string.sell_limit
                else -> R.string.sell_stop
            }
        )

    /**
     * Takes the first managing order with a non-zero SL, formatted with this trade's script; when
     * there is none, or the list is empty, the result is "---".
     */
    val strSL: String
        get() = mManageOrdersList.firstOrNull { it.SL != 0.0 }?.let { script.formatPrice(it.SL) } ?: "---"

    val strTP: String
        get() = mManageOrdersList.firstOrNull { it.TP != 0.0 }?.let { script.formatPrice(it.TP) } ?: "---"
}
