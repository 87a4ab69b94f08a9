/*
 * Each binding looks up its child views once, in its constructor. A view id that is absent from
 * the layout therefore fails at once with a NullPointerException from !!, instead of later at
 * first use. All the inflate helpers go through inflateLayout, so attaching works the same way for
 * every layout. Fragments, activities and adapters create one binding per inflated view and then
 * use only its fields.
 */
package com.lanredor.arktrader.databinding

// View bindings for the app's layouts, written as the Android Gradle plugin would generate them:
// inflate(inflater, parent, attachToParent), root, and a field per view id that the code uses.

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import com.lanredor.arktrader.R
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

/**
 * Passing parent with attachToRoot false lets the inflater build the root's LayoutParams from
 * parent. The view is then added by hand when attachToParent is true, and the return value is
 * always the layout root, never the parent. With a null parent nothing is attached.
 */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

/**
 * Root of activity_main; MainActivity hands slider to DrawerManager.
 */
class ActivityMainBinding(val root: View) {
    /**
     * The generic findViewById also casts, so a view of another class under this id throws
     * ClassCastException.
     */
    val slider: MaterialDrawerSliderView = root.findViewById(R.id.slider)!!

    /**
     * MainActivity passes a null parent, so the root is never attached here and goes to
     * setContentView instead.
     */
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityMainBinding(inflateLayout(inflater, R.layout.activity_main, parent, attachToParent))
    }
}

/**
 * Deals screen: etSearch feeds DealsAdapter's query and filter, and rvDeals shows the rows.
 */
class FragmentDealsBinding(val root: View) {
    val etSearch: EditText = root.findViewById(R.id.etSearch)!!
    val rvDeals: RecyclerView = root.findViewById(R.id.rvDeals)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDealsBinding(inflateLayout(inflater, R.layout.fragment_deals, parent, attachToParent))
    }
}

/**
 * eSouq screen: one list that holds the catalogue, the headers and the cart rows.
 */
class FragmentEsoukBinding(val root: View) {
    val rvSouk: RecyclerView = root.findViewById(R.id.rvSouk)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEsoukBinding(inflateLayout(inflater, R.layout.fragment_esouk, parent, attachToParent))
    }
}

/**
 * Single picture view for an eSouq item, filled by Glide.
 */
class ActivityEsoukImageBinding(val root: View) {
    val imgItem: ImageView = root.findViewById(R.id.imgItem)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityEsoukImageBinding(inflateLayout(inflater, R.layout.activity_esouk_image, parent, attachToParent))
    }
}

/**
 * One deals row, used for positions and orders alike; its fields cover both the position and the
 * order details of Trade.
 */
class PositionItemBinding(val root: View) {
    val cbPosition: CheckBox = root.findViewById(R.id.cbPosition)!!
    val tvName: TextView = root.findViewById(R.id.tvName)!!
    val tvPl: TextView = root.findViewById(R.id.tvPl)!!
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)!!
    /**
     * Typed as a plain View, so any view class under this id passes the cast.
     */
    val layoutBottom: View = root.findViewById(R.id.layoutBottom)!!
    val tvTicket: TextView = root.findViewById(R.id.tvTicket)!!
    val tvTime: TextView = root.findViewById(R.id.tvTime)!!
    val tvSl: TextView = root.findViewById(R.id.tvSl)!!
    val tvTp: TextView = root.findViewById(R.id.tvTp)!!
    val labelComm: TextView = root.findViewById(R.id.labelComm)!!
    val tvCommission: TextView = root.findViewById(R.id.tvCommission)!!
    val tvExpiry: TextView = root.findViewById(R.id.tvExpiry)!!
    val tvComment: TextView = root.findViewById(R.id.tvComment)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PositionItemBinding(inflateLayout(inflater, R.layout.position_item, parent, attachToParent))
    }
}

/**
 * Header row above the positions, with select and close texts.
 */
class PositionHeaderItemBinding(val root: View) {
    val tvSelect: TextView = root.findViewById(R.id.tvSelect)!!
    val tvClose: TextView = root.findViewById(R.id.tvClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PositionHeaderItemBinding(inflateLayout(inflater, R.layout.position_header_item, parent, attachToParent))
    }
}

/**
 * Uses the same two ids as the position header, but in a separate layout for the orders section.
 */
class OrderHeaderItemBinding(val root: View) {
    val tvSelect: TextView = root.findViewById(R.id.tvSelect)!!
    val tvClose: TextView = root.findViewById(R.id.tvClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            OrderHeaderItemBinding(inflateLayout(inflater, R.layout.order_header_item, parent, attachToParent))
    }
}

/**
 * Placeholder row for an empty deals list; it has no fields, only root.
 */
class DealsEmptyItemBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DealsEmptyItemBinding(inflateLayout(inflater, R.layout.deals_empty_item, parent, attachToParent))
    }
}

/**
 * The label and value pairs match SoukItem's price parts: making charges, premium, VAT, delivery
 * and script.
 */
class SoukItemBinding(val root: View) {
    val imgThumb: ImageView = root.findViewById(R.id.imgThumb)!!
    val tvName: TextView = root.findViewById(R.id.tvName)!!
    val tvDesc: TextView = root.findViewById(R.id.tvDesc)!!
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)!!
    val tvWeight: TextView = root.findViewById(R.id.tvWeight)!!
    val labelMaking: TextView = root.findViewById(R.id.labelMaking)!!
    val tvMaking: TextView = root.findViewById(R.id.tvMaking)!!
    val labelPremium: TextView = root.findViewById(R.id.labelPremium)!!
    val tvPremium: TextView = root.findViewById(R.id.tvPremium)!!
    val labelVat: TextView = root.findViewById(R.id.labelVat)!!
    val tvVat: TextView = root.findViewById(R.id.tvVat)!!
    val labelDelivery: TextView = root.findViewById(R.id.labelDelivery)!!
    val tvDelivery: TextView = root.findViewById(R.id.tvDelivery)!!
    val labelScript: TextView = root.findViewById(R.id.labelScript)!!
    val tvScript: TextView = root.findViewById(R.id.tvScript)!!
    /**
     * The cast expects the materialspinner library's class, so the layout must use that spinner
     * here.
     */
    val spBranch: MaterialSpinner = root.findViewById(R.id.spBranch)!!
    val btnBranch: Button = root.findViewById(R.id.btnBranch)!!
    val btnAdd: Button = root.findViewById(R.id.btnAdd)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SoukItemBinding(inflateLayout(inflater, R.layout.souk_item, parent, attachToParent))
    }
}

/**
 * Section header of the eSouq list, with a single text.
 */
class SoukHeaderItemBinding(val root: View) {
    val tvHeader: TextView = root.findViewById(R.id.tvHeader)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SoukHeaderItemBinding(inflateLayout(inflater, R.layout.souk_header_item, parent, attachToParent))
    }
}

/**
 * Placeholder for an empty catalogue; root only.
 */
class SoukEmptyItemBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SoukEmptyItemBinding(inflateLayout(inflater, R.layout.souk_empty_item, parent, attachToParent))
    }
}
