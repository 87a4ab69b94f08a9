/*
 * Holds the app-wide singleton state: the name of the chosen server, the account's permission
 * flags, and helpers that render numbers with US separators. Money values are multiplied by the
 * user currency's bid price before they are formatted.
 */
package com.lanredor.arktrader.data

import com.lanredor.arktrader.data.model.Script
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** The chosen server, the account's permissions and the app's number formats. */
class AppManager {
    /**
     * Reading servers[0] builds ServersRepository the first time AppManager is used, so appContext
     * must already be set and the bundled list must hold at least one server.
     */
    var currentServerName = ServersRepository.getInstance().servers[0].name

    var canTransferMoney = false
    var canTransferPosition = false
    var creditLoanPercentage = 0.0
    var enableCashDelivery = false
    var enableDeposit = false

    /**
     * "#,##0.##" keeps up to two decimals and drops trailing zeros, so 1234.5 gives "1,234.5";
     * moneyFormat always shows two, giving "1,234.50".
     */
    private val amountFormat = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US))
    private val moneyFormat = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))

    fun formatAmount(amount: Double): String = amountFormat.format(amount)

    /** The value converted at the user currency's bid price. */
    fun formatMoney(value: Double, userCurrencyBidPrice: Double): String = moneyFormat.format(value * userCurrencyBidPrice)

    fun formatMoneyWithSign(value: Double, userCurrencyBidPrice: Double): String =
        (if (value > 0) "+" else "") + formatMoney(value, userCurrencyBidPrice)

    fun formatPrice(price: Double, script: Script) = script.formatPrice(price)

    fun currentLanguage(): String = Locale.getDefault().language

    fun getPositionByTicketId(ticketID: Int) = TradesRepository.getPositionById(ticketID)

    companion object {
        @JvmField
        val instance = AppManager()

        fun getInstance() = instance
    }
}
