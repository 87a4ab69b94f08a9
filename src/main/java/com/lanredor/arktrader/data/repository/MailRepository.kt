/*
 * Keeps the process-wide mails; the unread count is recomputed on every call.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.Mail

object MailRepository {
    val mails = ArrayList<Mail>()

    fun getUnReadMails() = mails.count { !it.isRead }
}
