// Stand-in for com.jay.widget.StickyHeaders (the sticky-headers library, served by no registry here).
package com.jay.widget

/** An adapter that tells which of its positions are section headers. */
interface StickyHeaders {
    fun isStickyHeader(position: Int): Boolean
}
