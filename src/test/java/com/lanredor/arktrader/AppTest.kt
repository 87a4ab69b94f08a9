/*
 * Sets up the UI tests. Before each test, clearData resets the shared repositories and the
 * AppManager flags, and trims the server list to its bundled entry at index 0. A subclass test
 * then adds only the data it needs and calls startApp. Quote tests must call startRedis before
 * startApp, because it adds and selects a server whose quotes come from an in-process Redis.
 * publishQuote then relies on that server, and stopRedis shuts it down after every test.
 */
package com.lanredor.arktrader

import android.os.Looper
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.data.model.Server
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ScriptRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.view.MainActivity
import com.github.fppt.jedismock.RedisServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import redis.clients.jedis.Jedis

/** Starts the app from its launcher activity over in-memory data that each test fills anew. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Stays null in tests that never call startRedis, so stopRedis has nothing to stop there.
     */
    private var redis: RedisServer? = null

    @Before
    fun clearData() {
        val servers = ServersRepository.getInstance().servers
        // The repositories outlive a single test, so servers added by useServer in earlier tests
        // are dropped here. The list must already hold at least the bundled entry.
        servers.subList(1, servers.size).clear()
        AppManager.instance.apply {
            currentServerName = servers[0].name
            canTransferMoney = false
            canTransferPosition = false
            creditLoanPercentage = 0.0
            enableCashDelivery = false
            enableDeposit = false
        }
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = false)
        UserRepository.getAccounts().clear()
        MailRepository.mails.clear()
        listOf(TradesRepository.positions, TradesRepository.pendingOrders, TradesRepository.sltpOrders).forEach { it.clear() }
        BranchRepository.branchList.clear()
        SoukRepository.catalogue.clear()
        SoukRepository.cart.clear()
        ScriptRepository.scripts.clear()
        // Without this, quote observers from screens of earlier tests would still be registered
        // and counted, as in ESoukTest's countObservers check.
        JedisClient.deleteObservers()
    }

    @After
    fun stopRedis() {
        redis?.stop()
    }

    /** An in-process Redis on this machine, set as the quotes server of the server the app starts on. */
    fun startRedis() {
        val server = RedisServer.newRedisServer().start()
        redis = server
        // The port is only known after the server has started, so it is read from the started
        // instance.
        useServer { it.copy(name = "Live", quotesHost = "localhost", quotesPort = server.bindPort) }
    }

    /** Adds a changed copy of the bundled server and makes it the one the app starts on. */
    fun useServer(change: (Server) -> Server) {
        val servers = ServersRepository.getInstance().servers
        val server = change(servers[0])
        servers.add(server)
        AppManager.instance.currentServerName = server.name
    }

    /** Publishes a quote once the app has subscribed, then runs the main thread until [shown] holds. */
    fun publishQuote(message: String, shown: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        Jedis("localhost", redis!!.bindPort).use { jedis ->
            while (jedis.publish("quotes", message) == 0L) {
                assertTrue(System.currentTimeMillis() < deadline)
                Thread.sleep(20)
            }
        }
        idleUntil(deadline, shown)
    }

    /**
     * Alternates a 20 ms sleep with a run of the main looper, so that work posted there from other
     * threads gets handled. The final idle() also runs whatever the last pass posted, even when
     * the condition already held on the first check.
     */
    fun idleUntil(deadline: Long = System.currentTimeMillis() + 10_000, condition: () -> Boolean) {
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
        idle()
    }

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.menuIds() = getBinding().slider.itemAdapter.adapterItems.map { it.identifier }

    /**
     * Tests call this after clicks, selections and notices whose effects are posted to the main
     * looper rather than run at once.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
