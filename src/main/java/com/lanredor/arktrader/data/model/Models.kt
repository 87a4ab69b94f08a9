/*
 * Plain data records for trading servers, accounts, the broker's generic policy, mails and
 * branches. Only Mail is mutable, so MailRepository can count unread mails by its isRead flag.
 */
package com.lanredor.arktrader.data.model

/** A trading server of the bundled list (res/raw/servers.json); quotesHost / quotesPort is its Redis. */
data class Server(
    val name: String,
    val hideChart: Boolean,
    val commissionAsPremium: Boolean,
    val onlineDepositURL: String,
    val onlineWithdrawURL: String,
    val showCloseItems: Boolean,
    val showHedgeItems: Boolean?,
    val showDuplicateItems: Boolean?,
    val quotesHost: String,
    val quotesPort: Int
)

data class Account(val id: Long, val name: String)

data class GenericPolicy(val enableESouq: Boolean)

data class Mail(var isRead: Boolean = false)

data class Branch(val id: Int, val name: String)
