/*
 * Moves each quote across threads: a daemon thread blocks in the Redis subscription and splits
 * each message there, then onQuote is posted to the main looper. JedisClient therefore changes
 * scripts, trades and its observers only on the main thread. The volatile current tells every
 * subscriber whether it is still the live one.
 */
package com.lanredor.arktrader.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanredor.arktrader.data.repository.ScriptRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPubSub
import java.util.Observable
import kotlin.concurrent.thread
import kotlin.math.sign

/**
 * Live quotes: subscribes to the "quotes" channel of the server's Redis, whose messages are
 * "symbol,bid,ask". Each updates that script and the trades on it, then the observers are
 * notified on the main thread.
 */
object JedisClient : Observable() {
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var current: JedisPubSub? = null

    /** Each start replaces the last subscription, which leaves at its next message. */
    fun start(host: String, port: Int) {
        val subscriber = object : JedisPubSub() {
            override fun onMessage(channel: String, message: String) {
                // A replaced subscriber unsubscribes here, which ends its blocking subscribe call
                // and lets its thread finish.
                if (this !== current) return unsubscribe()
                val (symbol, bid, ask) = message.split(",")
                mainHandler.post { onQuote(symbol, bid.toDouble(), ask.toDouble()) }
            }
        }
        current = subscriber
        // subscribe blocks until unsubscribe or a connection error, so it needs its own thread; a
        // failure is only logged and no new subscription follows.
        thread(isDaemon = true, name = "JedisClient") {
            try {
                Jedis(host, port).subscribe(subscriber, "quotes")
            } catch (e: Exception) {
                Log.e("JedisClient", "quotes from $host:$port stopped", e)
            }
        }
    }

    private fun onQuote(symbol: String, bid: Double, ask: Double) {
        val script = ScriptRepository.scripts[symbol] ?: return
        // The previous price is compared before it is overwritten: a bid of 1.25 after 1.20 gives
        // sign(0.05) = 1, so getTextColor picks the up colour.
        script.bidChangeStatus = (bid - script.bidWithSpread).sign.toInt()
        script.askChangeStatus = (ask - script.askWithSpread).sign.toInt()
        script.bidWithSpread = bid
        script.askWithSpread = ask
        for (trade in TradesRepository.positions + TradesRepository.pendingOrders + TradesRepository.sltpOrders) {
            if (trade.script === script) {
                // Buys (positions and buy orders) are priced at the bid, the others at the ask.
                trade.currentPrice = if (trade.posType == 1 || trade.orderType == 1 || trade.orderType == 2) bid else ask
            }
        }
        setChanged()
        notifyObservers(script)
    }
}
