/*
 * Fills process-wide state at startup: onCreate sets appContext and prefs before any activity
 * runs, so other code reads them through the companion.
 */
package com.lanredor.arktrader

import android.app.Application
import android.content.Context
import com.lanredor.arktrader.view.MainActivity

class ATraderApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        prefs = Prefs(this)
    }

    companion object {
        lateinit var mainActivity: MainActivity
        lateinit var appContext: Context
        lateinit var prefs: Prefs
    }
}

/** The app's settings, kept in SharedPreferences. */
class Prefs(context: Context) {
    private val preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun pull(key: String, default: Boolean) = preferences.getBoolean(key, default)

    /**
     * apply saves in the background, yet a following pull already returns the new value.
     */
    fun push(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
