/*
 * ESoukFragment appends catalogue objects to cart by reference, so adding the same item twice
 * stores it twice.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.SoukItem

/** The eSouq catalogue and the items put in the cart. */
object SoukRepository {
    val catalogue = ArrayList<SoukItem>()
    val cart = ArrayList<SoukItem>()
}
