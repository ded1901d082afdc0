/*
 * Supplies a () -> Unit whose invoke has no effect.
 */
package kz.evberel.shop.ui.checkout

private class CheckoutNoOpAction : () -> Unit {
                        override fun invoke() {}
                    }
