package com.lanredor.arktrader.data.model

import com.lanredor.arktrader.data.global.SoukItemType

/** An eSouq catalogue or cart item, priced in its script (currency), or a header or empty row. */
data class SoukItem(
    var id: Int = 0,
    var itemType: SoukItemType = SoukItemType.TYPE_CATALOGUE,
    var itemName: String = "",
    var itemDescription: String = "",
    var itemImageURL: String = "",
    var currencyId: Int = 0,
    var currency: Script = Script(),
    var itemWeight: Double = 0.0,
    var itemPriceFactor: Double = 0.0,
    var itemMakingCharges: Double = 0.0,
    var itemPremium: Double = 0.0,
    var itemVAT: Double = 0.0,
    var itemDeliveryCharges: Double = 0.0,
    var availableBranchesId: ArrayList<Int> = ArrayList(),
    var selectedBranch: Int = 0
)
