/*
 * Checks the drawer that MainActivity builds, by comparing item identifiers. The items depend on
 * the current server, the generic policy and the AppManager flags. Notices posted through
 * NotificationService add items: GetGenericPolicy adds eSouk (6) and LoginSuccess adds the
 * permitted items (14 to 17). Selecting item 21, which the tests use as log out, takes those items
 * away. Other tests cover the account header, the mail badge and what some items open.
 */
package com.lanredor.arktrader

import android.app.AlertDialog
import android.content.Intent
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.Account
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.data.model.Mail
import com.lanredor.arktrader.data.model.Script
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ScriptRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.utils.NotificationService
import com.lanredor.arktrader.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import redis.clients.jedis.Jedis

class SideMenuTest : AppTest() {
    /**
     * Identifiers for the bundled server with no policy and no login items. The order is the
     * drawer's, not numeric: 9 comes before 8, and 22 before 18.
     */
    private val baseMenu = listOf(1L, 2, 3, 4, 5, 7, 9, 8, 12, 13, 22, 18, 19, 20, 21)

    @Test
    fun startShowsTheMenuOfTheBundledServer() {
        UserRepository.getAccounts().addAll(listOf(Account(1, "Main"), Account(2, "Savings")))
        MailRepository.mails.addAll(listOf(Mail(), Mail(isRead = true)))
        val app = startApp()
        assertEquals(baseMenu, app.menuIds())
        assertEquals(listOf("Main", "Savings"), app.drawerManager.headerView.profiles!!.map { it.name!!.textString.toString() })
        // Item 1 starts selected.
        assertEquals(1L, app.getBinding().slider.selectExtension.selectedItems.single().identifier)
        // Of the two mails, only the one not built with isRead = true is counted.
        assertEquals("1", app.drawerManager.mailSideItem.badge!!.textString.toString())
    }

    @Test
    fun serverSettingsChangeTheMenu() {
        useServer { it.copy(name = "Bank", hideChart = true, commissionAsPremium = true,
            onlineDepositURL = "https://bank.test/deposit", onlineWithdrawURL = "https://bank.test/withdraw") }
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = true)
        val app = startApp()
        // deposit and withdraw go in before Mails; hideChart removes the second and third entries
        assertEquals(listOf(1L, 4, 5, 6, 7, 9, 8, 12, 10, 11, 13, 22, 18, 19, 20, 21), app.menuIds())
        // With this server's settings, the deposit item is titled advance_fund.
        assertEquals(R.string.advance_fund, app.drawerManager.depositSideItem.name!!.textRes)
        app.getBinding().slider.setSelection(21, true)
        // Log out removes eSouk item 6 even though the policy still enables it; items 10 and 11
        // stay.
        assertEquals(listOf(1L, 4, 5, 7, 9, 8, 12, 10, 11, 13, 22, 18, 19, 20, 21), app.menuIds())
    }

    @Test
    fun policyAddsESouqOnceAndLoginAddsThePermittedItemsUntilLogOut() {
        val app = startApp()
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = true)
        repeat(2) { NotificationService.getInstance().postNotification("com.lanredor.arktrader.GetGenericPolicy") }
        // Item 6 appears once, although the notice was posted twice.
        assertEquals(listOf(1L, 2, 3, 4, 5, 6, 7, 9, 8, 12, 13, 22, 18, 19, 20, 21), app.menuIds())

        AppManager.instance.apply {
            canTransferMoney = true
            creditLoanPercentage = 10.0
            enableCashDelivery = true
            enableDeposit = true
        }
        NotificationService.getInstance().postNotification("com.lanredor.arktrader.LoginSuccess")
        // With all four flags set, items 14 to 17 go in between 13 and 22.
        assertEquals(listOf(1L, 2, 3, 4, 5, 6, 7, 9, 8, 12, 13, 14, 15, 16, 17, 22, 18, 19, 20, 21), app.menuIds())
        assertEquals(R.string.transfer_money, app.drawerManager.transferSideItem.name!!.textRes)

        app.getBinding().slider.setSelection(21, true)
        // Item 17 is not among those checked here; the base items all stay.
        assertTrue(app.menuIds().none { it in listOf(6L, 14, 15, 16) })
        assertTrue(app.menuIds().containsAll(baseMenu))
    }

    @Test
    fun logOutRemovesOnlyWhatLoginAddedAndTheNextLoginPlacesItsItems() {
        useServer { it.copy(name = "Bank", onlineWithdrawURL = "https://bank.test/withdraw") }
        val app = startApp()
        val startMenu = app.menuIds()
        AppManager.instance.apply {
            canTransferPosition = true
            enableCashDelivery = true
        }
        NotificationService.getInstance().postNotification("com.lanredor.arktrader.LoginSuccess")
        app.getBinding().slider.setSelection(21, true)
        // Both login items are removed again, so the menu matches the one at start.
        assertEquals(startMenu, app.menuIds())

        AppManager.instance.apply {
            canTransferPosition = false
            enableCashDelivery = false
            creditLoanPercentage = 10.0
        }
        NotificationService.getInstance().postNotification("com.lanredor.arktrader.LoginSuccess")
        // the loan takes the first login item's place, before Profit Calculator
        assertEquals(startMenu.indexOf(22L), app.menuIds().indexOf(15L))
        // eSouq goes in above the login's items, then log out
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = true)
        NotificationService.getInstance().postNotification("com.lanredor.arktrader.GetGenericPolicy")
        app.getBinding().slider.setSelection(21, true)
        // Both the eSouk item and the loan item 15 are removed.
        assertEquals(startMenu, app.menuIds())
    }

    @Test
    fun aRecreatedScreenLeavesNoMenuOrQuoteListenerOfTheOldOne() {
        startRedis()
        val eurusd = Script("EURUSD", 5, bidWithSpread = 1.1)
        ScriptRepository.scripts["EURUSD"] = eurusd
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val old = screen.get()
        screen.recreate()
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = true)
        NotificationService.getInstance().postNotification("com.lanredor.arktrader.GetGenericPolicy")
        // The first screen's drawer no longer takes notices after recreate, so it keeps the base
        // menu.
        assertEquals(baseMenu, old.menuIds())
        assertTrue(6L in screen.get().menuIds())

        // once both screens' subscriptions are up, a quote is taken once: its move still shows
        Jedis("localhost", ServersRepository.currentServer.quotesPort).use { jedis ->
            idleUntil { jedis.pubsubNumSub("quotes")["quotes"] == "2" }
        }
        publishQuote("EURUSD,1.2,1.21") { eurusd.bidWithSpread == 1.2 }
        assertEquals(1, eurusd.bidChangeStatus)
    }

    @Test
    fun mailBadgeShowsTheCountAndZeroClearsIt() {
        val app = startApp()
        app.drawerManager.updateMailBadge(3)
        assertEquals("3", app.drawerManager.mailSideItem.badge!!.textString.toString())
        app.drawerManager.updateMailBadge(0)
        // A zero count removes the badge instead of showing "0".
        assertNull(app.drawerManager.mailSideItem.badge)
    }

    @Test
    fun accountHeaderClickSelectsAndLongClickRemovesAnAccount() {
        UserRepository.getAccounts().addAll(listOf(Account(1, "Main"), Account(2, "Savings")))
        val header = startApp().drawerManager.headerView
        val savings = header.profiles!![1]
        // Calls the listener directly, with no view and current = false, as a click on a profile
        // would.
        header.onAccountHeaderListener!!(null, savings, false)
        assertEquals("Savings", UserRepository.currentAccount!!.name)

        header.onAccountHeaderItemLongClickListener!!(null, savings, false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Main"), UserRepository.getAccounts().map { it.name })
        // The header loses the removed profile as well as UserRepository.
        assertEquals(1, header.profiles!!.size)
    }

    @Test
    fun menuOpensTheDepositPageAndItemsOfOtherScreensShowNothing() {
        useServer { it.copy(name = "Bank", onlineDepositURL = "https://bank.test/deposit") }
        val app = startApp()
        app.getBinding().slider.setSelection(2, true)
        idle()
        // Item 2 puts no fragment into the container.
        assertNull(app.supportFragmentManager.findFragmentById(R.id.container))
        app.getBinding().slider.setSelection(10, true)
        val page = shadowOf(app).nextStartedActivity
        // Item 10 opens this server's onlineDepositURL with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "https://bank.test/deposit", page.action to page.dataString)
    }
}
