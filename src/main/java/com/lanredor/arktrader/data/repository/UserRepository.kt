/*
 * getAccounts exposes the mutable list itself, so removals made by MainActivity change this
 * repository directly.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.Account

/** The accounts logged in on this device and the one in use. */
object UserRepository {
    private val accounts = ArrayList<Account>()
    var currentAccount: Account? = null

    fun getAccounts() = accounts
}
