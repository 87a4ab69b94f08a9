/*
 * Callback for a header's select action, passing the header row and its adapter position.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Trade

interface DealsSelectAllClickListener {
    fun onSelectAllClickListener(header: Trade, position: Int)
}
