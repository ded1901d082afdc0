/*
 * Forwards each invoke to the onAddresses callback passed in, adding no state or logic of its own.
 */
package kz.evberel.shop.ui.checkout

private class CheckoutOpenAddressesForOther(private val onAddresses: () -> Unit) : () -> Unit {
                                            override fun invoke() {
                                                onAddresses()
                                            }
                                        }
