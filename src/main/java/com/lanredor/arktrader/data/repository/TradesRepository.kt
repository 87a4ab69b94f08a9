/*
 * Holds three shared lists that JedisClient reprices and DealsFragment turns into rows. Each
 * lookup scans its list in order and returns null when no id matches. Positions are keyed on
 * ticketID, orders on orderId.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.Trade

/** The open positions, pending orders and SL/TP orders of the current account. */
object TradesRepository {
    val positions = ArrayList<Trade>()
    val pendingOrders = ArrayList<Trade>()
    val sltpOrders = ArrayList<Trade>()

    fun getPositionById(ticketID: Int) = positions.firstOrNull { it.ticketID == ticketID }

    fun getPendingOrderById(orderId: Int) = pendingOrders.firstOrNull { it.orderId == orderId }

    fun getSltpById(orderId: Int) = sltpOrders.firstOrNull { it.orderId == orderId }
}
