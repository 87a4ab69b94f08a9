/*
 * JedisClient looks symbols up here, and it drops quotes for names that are not in the map.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.Script

/** The quoted scripts by name: the objects that trades and souk items point at. */
object ScriptRepository {
    val scripts = HashMap<String, Script>()
}
