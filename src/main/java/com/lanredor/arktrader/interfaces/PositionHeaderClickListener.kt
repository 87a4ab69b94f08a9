/*
 * Callback to close positions; DealsFragment keeps only the checked ones that have a ticket.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Trade

interface PositionHeaderClickListener {
    fun onCloseClickListener(trades: List<Trade>)
}
