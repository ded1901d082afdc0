package kz.evberel.shop.data

/** Ход загрузки в процентах. */
data class Downloading(val percent: Int)
