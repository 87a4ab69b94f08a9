/*
 * Callback for a click on one deals row, passing its trade.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Trade

interface DealsItemClickListener {
    fun onCellClickListener(trade: Trade)
}
