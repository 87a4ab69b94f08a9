/*
 * Row kinds of the deals list: trade, section headers, empty placeholder.
 */
package com.lanredor.arktrader.data.global

enum class DealsItemType { TYPE_ITEM, TYPE_POSITION_HEADER, TYPE_ORDER_HEADER, TYPE_EMPTY_ITEM }
