/*
 * Row kinds of the eSouq list: section header, catalogue item, empty placeholder.
 */
package com.lanredor.arktrader.data.global

enum class SoukItemType { TYPE_HEADER, TYPE_CATALOGUE, TYPE_EMPTY_ITEM }
