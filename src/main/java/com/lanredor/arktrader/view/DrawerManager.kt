package com.lanredor.arktrader.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.utils.NotificationService
import com.mikepenz.materialdrawer.holder.BadgeStyle
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.iconRes
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.selectedIconRes
import com.mikepenz.materialdrawer.util.addItemAtPosition
import com.mikepenz.materialdrawer.util.removeAllItems
import com.mikepenz.materialdrawer.util.removeItemByPosition
import com.mikepenz.materialdrawer.util.removeItems
import com.mikepenz.materialdrawer.util.updateItem
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import java.util.Observer

class DrawerManager(val drawer: MaterialDrawerSliderView, val savedInstanceState: Bundle?,
                    val mainActivity: MainActivity) {
    lateinit var headerView: AccountHeaderView
    lateinit var esoukSideItem: PrimaryDrawerItem
    lateinit var depositSideItem: PrimaryDrawerItem
    lateinit var withdrawSideItem: PrimaryDrawerItem
    lateinit var accountSideItem: PrimaryDrawerItem
    lateinit var mailSideItem: PrimaryDrawerItem
    lateinit var transferSideItem : PrimaryDrawerItem
    lateinit var cashSideItem : PrimaryDrawerItem
    lateinit var depositRequestSideItem : PrimaryDrawerItem
    lateinit var loanSideItem : PrimaryDrawerItem

    private var isSoukAdded = false
    private var isAccountAdded = false
    private var isDepositAdded = false
    private var isWithdrawAdded = false
    private var isLoanAdded = false
    private var isTransferAdded = false
    private var positionOffset = 0

    fun setDrawer() {

        drawer.removeAllItems()
        isSoukAdded = false
        isDepositAdded = false
        isWithdrawAdded = false
        isAccountAdded = false
        isLoanAdded = false
        isTransferAdded = false

        headerView = AccountHeaderView(this.mainActivity, null, 0, true)
        headerView.attachToSliderView(drawer)
        headerView.withSavedInstance(savedInstanceState)
        headerView.onAccountHeaderListener = accountHeaderListener(this)
        headerView.onAccountHeaderItemLongClickListener = accountHeaderItemLongClickListener(this)

        mainActivity.fillSideMenuAccountList()

        mailSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.mails
            iconRes = R.drawable.ic_mails
            identifier = 13L
            selectedIconRes = R.drawable.ic_mails_red
            isIconTinted = true
        }

        drawer.apply {
            itemAdapter.add(
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.quotes
                        iconRes = R.drawable.ic_quotes
                        identifier = 1
                        selectedIconRes = R.drawable.ic_quotes_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.chart
                        iconRes = R.drawable.ic_chart
                        identifier = 2
                        selectedIconRes = R.drawable.ic_chart_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.deals
                        iconRes = R.drawable.ic_deals
                        identifier = 3
                        selectedIconRes = R.drawable.ic_deals_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.net_deals
                        iconRes = R.drawable.ic_net_deals
                        identifier = 4
                        selectedIconRes = R.drawable.ic_net_deals_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.history
                        iconRes = R.drawable.ic_history
                        identifier = 5
                        selectedIconRes = R.drawable.ic_history_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.alerts
                        iconRes = R.drawable.ic_alert
                        identifier = 7
                        selectedIconRes = R.drawable.ic_alert_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.economic_calendar
                        iconRes = R.drawable.ic_calendar
                        identifier = 9
                        selectedIconRes = R.drawable.ic_calendar_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.accounts
                        iconRes = R.drawable.ic_accounts
                        identifier = 8
                        selectedIconRes = R.drawable.ic_accounts_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.news
                        iconRes = R.drawable.ic_news
                        identifier = 12
                        selectedIconRes = R.drawable.ic_news_red
                        isIconTinted = true
                    },
                    mailSideItem,
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.profit_calculator
                        iconRes = R.drawable.ic_profit_calculator
                        identifier = 22
                        selectedIconRes = R.drawable.ic_profit_calculator_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.settings
                        iconRes = R.drawable.ic_settings
                        identifier = 18
                        selectedIconRes = R.drawable.ic_settings_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.about
                        iconRes = R.drawable.ic_about
                        identifier = 19
                        selectedIconRes = R.drawable.ic_about_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.share
                        iconRes = R.drawable.ic_share
                        identifier = 20
                        selectedIconRes = R.drawable.ic_share_red
                        isIconTinted = true
                    },
                    SecondaryDrawerItem().apply {
                        nameRes = R.string.log_out
                        iconRes = R.drawable.ic_logout
                        identifier = 21
                        selectedIconRes = R.drawable.ic_logout_red
                        isIconTinted = true
                        textColor = ContextCompat.getColorStateList(this@DrawerManager.mainActivity, R.color.color_red_200)
                    }
            )

            onDrawerItemClickListener = { _, drawerItem, _ ->
                mainActivity.onDrawerItemSelect(drawerItem)
                false
            }
            setSavedInstance(savedInstanceState)
        }

        updateMailBadge(MailRepository.getUnReadMails())
        if (savedInstanceState == null) {
            mainActivity.getBinding().slider.setSelection(1, false)
        }
        setAdditionalDrawerItems()
        hideChart()
    }

    fun hideChart() {
        ServersRepository.currentServer = ServersRepository.getInstance().getServerByName(AppManager.getInstance().currentServerName)!!
        if(ServersRepository.currentServer.hideChart){
            drawer.apply {
                removeItemByPosition(2)
                removeItemByPosition(2)
            }
        }
        Log.e("hideChart", "showPositionMenu: hideChart " + ServersRepository.currentServer.hideChart)
    }

    fun setAdditionalDrawerItems(){
        var depositString = R.string.deposit_fund
        if(ServersRepository.currentServer.commissionAsPremium){
            depositString = R.string.advance_fund
        }
        depositSideItem = PrimaryDrawerItem().apply {
            nameRes = depositString
            iconRes = R.drawable.ic_deposit
            identifier = 10
            selectedIconRes = R.drawable.ic_deposit_red
            isIconTinted = true
        }
        withdrawSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.withdraw_fund
            iconRes = R.drawable.ic_cash_req
            identifier = 11
            selectedIconRes = R.drawable.ic_cash_req_red
            isIconTinted = true
        }

        accountSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.accounts
            iconRes = R.drawable.ic_accounts
            identifier = 8
            selectedIconRes = R.drawable.ic_accounts_red
            isIconTinted = true
        }

        transferSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.transfer_m_p
            iconRes = R.drawable.ic_transfer
            identifier = 14
            selectedIconRes = R.drawable.ic_transfer_red
            isIconTinted = true
        }

        cashSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.cash_request
            iconRes = R.drawable.ic_cash_req
            identifier = 16
            selectedIconRes = R.drawable.ic_cash_req_red
            isIconTinted = true
        }

        depositRequestSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.deposit_request
            iconRes = R.drawable.ic_deposit
            identifier = 17
            selectedIconRes = R.drawable.ic_deposit_red
            isIconTinted = true
        }

        loanSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.credit_loan
            iconRes = R.drawable.ic_loan
            identifier = 15
            selectedIconRes = R.drawable.ic_loan_red
            isIconTinted = true
        }

        esoukSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.esouq
            iconRes = R.drawable.ic_souk
            identifier = 6
            selectedIconRes = R.drawable.ic_souk_red
            isIconTinted = true
        }

        if(ServersRepository.currentServer.onlineDepositURL.isNotEmpty()){
            drawer.addItemAtPosition(10, depositSideItem)
            isDepositAdded = true
        }

        if(ServersRepository.currentServer.onlineWithdrawURL.isNotEmpty()){
            drawer.addItemAtPosition(11, withdrawSideItem)
            isWithdrawAdded = true
        }

        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetGenericPolicy", getGenericPolicyObserver)
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.LoginSuccess", loginSuccessObserver)
        if (GenericPolicyRepository.isPolicyInitialized()) {
            addSoukMenuToDrawer()
        }

        addPhysicalSideItems()

    }

    private val getGenericPolicyObserver = Observer { _, _ -> addSoukMenuToDrawer() }
    private val loginSuccessObserver = Observer { _, _ -> addPhysicalSideItems() }

    fun removeObservers() {
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetGenericPolicy", getGenericPolicyObserver)
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.LoginSuccess", loginSuccessObserver)
    }

    fun updateMailBadge(num: Int) {
        if (num > 0) {
            mailSideItem.apply {
                nameRes = R.string.mails
                iconRes = R.drawable.ic_mails
                identifier = 13L
                selectedIconRes = R.drawable.ic_mails_red
                isIconTinted = true
                badge = StringHolder(num.toString())
                badgeStyle = BadgeStyle().apply {
                    textColor = ColorHolder.fromColor(Color.WHITE)
                    color = ColorHolder.fromColorRes(R.color.color_red_200)
                }
            }
        } else {
            mailSideItem.apply {
                nameRes = R.string.mails
                iconRes = R.drawable.ic_mails
                identifier = 13L
                selectedIconRes = R.drawable.ic_mails_red
                isIconTinted = true
                badge = null
                badgeStyle = null
            }
        }
        drawer.updateItem(mailSideItem)
    }

    private fun addAccountSideItem() {
        if (UserRepository.getAccounts().size > 1) {
            drawer.removeItems(accountSideItem)
            drawer.addItemAtPosition(8, accountSideItem)
        }
    }

    private fun addPhysicalSideItems() {
        // Every optional item that is not shown moves the later insert positions up by one
        positionOffset = 0
        if (!isDepositAdded) {
            positionOffset--
        }
        if(!isWithdrawAdded){
            positionOffset--
        }
        if (!isSoukAdded) {
            positionOffset--
        }
        addTransferMenu()
        addLoanMenu()
        addCashMenu()
        addDepositMenu()
    }

    private fun addTransferMenu() {
        if (!AppManager.getInstance().canTransferMoney && !AppManager.getInstance().canTransferPosition){
            drawer.removeItems(transferSideItem)
            isTransferAdded = false
        } else {
            if (AppManager.getInstance().canTransferMoney && !AppManager.getInstance().canTransferPosition) {
                transferSideItem.nameRes = R.string.transfer_money
            }
            if (!AppManager.getInstance().canTransferMoney && AppManager.getInstance().canTransferPosition) {
                transferSideItem.nameRes = R.string.transfer_position
            }
            drawer.removeItems(transferSideItem)
            drawer.addItemAtPosition(14 + positionOffset, transferSideItem)
            isTransferAdded = true
        }
    }

    private fun addLoanMenu() {
        if (!isTransferAdded){
            positionOffset--
        }
        if (AppManager.getInstance().creditLoanPercentage > 0) {
            drawer.removeItems(loanSideItem)
            drawer.addItemAtPosition(15 + positionOffset, loanSideItem)
            isLoanAdded = true
        }
    }

    private fun addCashMenu() {
        if (!isLoanAdded) {
            positionOffset--
        }
        if (AppManager.getInstance().enableCashDelivery && ServersRepository.currentServer.onlineWithdrawURL.isEmpty()) {
            drawer.removeItems(cashSideItem)
            drawer.addItemAtPosition(16 + positionOffset, cashSideItem)
        }
    }

    private fun addDepositMenu() {
        if (AppManager.getInstance().enableDeposit && ServersRepository.currentServer.onlineDepositURL.isEmpty()) {
            drawer.removeItems(depositRequestSideItem)
            drawer.addItemAtPosition(17 + positionOffset, depositRequestSideItem)
        }
    }

    private fun addSoukMenuToDrawer() {
        if (GenericPolicyRepository.mGenericPolicy.enableESouq) {
            if (!isSoukAdded) {
                drawer.apply {
                    removeItems(esoukSideItem)
                    addItemAtPosition(6, esoukSideItem)
                }
                isSoukAdded = true
            }
        }
    }

    fun removeAdditionalMenus() {
        if (AppManager.getInstance().enableCashDelivery) {
            drawer.removeItems(cashSideItem)
        }

        if (AppManager.getInstance().creditLoanPercentage > 0) {
            drawer.removeItems(loanSideItem)
            isLoanAdded = false
        }

        if (AppManager.getInstance().canTransferMoney || AppManager.getInstance().canTransferPosition) {
            drawer.removeItems(transferSideItem)
        }
    }

    fun removeSoukMenu() {
        if (isSoukAdded) {
            drawer.removeItems(esoukSideItem)
            isSoukAdded = false
        }
    }
}
