/*
 * Maps a grid index to the content type of items[index], including null.
 */
package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Product

class ItemTypeAt(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>,
) : (Int) -> Any? {
override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
