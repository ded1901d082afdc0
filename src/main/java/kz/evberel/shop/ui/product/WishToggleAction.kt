package kz.evberel.shop.ui.product

import kz.evberel.shop.net.ProductDetail
import kz.evberel.shop.vm.ShopVm

/**
 * Adapts the wishlist toggle for one product into a plain callback and hands onLogin to the view
 * model.
 */
internal class WishToggleAction(
    private val shop: ShopVm,
    private val p: ProductDetail,
    private val onLogin: () -> Unit,
) : () -> Unit {
    override fun invoke() = shop.toggleWish(p.id, onLogin)
}
