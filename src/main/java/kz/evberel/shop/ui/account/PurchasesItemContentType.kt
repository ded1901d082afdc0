package kz.evberel.shop.ui.account

/** contentType элемента items по его индексу. */
internal class PurchasesItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
