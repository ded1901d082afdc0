/*
 * Turns a per-product key function into an index lookup over items.
 */
package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Product

class ItemKeyAt(
    private val key: (Product) -> Any,
    private val items: List<Product>,
) : (Int) -> Any {
override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
