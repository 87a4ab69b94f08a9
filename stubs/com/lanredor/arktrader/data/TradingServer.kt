// Stand-in for the broker's trading server, which is not part of this code: it takes the close and
// cancel requests and answers them as the server would, by removing those tickets from TradesRepository.
package com.lanredor.arktrader.data

import com.lanredor.arktrader.data.repository.TradesRepository

object TradingServer {

    fun closePositions(tickets: List<Int>) {
        TradesRepository.positions.removeAll { it.ticketID in tickets }
    }

    fun cancelOrders(orderIds: List<Int>) {
        TradesRepository.pendingOrders.removeAll { it.orderId in orderIds }
        TradesRepository.sltpOrders.removeAll { it.orderId in orderIds }
    }
}
