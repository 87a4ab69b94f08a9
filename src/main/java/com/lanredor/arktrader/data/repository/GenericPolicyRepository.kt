/*
 * Callers must check isPolicyInitialized before reading mGenericPolicy, since reading an unset
 * lateinit throws.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.GenericPolicy

/** The broker's generic policy, once the server has sent it. */
object GenericPolicyRepository {
    lateinit var mGenericPolicy: GenericPolicy

    fun isPolicyInitialized() = ::mGenericPolicy.isInitialized
}
