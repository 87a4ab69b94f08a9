/*
 * Script instances are shared: JedisClient overwrites bid and ask in place, so every trade and
 * souk item that holds the same object sees the new prices. getTextColor maps a change status to a
 * colour resource.
 */
package com.lanredor.arktrader.data.model

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import java.util.Locale

/** A quoted symbol; bid / askChangeStatus is the sign of its last move: 1 up, -1 down, 0 unchanged. */
class Script(
    var name: String = "",
    var decimalDigits: Int = 2,
    var bidWithSpread: Double = 0.0,
    var askWithSpread: Double = 0.0,
    var referenceCurrencyId: Int = 1,
    var refSymbol: String? = null
) {
    var bidChangeStatus = 0
    var askChangeStatus = 0

    fun getTextColor(status: Int): Int = ATraderApp.appContext.getColor(
        when {
            status > 0 -> R.color.light_blue
            status < 0 -> R.color.color_red_price
            else -> R.color.color_text
        }
    )

    /**
     * decimalDigits 3 builds "%.3f", so 1.23456 gives "1.235".
     */
    fun formatPrice(price: Double): String = String.format(Locale.US, "%.${decimalDigits}f", price)
}
