/*
 * Hosts the side drawer and swaps screens into R.id.container. onCreate registers the activity as
 * ATraderApp.mainActivity, resolves the chosen server name to currentServer, builds the drawer and
 * starts the quote subscription, in that order, because the later steps read currentServer. Drawer
 * identifiers map to screens or browser pages, and the top-level account listeners keep
 * UserRepository and the header in step.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.ActivityMainBinding
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.model.interfaces.nameText

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    lateinit var drawerManager: DrawerManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        ATraderApp.mainActivity = this
        // !! throws if the stored name is not in the bundled list.
        ServersRepository.currentServer =
            ServersRepository.getInstance().getServerByName(AppManager.getInstance().currentServerName)!!
        drawerManager = DrawerManager(binding.slider, savedInstanceState, this)
        drawerManager.setDrawer()
        // Every onCreate, including after recreation, starts a new subscription, and JedisClient
        // drops the old one at its next message.
        JedisClient.start(ServersRepository.currentServer.quotesHost, ServersRepository.currentServer.quotesPort)
    }

    override fun onDestroy() {
        drawerManager.removeObservers()
        super.onDestroy()
    }

    fun getBinding() = binding

    fun fillSideMenuAccountList() {
        // Clears and re-adds every profile, so the header mirrors UserRepository's list; each
        // profile's identifier is the account id that the listeners match on.
        drawerManager.headerView.clear()
        for (account in UserRepository.getAccounts()) {
            drawerManager.headerView.addProfiles(ProfileDrawerItem().apply {
                nameText = account.name
                identifier = account.id
            })
        }
    }

    fun onDrawerItemSelect(drawerItem: IDrawerItem<*>) {
        // Identifiers without a branch here are ignored; 21 removes the additional and souk menus
        // from the drawer.
        when (drawerItem.identifier) {
            3L -> showScreen(DealsFragment())
            6L -> showScreen(ESoukFragment())
            10L -> openUrl(ServersRepository.currentServer.onlineDepositURL)
            11L -> openUrl(ServersRepository.currentServer.onlineWithdrawURL)
            21L -> {
                drawerManager.removeAdditionalMenus()
                drawerManager.removeSoukMenu()
            }
        }
    }

    private fun showScreen(screen: Fragment) {
        // replace removes the previous fragment, so its onDestroyView runs and its observers are
        // taken off.
        supportFragmentManager.beginTransaction().replace(R.id.container, screen).commit()
    }

    private fun openUrl(url: String) {
        // The server's deposit or withdraw address opens in whichever app handles ACTION_VIEW.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun setIntroTargetsView(view: View, title: String, description: String): TapTarget? =
        TapTarget.forView(view, title, description)

    /**
     * onClick runs only when the highlighted target itself is tapped, after the default handling
     * has dismissed the view.
     */
    fun showIntroScreens(target: TapTarget, onClick: () -> Unit) {
        TapTargetView.showFor(this, target, object : TapTargetView.Listener() {
            override fun onTargetClick(view: TapTargetView) {
                super.onTargetClick(view)
                onClick()
            }
        })
    }
}

/** A click on an account in the side menu's header makes it the current account. */
fun accountHeaderListener(dm: DrawerManager) = { _: View?, profile: IProfile, _: Boolean ->
    UserRepository.currentAccount = UserRepository.getAccounts().firstOrNull { it.id == profile.identifier }
    false
}

/** A long click on an account asks whether to remove it from the device. */
fun accountHeaderItemLongClickListener(dm: DrawerManager) = { _: View?, profile: IProfile, _: Boolean ->
    AlertDialog.Builder(dm.mainActivity)
        .setMessage(R.string.remove_account)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            UserRepository.getAccounts().removeAll { it.id == profile.identifier }
            // Refills the header from the updated list, so the removed profile disappears.
            dm.mainActivity.fillSideMenuAccountList()
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    true
}
