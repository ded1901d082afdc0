/*
 * Wraps product sharing as a no-argument callback that passes the product's name and id.
 */
package kz.evberel.shop.ui.product

import android.content.Context
import kz.evberel.shop.net.ProductDetail

internal class ShareProductAction(
    private val context: Context,
    private val p: ProductDetail,
) : () -> Unit {
    override fun invoke() = shareProduct(context, p.name, p.id)
}
