/*
 * Acts as a process-wide named broadcast: observers are grouped by name in the order they were
 * added. postNotification calls update on each of them with a null Observable and the name as its
 * argument.
 */
package com.lanredor.arktrader.utils

import java.util.Observer

/** Delivers named notifications to the observers registered under that name. */
class NotificationService {
    private val observers = HashMap<String, LinkedHashSet<Observer>>()

    fun addObserver(name: String, observer: Observer) {
        observers.getOrPut(name) { LinkedHashSet() }.add(observer)
    }

    fun removeObserver(name: String, observer: Observer) {
        observers[name]?.remove(observer)
    }

    fun postNotification(name: String) {
        // Iterates a copy, so an observer may remove itself during its callback.
        observers[name]?.toList()?.forEach { it.update(null, name) }
    }

    companion object {
        private val instance = NotificationService()

        fun getInstance() = instance
    }
}
