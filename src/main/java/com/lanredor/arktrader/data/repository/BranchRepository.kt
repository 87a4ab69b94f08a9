/*
 * Holds the process-wide, mutable list of known branches.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.Branch

object BranchRepository {
    val branchList = ArrayList<Branch>()
}
