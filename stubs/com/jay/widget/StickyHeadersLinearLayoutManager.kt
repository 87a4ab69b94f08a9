// Stand-in for com.jay.widget.StickyHeadersLinearLayoutManager (the sticky-headers library, served by no
// registry here): a LinearLayoutManager that, while the list scrolls, draws the header of the section at
// the top of the list over it.
package com.jay.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StickyHeadersLinearLayoutManager<T>(context: Context) : LinearLayoutManager(context)
        where T : RecyclerView.Adapter<RecyclerView.ViewHolder>, T : StickyHeaders {
    private var headerHolder: RecyclerView.ViewHolder? = null
    private var headerPosition = RecyclerView.NO_POSITION

    /**
     * In this stub the header is only drawn onto the list's canvas, so it takes no touches and is
     * not pushed up by the next header. The library instead lays the header out as a real child
     * view of the list.
     */
    private val headerDecoration = object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            @Suppress("UNCHECKED_CAST")
            val adapter = parent.adapter as? T ?: return
            val first = findFirstVisibleItemPosition()
            val position = (first downTo 0).firstOrNull { adapter.isStickyHeader(it) } ?: return
            // The header row itself is still in place at the top.
            if ((findViewByPosition(position)?.top ?: -1) >= 0) return
            val type = adapter.getItemViewType(position)
            var holder = headerHolder
            if (holder == null || headerPosition != position || holder.itemViewType != type) {
                holder = adapter.createViewHolder(parent, type)
                adapter.bindViewHolder(holder, position)
                holder.itemView.measure(MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                holder.itemView.layout(0, 0, holder.itemView.measuredWidth, holder.itemView.measuredHeight)
                headerHolder = holder
                headerPosition = position
            }
            holder.itemView.draw(canvas)
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(headerDecoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(headerDecoration)
        super.onDetachedFromWindow(view, recycler)
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        headerHolder = null
    }
}
