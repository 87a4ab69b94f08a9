/*
 * Callback when a catalogue item with this id goes into the cart.
 */
package com.lanredor.arktrader.interfaces

interface SoukCartChangeListener {
    fun onAddItem(id: Int)
}
