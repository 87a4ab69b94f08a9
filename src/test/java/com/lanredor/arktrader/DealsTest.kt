/*
 * Tests the deals screen over one fixed set of trades. openDeals puts two quoted scripts and four
 * trades into the repositories, starts the app, selects drawer item 3 and returns the list. The
 * expected rows are: positions header, EURUSD buy, GBPUSD sell, orders header, pending order,
 * SL/TP order. Each test clicks views inside those rows, then checks both the rows and
 * TradesRepository. Quote tests start Redis before opening the screen.
 */
package com.lanredor.arktrader

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTargetView
import com.lanredor.arktrader.data.model.Script
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.ScriptRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.view.adapter.DealsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * findViewHolderForAdapterPosition only finds rows that are laid out, so the screen is made tall
 * enough for the row helpers to reach all six rows.
 */
@Config(qualifiers = "h800dp")
class DealsTest : AppTest() {
    private val eurusd = Script("EURUSD", 5, bidWithSpread = 1.10234, askWithSpread = 1.1025)
    private val gbpusd = Script("GBPUSD", 5, bidWithSpread = 1.25, askWithSpread = 1.2502)

    private fun openDeals(withTrades: Boolean = true): RecyclerView {
        if (withTrades) {
            ScriptRepository.scripts.putAll(mapOf("EURUSD" to eurusd, "GBPUSD" to gbpusd))
            // The expected texts show posType 1 as Buy and 2 as Sell. A buy row shows the bid as
            // its current price (1.10234) and a sell row shows the ask (1.25020).
            TradesRepository.positions.add(Trade(script = eurusd, ticketID = 101, posType = 1, posAmount = 10000.0, posPrice = 1.1, pl = 25.0))
            TradesRepository.positions.add(Trade(script = gbpusd, ticketID = 102, posType = 2, posAmount = 5000.0, posPrice = 1.3, pl = -10.0))
            // In the expected texts orderType 1 shows as "Buy Limit" and 5 as "SL/TP".
            TradesRepository.pendingOrders.add(Trade(script = gbpusd, orderId = 201, orderType = 1, orderAmount = 2000.0, orderPrice = 1.05))
            val sltp = Trade(script = gbpusd, orderId = 301, orderType = 5, posTicketID = 102, SL = 1.35)
            TradesRepository.sltpOrders.add(sltp)
            // Putting the SL/TP order into ticket 102's own list is what gives that position's SL
            // column 1.35000; EURUSD's column shows "---".
            TradesRepository.positions[1].mManageOrdersList.add(sltp)
        }
        val app = startApp()
        app.getBinding().slider.setSelection(3, true)
        idle()
        return app.requireViewById(R.id.rvDeals)
    }

    /**
     * Throws a NullPointerException when no laid-out row exists at that position.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
    private fun RecyclerView.textView(position: Int, id: Int) = row(position).requireViewById<TextView>(id)
    private fun RecyclerView.text(position: Int, id: Int) = textView(position, id).text.toString()

    @Test
    fun dealsListShowsPositionsThenOrders() {
        val list = openDeals()
        // Six rows: two headers, two positions and two orders.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("EURUSD, Buy 10,000", list.text(1, R.id.tvName))
        assertEquals("1.10000 ⇢ 1.10234", list.text(1, R.id.tvPrice))
        assertEquals("+25.00", list.text(1, R.id.tvPl))
        // A positive P/L is drawn in light_blue and a negative one (row 2, -10.00) in
        // color_red_price.
        assertEquals(list.context.getColor(R.color.light_blue), list.textView(1, R.id.tvPl).currentTextColor)
        assertEquals("GBPUSD, Sell 5,000", list.text(2, R.id.tvName))
        assertEquals("1.30000 ⇢ 1.25020", list.text(2, R.id.tvPrice))
        assertEquals("-10.00", list.text(2, R.id.tvPl))
        assertEquals(list.context.getColor(R.color.color_red_price), list.textView(2, R.id.tvPl).currentTextColor)
        assertEquals("Select All", list.text(3, R.id.tvSelect))
        assertEquals("GBPUSD, Buy Limit", list.text(4, R.id.tvName))
        assertEquals("2,000 at 1.05000", list.text(4, R.id.tvPrice))
        assertEquals("1.25020", list.text(4, R.id.tvPl))
        // the SL/TP order takes its position's side: a sell closes at the ask
        assertEquals("GBPUSD, SL/TP", list.text(5, R.id.tvName))
        // The SL/TP trade is built with no orderAmount and is expected to show 0, followed by the
        // ticket of the position it belongs to.
        assertEquals("0 for ticket 102", list.text(5, R.id.tvPrice))
        assertEquals("1.25020", list.text(5, R.id.tvPl))
        assertEquals(listOf("---", "1.35000"), listOf(1, 2).map { list.text(it, R.id.tvSl) })
        val adapter = list.adapter as DealsAdapter
        // Position 6 is one past the last row and is also expected to be no header; only rows 0
        // and 3 are headers.
        assertEquals(listOf(true, false, false, true, false, false, false), (0..6).map { adapter.isStickyHeader(it) })
    }

    @Test
    fun slChangeOnAPositionKeepsShowingItsSlTpOrders() {
        val list = openDeals()
        TradesRepository.positions[1].SL = 1.36
        list.row(0).requireViewById<View>(R.id.tvClose).performClick()
        idle()
        // The row must still show the 1.35 of its SL/TP order, not the 1.36 written to the
        // position's own SL field. This holds even after the header's close click, made with no
        // row checked, and a run of the looper.
        assertEquals("1.35000", list.text(2, R.id.tvSl))
    }

    @Test
    fun emptyRowWhenThereAreNoTrades() {
        val list = openDeals(withTrades = false)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(list.context.getString(R.string.no_deals), (list.row(0) as TextView).text.toString())
    }

    @Test
    fun quoteOnRedisRedrawsOnlyTheRowOfThatScript() {
        startRedis()
        val list = openDeals()
        val changed = ArrayList<Pair<Int, Any?>>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Every change notice reaches this three-argument callback, with a null payload when
            // none was given, so a full-row redraw would be recorded too.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                changed.add(positionStart to payload)
            }
        })
        publishQuote("EURUSD,1.2,1.21") { changed.isNotEmpty() }
        // Runs work posted after the first notice, so a change to any other row would still be
        // recorded before the check.
        idle()
        // Only EURUSD's row 1 changes; the GBPUSD rows 2, 4 and 5 get no notice.
        assertEquals(listOf(1), changed.map { it.first })
        assertTrue((changed[0].second as Bundle).containsKey("CurrentPrice"))
        assertEquals("1.10000 ⇢ 1.20000", list.text(1, R.id.tvPrice))
    }

    @Test
    fun headerSelectChecksProfitablePositionsAndCloseRemovesThem() {
        val list = openDeals()
        list.row(0).requireViewById<View>(R.id.tvSelect).performClick()
        // The dialog's second choice is expected to check only the profitable position: EURUSD at
        // +25 is checked, GBPUSD at -10 is not.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        assertEquals(listOf(true, false), listOf(1, 2).map { list.row(it).requireViewById<CheckBox>(R.id.cbPosition).isChecked })
        list.row(0).requireViewById<View>(R.id.tvClose).performClick()
        idle()
        // Only the checked ticket 101 is closed, and GBPUSD moves up to row 1.
        assertEquals(listOf(102), TradesRepository.positions.map { it.ticketID })
        assertEquals("GBPUSD, Sell 5,000", list.text(1, R.id.tvName))
    }

    @Test
    fun orderHeaderSelectAllChecksEveryOrderForCancel() {
        val list = openDeals()
        list.row(3).requireViewById<View>(R.id.tvSelect).performClick()
        idle()
        assertEquals("Unselect All", list.text(3, R.id.tvSelect))
        // The orders header checks only order rows 4 and 5 and leaves the position rows 1 and 2
        // alone.
        assertEquals(listOf(false, false, true, true), listOf(1, 2, 4, 5).map { list.row(it).requireViewById<CheckBox>(R.id.cbPosition).isChecked })
        list.row(3).requireViewById<View>(R.id.tvClose).performClick()
        idle()
        assertTrue(TradesRepository.pendingOrders.isEmpty() && TradesRepository.sltpOrders.isEmpty())
        // Three rows remain: the positions header and its two positions. The orders header goes
        // with its last order.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun searchNarrowsTheRowsWhichKeepTheirTradesAsQuotesArrive() {
        startRedis()
        val list = openDeals()
        val search = list.rootView.requireViewById<EditText>(R.id.etSearch)
        search.setText("gbp")
        // While searching, the rows have no headers. "gbp" matches GBPUSD regardless of case,
        // leaving the sell position at row 0, then the pending order and the SL/TP order.
        idleUntil { list.adapter!!.itemCount == 3 }
        list.row(0).requireViewById<CheckBox>(R.id.cbPosition).performClick()
        // The checkbox sets isChecked on the same Trade object that TradesRepository holds.
        assertTrue(TradesRepository.getPositionById(102)!!.isChecked)
        publishQuote("GBPUSD,1.3,1.31") { list.text(0, R.id.tvPrice) == "1.30000 ⇢ 1.31000" }
        assertEquals("GBPUSD, Sell 5,000", list.text(0, R.id.tvName))
        search.setText("")
        idleUntil { list.adapter!!.itemCount == 6 }
        // With the search cleared, all six rows and their headers come back, and EURUSD quotes
        // reach row 1 again.
        publishQuote("EURUSD,1.2,1.21") { list.text(1, R.id.tvPrice) == "1.10000 ⇢ 1.20000" }
    }

    @Test
    fun rowLongPressExpandsAndClickOffersToCloseAfterTheIntro() {
        val list = openDeals()
        val decor = list.rootView as ViewGroup
        // Two TapTargetView overlays are attached to the window as soon as the deals screen opens.
        assertEquals(2, (0 until decor.childCount).count { decor.getChildAt(it) is TapTargetView })
        list.row(1).performLongClick()
        assertEquals(View.VISIBLE, list.row(1).requireViewById<View>(R.id.layoutBottom).visibility)
        list.row(1).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the dialog closes only ticket 101, the position that was clicked.
        assertEquals(listOf(102), TradesRepository.positions.map { it.ticketID })
    }
}
