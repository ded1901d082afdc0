package kz.evberel.shop.ui.account

/** Ключ элемента items по его индексу. */
internal class PurchasesItemKey<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
