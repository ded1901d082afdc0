package kz.evberel.shop.ui.account

/** contentType по умолчанию — null для любого элемента. */
internal object PurchasesItemsDefaultContentType : (Any?) -> Nothing? { override fun invoke(none: Any?): Nothing? = null }
