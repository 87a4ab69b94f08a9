/*
 * Tests the eSouk screen. openESouq adds the gold and silver scripts, three branches and the given
 * catalogue items, and enables eSouk in the generic policy. It then starts the app, selects drawer
 * item 6 and returns the list. Row 0 is the "Catalogue" heading and items follow from row 1.
 * Adding to the cart puts a "Cart" heading and the cart rows after the items.
 */
package com.lanredor.arktrader

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.model.Branch
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.data.model.Script
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.ScriptRepository
import com.lanredor.arktrader.data.repository.SoukRepository
import com.lanredor.arktrader.view.ESoukImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The screen is this tall so that the cart heading and cart row, below the catalogue, are laid out
 * and can be found by position.
 */
@Config(qualifiers = "h2000dp")
class ESoukTest : AppTest() {
    private val gold = Script("XAUUSD", 2, askWithSpread = 60.0)
    private val silver = Script("XAGUSD", 2, askWithSpread = 0.8)
    /**
     * Its branch ids are listed as 3 then 1, yet its button is expected to start at Dubai (id 1).
     * Choosing the dialog's second entry then gives Sharjah (id 3).
     */
    private val goldBar = SoukItem(id = 1, itemName = "Gold bar", currencyId = 1, currency = gold, itemWeight = 10.0,
        itemPremium = -5.0, itemVAT = 3.0, availableBranchesId = arrayListOf(3, 1),
        itemImageURL = File("src/main/res/drawable/ic_souk.png").toURI().toString())
    private val silverCoin = SoukItem(id = 2, itemName = "Silver coin", currencyId = 2, currency = silver, itemWeight = 1.0,
        itemPriceFactor = 31.1, itemMakingCharges = 2.0, availableBranchesId = arrayListOf(2))

    private fun openESouq(vararg items: SoukItem): RecyclerView {
        ScriptRepository.scripts.putAll(mapOf("XAUUSD" to gold, "XAGUSD" to silver))
        BranchRepository.branchList.addAll(listOf(Branch(1, "Dubai"), Branch(2, "Abu Dhabi"), Branch(3, "Sharjah")))
        SoukRepository.catalogue.addAll(items)
        GenericPolicyRepository.mGenericPolicy = GenericPolicy(enableESouq = true)
        val app = startApp()
        app.getBinding().slider.setSelection(6, true)
        idle()
        return app.requireViewById(R.id.rvSouk)
    }

    private fun <T : View> RecyclerView.view(position: Int, id: Int) = findViewHolderForAdapterPosition(position)!!.itemView.requireViewById<T>(id)
    private fun RecyclerView.text(position: Int, id: Int) = view<TextView>(position, id).text.toString()

    @Test
    fun catalogueShowsItemsWithTheirPricesAndHidesZeroCharges() {
        val list = openESouq(goldBar, silverCoin)
        assertEquals("Catalogue", list.text(0, R.id.tvHeader))
        // 600.00 is the gold ask 60.0 times the 10.0 weight; the premium and VAT do not change it.
        // 24.88 is the silver ask 0.8 times the 31.1 price factor; the 2.0 making charge does not
        // change it.
        assertEquals(listOf("600.00", "24.88"), listOf(1, 2).map { list.text(it, R.id.tvPrice) })
        assertEquals(View.INVISIBLE, list.view<View>(1, R.id.labelMaking).visibility)
        // The gold bar's negative premium of -5.0 is labelled "Discount".
        assertEquals("Discount", list.text(1, R.id.labelPremium))
        assertEquals(View.INVISIBLE, list.view<View>(2, R.id.labelPremium).visibility)
        assertEquals(View.VISIBLE, list.view<View>(1, R.id.tvScript).visibility)
        assertEquals("Dubai", list.text(1, R.id.btnBranch))
    }

    @Test
    fun oneScriptHidesTheScriptColumn() {
        val list = openESouq(goldBar)
        // ScriptRepository still holds both scripts here. It is the catalogue holding items of a
        // single script that removes the column.
        assertEquals(View.GONE, list.view<View>(1, R.id.tvScript).visibility)
    }

    @Test
    fun emptyCatalogueShowsTheEmptyRow() {
        val list = openESouq()
        // Two rows: the heading and one "No items" row.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("No items", (list.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text.toString())
    }

    @Test
    fun addToCartShowsTheCartUnderItsHeading() {
        val list = openESouq(goldBar, silverCoin)
        list.view<Button>(1, R.id.btnAdd).performClick()
        idle()
        // Row 3 follows the two catalogue items at rows 1 and 2.
        assertEquals("Cart", list.text(3, R.id.tvHeader))
        assertEquals("Gold bar", list.text(4, R.id.tvName))
    }

    @Test
    fun branchDialogSetsTheButtonText() {
        val list = openESouq(goldBar)
        list.view<Button>(1, R.id.btnBranch).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Sharjah", list.text(1, R.id.btnBranch))
    }

    @Test
    fun thumbnailOpensTheImageScreen() {
        val list = openESouq(goldBar)
        list.view<ImageView>(1, R.id.imgThumb).performClick()
        // nextStartedActivity hands back the intent that the thumbnail click passed to
        // startActivity.
        val intent = shadowOf(ATraderApp.mainActivity).nextStartedActivity
        assertEquals(ESoukImageActivity::class.java.name, intent.component!!.className)
        val image = Robolectric.buildActivity(ESoukImageActivity::class.java, intent).setup().get()
            .requireViewById<ImageView>(R.id.imgItem)
        // The image loads after the screen is set up, so the test polls until the view has a
        // drawable.
        idleUntil { image.drawable != null }
    }

    @Test
    fun quoteOnRedisChangesThePrice() {
        startRedis()
        val list = openESouq(goldBar)
        // 610.00 is the new ask 61.0 times the 10.0 weight, so the third field of the message is
        // the ask that drives the price.
        publishQuote("XAUUSD,59.0,61.0") { list.text(1, R.id.tvPrice) == "610.00" }
        // leaving for Deals leaves only the deals screen's quote observer
        ATraderApp.mainActivity.getBinding().slider.setSelection(3, true)
        idle()
        // The eSouk screen's observer is gone once Deals is shown; the one left is the deals
        // list's.
        assertEquals(1, JedisClient.countObservers())
    }
}
