/*
 * Shows positions, pending orders, their section headers and empty rows in one RecyclerView,
 * picking each row's layout from the trade's itemType ordinal. New data comes in through setDeals,
 * which keeps only the trades whose symbol name contains query, diffs them against the copies kept
 * from the last call, and dispatches the changes while keeping the scroll state. getFilter filters
 * those same stored copies by a typed constraint and swaps in the result. Checkbox clicks, the
 * select-all actions and the header buttons change isChecked on the rows in filteredTrades, then
 * redraw, and hand the rows to the listeners passed in. Tap targets for the intro screens are
 * collected as rows bind, so they exist only after the first bind.
 */
package com.lanredor.arktrader.view.adapter

import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.DealsItemType
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.DealsEmptyItemBinding
import com.lanredor.arktrader.databinding.OrderHeaderItemBinding
import com.lanredor.arktrader.databinding.PositionHeaderItemBinding
import com.lanredor.arktrader.databinding.PositionItemBinding
import com.lanredor.arktrader.interfaces.DealsItemClickListener
import com.lanredor.arktrader.interfaces.DealsSelectAllClickListener
import com.lanredor.arktrader.interfaces.OrderHeaderClickListener
import com.lanredor.arktrader.interfaces.PositionHeaderClickListener
import com.getkeepsafe.taptargetview.TapTarget
import com.jay.widget.StickyHeaders
import java.util.Locale

/**
 * The listeners are only called, never kept elsewhere: cellClickListener gets a row's trade on
 * click, the two close listeners get the whole shown list, and selectAllClickListener gets the
 * position header's trade and its position.
 */
class DealsAdapter(
    private val deals: ArrayList<Trade> = ArrayList(),
    recyclerView: RecyclerView,
    private val cellClickListener: DealsItemClickListener,
    private val positionCloseClickListener: PositionHeaderClickListener,
    private val orderCloseClickListener: OrderHeaderClickListener,
    private val selectAllClickListener: DealsSelectAllClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, StickyHeaders {

    /**
     * Used only by applyNewData, which saves the layout manager's state before a diff is
     * dispatched and restores it after.
     */
    var recyclerView : RecyclerView = recyclerView

    /**
     * Holds copies of every trade passed to the last setDeals call, or of the constructor list
     * before that, so later changes to the live trades don't change the base that the next diff
     * starts from.
     */
    private var oldTrades = ArrayList<Trade>()
    /**
     * The rows on screen: every row lookup, getItemCount and the view type read from it by index,
     * so it must change only together with a notify call.
     */
    var filteredTrades = ArrayList<Trade>()

    /**
     * Applied only in setDeals: a trade is kept when its lowercased symbol name contains the
     * lowercased query, and an empty query keeps every trade.
     */
    var query : String = ""

    private var recyclerViewState: Parcelable? = null

    /**
     * Index of the order header row, read by the order header's select click; it holds 2 unless
     * the code that fills the list changes it.
     */
    var order_header_position = 2

    /**
     * Filled during binding in the order rows are bound; showIntroHeader reads index 0 and
     * showIntroPositionItem reads index 1.
     */
    val tapTargets = ArrayList<TapTarget>()


    /**
     * filteredTrades takes the constructor list itself, not a copy, while oldTrades gets copies,
     * so the first setDeals diffs from the starting rows.
     */
    init {
        filteredTrades = deals
        oldTrades.addAll(filteredTrades.map { it.copy() })
    }

    /**
     * viewType is the ordinal of a DealsItemType, as getItemViewType returns it; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder
        if (viewType == DealsItemType.TYPE_ITEM.ordinal) {
            val binding = PositionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = PositionViewHolder(binding)
        } else if (viewType == DealsItemType.TYPE_POSITION_HEADER.ordinal) {
            val binding = PositionHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = PositionHeaderHolder(binding)
        } else if (viewType == DealsItemType.TYPE_ORDER_HEADER.ordinal) {
            val binding = OrderHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = OrderHeaderHolder(binding)
        } else if (viewType == DealsItemType.TYPE_EMPTY_ITEM.ordinal) {
            val binding = DealsEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = EmptyViewHolder(binding)
        } else {
            throw IllegalArgumentException("Invalid view type")
        }

        return holder
    }

    /**
     * Each holder type reads its trade from filteredTrades at the bound position; the click
     * lambdas keep that position as it was at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is PositionViewHolder) {
            val trade = filteredTrades[position]
            holder.bind(trade)
            // Only the row at position 1 gives the trade-row intro target; the !! throws if
            // setIntroTargetsView returns null.
            if (position == 1){
                tapTargets.add(ATraderApp.mainActivity.setIntroTargetsView(holder.itemBinding.root, ATraderApp.appContext.getString(R.string.deals_item_intro_Tittle), ATraderApp.appContext.getString(R.string.deals_item_intro_Description))!!)
            }
        } else if (holder is PositionHeaderHolder) {
            val trade = filteredTrades[position]
            holder.bind(trade)
            // A target is added each time a position header binds, so rebinding grows tapTargets.
            tapTargets.add(ATraderApp.mainActivity.setIntroTargetsView(holder.itemBinding.tvSelect, ATraderApp.appContext.getString(R.string.select_position_intro_Tittle), ATraderApp.appContext.getString(R.string.select_position_intro_Description))!!)
            holder.itemBinding.tvSelect.setOnClickListener {
                selectAllClickListener.onSelectAllClickListener(filteredTrades[position], position)
            }
            holder.itemBinding.tvClose.setOnClickListener { positionCloseClickListener.onCloseClickListener(filteredTrades) }

        } else if (holder is OrderHeaderHolder) {
            val trade = filteredTrades[position]
            holder.bind(trade)

            // Toggles the order header row at order_header_position, then copies its new state
            // onto every row with orderId > 0. For example, if that row was unchecked, one click
            // checks it and every order row, and the label changes to un-select all.
            holder.itemBinding.tvSelect.setOnClickListener {
                filteredTrades[order_header_position].isChecked =
                    !filteredTrades[order_header_position].isChecked

                for (item in filteredTrades) {
                    if (item.orderId > 0) {
                        item.isChecked = filteredTrades[order_header_position].isChecked
                    }
                }
                // The header is rebound first so its label changes at once; notifyDataSetChanged
                // then redraws the order rows' checkboxes.
                holder.bind(filteredTrades[order_header_position])
                notifyDataSetChanged()
            }

            holder.itemBinding.tvClose.setOnClickListener { orderCloseClickListener.onOrderCloseClickListener(filteredTrades) }

        } else if (holder is EmptyViewHolder) {
            val trade = filteredTrades[position]
            holder.bind(trade)
        }
    }

    /**
     * The payload path covers trade rows only: it reads just the first payload, as a Bundle, and
     * other holders ignore it. An empty list falls back to the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val payload = payloads[0] as Bundle
            if (holder is PositionViewHolder) {
                holder.updateWithPayload(payload, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredTrades.size
    }

    override fun getItemViewType(position: Int): Int {
        return filteredTrades[position].itemType.ordinal
    }


    /**
     * Inner, so it can read filteredTrades and cellClickListener. One layout serves positions
     * (ticketID > 0) and pending or SL/TP orders (orderId > 0).
     */
    inner class PositionViewHolder(val itemBinding: PositionItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        private val decimalFormat = "#.000000"


        /**
         * A trade with neither id above 0 gets no fill, so its text views keep what a recycled
         * view last showed.
         */
        fun bind(trade: Trade) {
            if (trade.ticketID > 0) {
                fillPositionCell(trade)

            } else if (trade.orderId > 0) {
                fillOrderCell(trade)
            }

            // The checkbox is hidden only for positions, and only when the current server turns
            // off all three of close, hedge and duplicate items; order rows always show it.
            if(trade.ticketID > 0 && !ServersRepository.currentServer.showCloseItems
                && !ServersRepository.currentServer.showHedgeItems!!
                && !ServersRepository.currentServer.showDuplicateItems!!){
              itemBinding.cbPosition.visibility = View.GONE
            } else {
                itemBinding.cbPosition.visibility = View.VISIBLE
            }

            // The old listener is removed before isChecked is set, so that binding a recycled view
            // doesn't fire the previous trade's listener and write this trade's state into the
            // other trade.
            itemBinding.cbPosition.setOnCheckedChangeListener(null)
            itemBinding.cbPosition.isChecked = trade.isChecked
            // A check goes to this row's trade and also to the repository entries with the same
            // ids, so the selection holds for the position, pending order and SL/TP lists.
            itemBinding.cbPosition.setOnCheckedChangeListener { _, checked ->
                trade.isChecked = checked
                TradesRepository.getPendingOrderById(trade.orderId)?.isChecked = checked
                TradesRepository.getPositionById(trade.ticketID)?.isChecked = checked
                TradesRepository.getSltpById(trade.orderId)?.isChecked = checked
            }

            if (ATraderApp.prefs.pull("is_night_mode", false)) {
                val wrappedDrawable = DrawableCompat.wrap(itemBinding.cbPosition.buttonDrawable!!)
                DrawableCompat.setTint(wrappedDrawable, ATraderApp.appContext.getColor(R.color.light_blue))
                itemBinding.cbPosition.buttonDrawable = wrappedDrawable
            }

            // Runs after the fill methods, so for a non-1 reference currency with no refSymbol it
            // writes over the P/L text they set and makes the color plain.
            if(trade.script.referenceCurrencyId != 1){
                if(trade.script.refSymbol == null){
                    itemBinding.tvPl.text = "REF0"
                    itemBinding.tvPl.setTextColor(ATraderApp.appContext.getColor(R.color.color_text))
                }
            }

            if (ServersRepository.currentServer.commissionAsPremium) {
                itemBinding.labelComm.text = ATraderApp.appContext.getString(R.string.premium)
            }

            // Expansion is kept on the trade, so a recycled view shows the right state for its new
            // row.
            itemBinding.layoutBottom.visibility =
                if (trade.isExpanded) View.VISIBLE else View.GONE

            // Returning true consumes the long press, so no click follows it.
            itemBinding.root.setOnLongClickListener {
                if (itemBinding.layoutBottom.visibility == View.GONE) {
                    itemBinding.layoutBottom.visibility = View.VISIBLE
                    trade.isExpanded = true
                } else {
                    itemBinding.layoutBottom.visibility = View.GONE
                    trade.isExpanded = false
                }
                true
            }

            itemBinding.root.setOnClickListener { cellClickListener.onCellClickListener(trade) }
        }

        /**
         * Updates only the views named by the payload keys, using the trade now at position; keys
         * it does not know are skipped. The click listener is set again so it points to this
         * trade.
         */
        fun updateWithPayload(payload: Bundle, position: Int) {
            val trade = filteredTrades[position]
            val script = trade.script
            val isPosition = trade.ticketID > 0
            for (key in payload.keySet()) {
                when (key) {
                    "orderSLPrice" -> {
                        if (isPosition) {
                            setPositionSLValue(trade)
                        } else {
                            setOrderSLValue(trade)
                        }
                    }
                    "orderTpPrice" -> {

                        if (isPosition) {
                            setPositionTPValue(trade)
                        } else {
                            setOrderTPValue(trade)
                        }
                    }
                    "PosAmount" -> {

                        if (isPosition) {
                            setPositionNameText(trade)
                        } else {
                            setOrderNameText(trade)
                        }
                    }
                    "OrderAmount" -> setOrderNameText(trade)
                    "PL" -> if (isPosition) {
                        setPositionPlText(trade)
                    } else {
                        setOrderPlText(trade)
                    }
                    "CurrentPrice" -> if (isPosition) {
                        // Shows open price ⇢ current price, the bid side for posType 1 and the ask
                        // side otherwise, both with script.decimalDigits places. With 5 digits,
                        // 1.1 shows as 1.10000.
                        itemBinding.tvPrice.text = String.format(Locale.US, "%." + script.decimalDigits + "f", trade.posPrice) + " ⇢ " + String.format(Locale.US, "%." + script.decimalDigits + "f", if (trade.posType == 1) script.bidWithSpread else script.askWithSpread)
                    } else {
                        // SL/TP orders (type 5) show the amount and the ticket they belong to;
                        // other orders show the amount and the order price.
                        if (trade.orderType == 5) itemBinding.tvPrice.text =
                            AppManager.instance.formatAmount(
                                trade.orderAmount
                            ) + " " + ATraderApp.appContext.getString(R.string.order_at_ticketID) + " " + trade.posTicketID else itemBinding.tvPrice.text =
                            AppManager.instance.formatAmount(trade.orderAmount) + " " + ATraderApp.appContext.getString(
                                R.string.trade_at
                            ) + " " + String.format(Locale.US, "%." + trade.script.decimalDigits + "f", trade.orderPrice)
                    }
                    else -> {
                    }
                }
            }

            itemBinding.root.setOnClickListener { cellClickListener.onCellClickListener(trade) }
        }

        /**
         * Fills every field of a position row; expiry is always hidden because only orders have
         * one.
         */
        fun fillPositionCell(trade: Trade) {
            val script = trade.script
            setPositionNameText(trade)
            val commission = trade.commission
            // Zero is formatted as it is; any other commission is negated first, so a commission
            // of 2.5 shows as formatMoney(-2.5, …).
            if (commission == 0.0) {
                itemBinding.tvCommission.text =
                    AppManager.instance.formatMoney(commission, trade.userCurrencyBidPrice)
            } else if (commission > -1 && commission < 1) {
                itemBinding.tvCommission.text =
                    AppManager.instance.formatMoney(-1 * commission, trade.userCurrencyBidPrice)
            } else {
                itemBinding.tvCommission.text =
                    AppManager.instance.formatMoney(-1 * commission, trade.userCurrencyBidPrice)
            }

            setPositionPlText(trade)
            itemBinding.tvPrice.text = String.format(Locale.US, "%." + script.decimalDigits + "f", trade.posPrice) + " ⇢ " + String.format(Locale.US, "%." + script.decimalDigits + "f", if (trade.posType == 1) script.bidWithSpread else script.askWithSpread)
            itemBinding.tvTicket.text = trade.ticketID.toString()
            itemBinding.tvTime.text = trade.posDate
            setPositionSLValue(trade)
            setPositionTPValue(trade)


            itemBinding.tvExpiry.visibility = View.GONE
            // An empty comment hides the line instead of showing an empty format.
            if (trade.posComment.length == 0)
                itemBinding.tvComment.visibility = View.GONE
            else {
                itemBinding.tvComment.visibility = View.VISIBLE
                itemBinding.tvComment.text = String.format(ATraderApp.appContext.getString(R.string.comment_format), trade.posComment)
            }
        }

        /**
         * SL and TP for a position come from its prepared strTP/strSL strings, and only when
         * mManageOrdersList has entries; otherwise "---" shows.
         */
        private fun setPositionTPValue(trade: Trade){
            if(!trade.mManageOrdersList.isEmpty())
                itemBinding.tvTp.text = trade.strTP
            else
                itemBinding.tvTp.text = "---"

        }

        private fun setPositionSLValue(trade: Trade){
            if(!trade.mManageOrdersList.isEmpty())
                itemBinding.tvSl.text =  trade.strSL
            else
                itemBinding.tvSl.text = "---"
        }

        /**
         * Returns 0 when neither ticketID nor orderId is above 0. It throws for an unknown posType
         * or orderType, and for an SL/TP order whose position AppManager can't find, since posType
         * is then null.
         */
        private fun getTypeColor(trade : Trade) : Int{
            var color = 0
            val appContext = ATraderApp.appContext
            if (trade.ticketID > 0) {
                color = if (trade.posType == 1) {
                    // Buy
                    appContext.getColor(R.color.light_blue)
                } else if (trade.posType == 2) {
                    // Sell
                    appContext.getColor(R.color.color_red_price)
                } else {
                    throw IllegalArgumentException("Invalid trade type")
                }
            } else if (trade.orderId > 0) {
                color = if (trade.orderType == 1 || trade.orderType == 2) {
                    // Buy
                    appContext.getColor(R.color.light_blue)
                } else if (trade.orderType == 3 || trade.orderType == 4) {
                    // Sell
                    appContext.getColor(R.color.color_red_price)
                } else if (trade.orderType == 5) {
                    // SLTP
                    val posType = AppManager.instance.getPositionByTicketId(trade.posTicketID)?.posType
                    if (posType == 1) {
                        // Buy position
                        appContext.getColor(R.color.light_blue)
                    } else if (posType == 2) {
                        // Sell position
                        appContext.getColor(R.color.color_red_price)
                    } else {
                        throw IllegalArgumentException("Invalid position type for SLTP order")
                    }
                } else {
                    throw IllegalArgumentException("Invalid order type")
                }
            }

            return color
        }

        /**
         * Builds "name, type amount": the name and comma in white or black by night mode, then the
         * type and the remaining amount in the buy/sell color.
         */
        private fun setPositionNameText(trade: Trade) {
            val script = trade.script
            val color = getTypeColor(trade)
            val tag = script.name + ","
            // The amount shown is what is still open: posAmount 10 with posClosedAmount 4 formats
            // 6.
            val amount = trade.positionType.toString() + " " + AppManager.instance.formatAmount(trade.posAmount - trade.posClosedAmount)
            val builder = SpannableStringBuilder()
            val spannable = SpannableString("$tag ")
            spannable.setSpan(
                if (ATraderApp.prefs.pull("is_night_mode", false)) ForegroundColorSpan(ATraderApp.appContext.getColor(R.color.white)) else ForegroundColorSpan(ATraderApp.appContext.getColor(R.color.black)),
                0,
                tag.length,
                0
            )
            builder.append(spannable)
            val spannable2 = SpannableString(amount)
            spannable2.setSpan(ForegroundColorSpan(color), 0, spannable2.length, 0)
            builder.append(spannable2)

            // For Arabic, one alignment span over the whole text moves the line to the opposite
            // side.
            if (AppManager.instance.currentLanguage().equals("ar", ignoreCase = true)) {
                builder.setSpan(
                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    0,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            itemBinding.tvName.setText(builder, TextView.BufferType.SPANNABLE)
        }

        /**
         * Both branches format the same way; only the color depends on the sign, and zero counts
         * as a loss, so pl 0.0 shows red.
         */
        fun setPositionPlText(trade: Trade) {
            if (trade.pl > -1 && trade.pl < 1) {
                itemBinding.tvPl.text = AppManager.instance.formatMoneyWithSign(
                    trade.pl,
                    trade.userCurrencyBidPrice
                )
            } else {
                itemBinding.tvPl.text = AppManager.instance.formatMoneyWithSign(
                    trade.pl,
                    trade.userCurrencyBidPrice
                )
            }
            if (trade.pl > 0) {
                itemBinding.tvPl.setTextColor(ATraderApp.appContext.getColor(R.color.light_blue))
            } else {
                itemBinding.tvPl.setTextColor(ATraderApp.appContext.getColor(R.color.color_red_price))
            }
        }

        /**
         * Orders have no commission and show "---"; the P/L view is filled by setOrderPlText with
         * a market price, not a profit.
         */
        fun fillOrderCell(order: Trade) {
            setOrderSLValue(order)
            setOrderTPValue(order)
            setOrderPlText(order)
            setOrderNameText(order)
            itemBinding.tvCommission.text = "---"

            if (order.orderType == 5)
                itemBinding.tvPrice.text = AppManager.instance.formatAmount(order.orderAmount) + " " + ATraderApp.appContext.getString(R.string.order_at_ticketID) + " " + order.posTicketID
            else
                itemBinding.tvPrice.text = AppManager.instance.formatAmount(order.orderAmount) + " " + ATraderApp.appContext.getString(R.string.trade_at) + " " + String.format(Locale.US, "%." + order.script.decimalDigits + "f", order.orderPrice)

            itemBinding.tvTicket.text = order.orderId.toString()
            itemBinding.tvTime.text = order.orderDate
            // An empty expiry date hides the line; otherwise it is put into the expiry format
            // string.
            if (order.expiryDate.length == 0)
                itemBinding.tvExpiry.visibility = View.GONE
            else {
                itemBinding.tvExpiry.visibility = View.VISIBLE
                itemBinding.tvExpiry.text = String.format(ATraderApp.appContext.getString(R.string.expiry_date_format), order.expiryDate)
            }

            if (order.orderComment.length == 0)
                itemBinding.tvComment.visibility = View.GONE
            else {
                itemBinding.tvComment.visibility = View.VISIBLE
                itemBinding.tvComment.text = String.format(ATraderApp.appContext.getString(R.string.comment_format), order.orderComment)
            }
        }

        /**
         * An SL or TP of 0.0 counts as not set and shows "---"; otherwise it is printed with the
         * symbol's decimal places.
         */
        private fun setOrderSLValue(order: Trade){
            val script = order.script

            itemBinding.tvSl.text =
                if (order.SL == 0.0) "---" else String.format(Locale.US, "%." + script.decimalDigits + "f", order.SL)

        }

        private fun setOrderTPValue(order: Trade){
            val script = order.script
            itemBinding.tvTp.text =
                if (order.TP == 0.0) "---" else String.format(Locale.US, "%." + script.decimalDigits + "f", order.TP)
        }

        /**
         * Same layout as the position name, but after the name it shows the SL/TP label for type 5
         * and the limit type text for other orders.
         */
        fun setOrderNameText(order: Trade) {
            val script = order.script

            val color = getTypeColor(order)

            val tag = script.name + ","
            val amount =
                if (order.orderType == 5) ATraderApp.appContext.getString(R.string.history_sltp) else order.stringFromLimitType

            val builder = SpannableStringBuilder()
            val spannable = SpannableString("$tag ")
            spannable.setSpan(
                if (ATraderApp.prefs.pull("is_night_mode", false)) ForegroundColorSpan(
                    ATraderApp.appContext.getColor(
                        R.color.white
                    )
                ) else ForegroundColorSpan(ATraderApp.appContext.getColor(R.color.black)), 0, tag.length, 0
            )
            builder.append(spannable)
            val spannable2 = SpannableString(amount)
            spannable2.setSpan(ForegroundColorSpan(color), 0, spannable2.length, 0)
            builder.append(spannable2)

            if (AppManager.instance.currentLanguage().equals("ar", ignoreCase = true)) {
                builder.setSpan(
                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                    0,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            itemBinding.tvName.setText(builder, TextView.BufferType.SPANNABLE)
        }

        /**
         * Shows the price at which the order would trigger: ask for types 1 and 2, bid for 3 and
         * 4. An SL/TP order takes the closing side of its position, bid for a buy position
         * (posType 1) and ask for a sell. If no case applies, tvPl is left as it was.
         */
        fun setOrderPlText(order: Trade) {
            val script = order.script
            if (order.orderType == 1 || order.orderType == 2) {
                itemBinding.tvPl.text = AppManager.instance.formatPrice(
                    order.script.askWithSpread,
                    script
                )
                itemBinding.tvPl.setTextColor(order.script.getTextColor(order.script.askChangeStatus))
            } else if (order.orderType == 3 || order.orderType == 4) {
                itemBinding.tvPl.text = AppManager.instance.formatPrice(
                    order.script.bidWithSpread,
                    script
                )
                itemBinding.tvPl.setTextColor(order.script.getTextColor(order.script.bidChangeStatus))
            } else if (order.posTicketID > 0) {
                val tradeSlTp = AppManager.instance.getPositionByTicketId(order.posTicketID)
                if (tradeSlTp != null) {
                    if (tradeSlTp.posType == 1) {
                        itemBinding.tvPl.text = AppManager.instance.formatPrice(
                            order.script.bidWithSpread,
                            script
                        )
                        itemBinding.tvPl.setTextColor(order.script.getTextColor(order.script.bidChangeStatus))
                    } else if (tradeSlTp.posType == 2) {
                        itemBinding.tvPl.text = AppManager.instance.formatPrice(
                            order.script.askWithSpread,
                            script
                        )
                        itemBinding.tvPl.setTextColor(order.script.getTextColor(order.script.askChangeStatus))
                    }
                }
            }
        }
    }

    /**
     * Binds the header above the positions; the select and close buttons' listeners are set in
     * onBindViewHolder.
     */
    class PositionHeaderHolder(val itemBinding: PositionHeaderItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(header: Trade) {
            // This only sets the buttons to GONE when all three server flags are off; nothing here
            // sets them back to VISIBLE.
            if (!ServersRepository.currentServer.showCloseItems
                && !ServersRepository.currentServer.showHedgeItems!!
                && !ServersRepository.currentServer.showDuplicateItems!!) {
                itemBinding.tvSelect.visibility = View.GONE
                itemBinding.tvClose.visibility = View.GONE
            }

            itemBinding.tvSelect.text = ATraderApp.appContext.getString(R.string.select)
        }
    }

    /**
     * The header's own isChecked picks the label: checked shows un-select all, unchecked shows
     * select all.
     */
    class OrderHeaderHolder(val itemBinding: OrderHeaderItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(header: Trade) {

            if (header.isChecked) {
                itemBinding.tvSelect.text = ATraderApp.appContext.getString(R.string.un_select_all)
            } else {
                itemBinding.tvSelect.text = ATraderApp.appContext.getString(R.string.select_all)
            }
        }
    }

    /**
     * The empty row's layout has no data to bind, so bind does nothing.
     */
    class EmptyViewHolder(val itemBinding: DealsEmptyItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(trade: Trade) {

        }
    }

    /**
     * Toggles the row at position and copies its new state onto every row with ticketID > 0, like
     * the order header does for orders.
     */
    fun selectAllPositions(position: Int) {
        filteredTrades[position].isChecked = !filteredTrades[position].isChecked
        for (item in filteredTrades) {
            if (item.ticketID > 0) {
                item.isChecked = filteredTrades[position].isChecked
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears every row, then checks those with pl above 0, headers and orders included when their
     * pl is positive; for example pl values 5, 0 and -3 leave only the first checked.
     */
    fun selectProfitablePositions(position: Int) {
        for (item in filteredTrades) {
            item.isChecked = false

            if (item.pl > 0) {
                item.isChecked = !item.isChecked
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Same as selectProfitablePositions, but checks rows with pl below 0; rows at exactly 0 stay
     * unchecked.
     */
    fun selectUnprofitablePositions(position: Int) {
        for (item in filteredTrades) {
            item.isChecked = false
            if (item.pl < 0) {
                item.isChecked = !item.isChecked
            }
        }
        notifyDataSetChanged()
    }

    fun unselectAllPositions(position: Int) {
        for (item in filteredTrades) {
            item.isChecked = false
        }
        notifyDataSetChanged()
    }

    @Synchronized
    fun setDeals(trades: List<Trade>) {
        // The rows are rebuilt in place, so the list object the adapter holds stays the same.
        filteredTrades.clear()
        for (trade in trades) {
            if (trade.script.name.lowercase()
                    .contains(query.lowercase())
            ) {
                filteredTrades.add(trade)
            }
        }

        // The rows shown are the old trades that match query: the diff starts from those.
        val shownTrades = oldTrades.filter { it.script.name.lowercase().contains(query.lowercase()) }
        // DiffUtil.calculateDiff runs on the calling thread, and dispatching changes the
        // RecyclerView, so setDeals must be called on the main thread.
        val diffResult =
            DiffUtil.calculateDiff(TradeDiffCallback(shownTrades, filteredTrades))
        applyNewData(trades, diffResult)
    }

    /**
     * Called only from setDeals while its lock is already held; the lock can be taken again by the
     * same thread.
     */
    @Synchronized
    private fun applyNewData(newTrades: List<Trade>, diffResult: DiffUtil.DiffResult) {
        // The layout manager's state is saved and put back around the dispatch, so inserts above
        // the visible rows don't move the scroll position.
        recyclerViewState = recyclerView.layoutManager?.onSaveInstanceState();
        diffResult.dispatchUpdatesTo(this)
        recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState);

        // oldTrades keeps every trade passed to setDeals, not only those matching query, because
        // getFilter reads from it; the next diff takes the ones matching query.
        oldTrades.clear()
        oldTrades.addAll(newTrades.map { it.copy() })
    }

    /**
     * The filter works on the oldTrades copies, not on query, so after filtering the shown rows
     * are those copies and not the trade objects last given to setDeals.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // An empty constraint shows every trade, in a list of its own: were it oldTrades
                // itself, the next setDeals would clear both and find no change to draw. This runs
                // on a worker thread: it reads oldTrades under the adapter's lock and leaves the
                // shown list to publishResults.
                val newTrades = synchronized(this@DealsAdapter) { if (charString.isEmpty()) {
                    ArrayList(oldTrades)
                } else {
                    val filteredList = ArrayList<Trade>()
                    for (item in oldTrades) {
                        // Matching is a lowercase substring test on the symbol name, the same test
                        // setDeals uses with query.
                        if (item.script.name.lowercase().contains(charString.lowercase())) {
                            filteredList.add(item)
                        }
                    }
                    filteredList
                } }
                val filterResults = FilterResults()
                filterResults.values = newTrades
                return filterResults
            }

            /**
             * Runs on the main thread. A null result gives an empty list; otherwise the worker's
             * new list takes the place of filteredTrades whole, and the full redraw is needed
             * because no diff is done.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                filteredTrades = if (results?.values == null) {
                    ArrayList()
                } else {
                    results.values as ArrayList<Trade>
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Both header types stick while their section scrolls. The bounds check returns false for a
     * position past the list, which the library can ask for while the list is shrinking.
     */
    override fun isStickyHeader(position: Int): Boolean {
        if(position >= filteredTrades.size) return false
        if (filteredTrades[position].itemType === DealsItemType.TYPE_POSITION_HEADER || filteredTrades[position].itemType === DealsItemType.TYPE_ORDER_HEADER) {
            return true
        } else {

            return false

        }
    }

    /**
     * Shows the first tap target, the first one bound, only while the intro has not been seen;
     * introScreenClicked sets the flag, which ends both intros.
     */
    fun showIntroHeader(){
        if(!ATraderApp.prefs.pull("SELECT_POSITION_INTRO_SEEN", false) && tapTargets.size > 0){
            ATraderApp.mainActivity.showIntroScreens(tapTargets[0], this::introScreenClicked)
        }
    }

    /**
     * Needs at least two targets, so it shows nothing until a position header and the row at
     * position 1 have both been bound.
     */
    fun showIntroPositionItem(){
        if(!ATraderApp.prefs.pull("SELECT_POSITION_INTRO_SEEN", false) && tapTargets.size > 1){
            ATraderApp.mainActivity.showIntroScreens(tapTargets[1], this::introScreenClicked)
        }
    }

    /**
     * Saving the flag is enough to stop both intros, since both check it before showing.
     */
    private fun introScreenClicked(){
        ATraderApp.prefs.push("SELECT_POSITION_INTRO_SEEN", true);
    }
}
