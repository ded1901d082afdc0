/*
 * Returns product.id as the key, so equal ids give equal keys.
 */
package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Product

internal object ProductIdKey : (Product) -> Any {
override fun invoke(product: Product): Any {
        return product.id
    }
}
