/*
 * Callback that tells the user, through onNote, that promo codes are applied at checkout.
 */
package kz.evberel.shop.ui.cart

private class CartPromoNoteAction(
    private val onNote: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNote("Промокод можно применить при оформлении заказа")
    }
}
