/*
 * Callback to cancel orders; DealsFragment keeps only the checked ones.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Trade

interface OrderHeaderClickListener {
    fun onOrderCloseClickListener(trades: List<Trade>)
}
