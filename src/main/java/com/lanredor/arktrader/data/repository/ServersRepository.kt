/*
 * Parses the bundled server list into Server records once, on the first getInstance. The companion
 * also holds currentServer, which MainActivity sets from the chosen name before anything reads it.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.Server
import org.json.JSONArray

/** The trading servers bundled with the app in res/raw/servers.json. */
class ServersRepository {
    val servers = ArrayList<Server>()

    init {
        // Required keys use the get methods, which throw JSONException when a key is absent; the
        // two optional flags use optBoolean, which yields false instead.
        val json = JSONArray(ATraderApp.appContext.resources.openRawResource(R.raw.servers).bufferedReader().readText())
        for (i in 0 until json.length()) {
            with(json.getJSONObject(i)) {
                servers.add(Server(getString("name"), getBoolean("hideChart"), getBoolean("commissionAsPremium"),
                    getString("onlineDepositURL"), getString("onlineWithdrawURL"), getBoolean("showCloseItems"),
                    optBoolean("showHedgeItems"), optBoolean("showDuplicateItems"),
                    getString("quotesHost"), getInt("quotesPort")))
            }
        }
    }

    /**
     * Returns null for an unknown name.
     */
    fun getServerByName(name: String) = servers.firstOrNull { it.name == name }

    companion object {
        lateinit var currentServer: Server
        private val repository by lazy { ServersRepository() }

        fun getInstance() = repository
    }
}
