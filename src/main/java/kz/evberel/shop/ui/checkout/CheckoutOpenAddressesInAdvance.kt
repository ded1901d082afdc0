package kz.evberel.shop.ui.checkout

/**
 * Same forwarding as CheckoutOpenAddressesForOther; each just calls onAddresses.
 */
private class CheckoutOpenAddressesInAdvance(private val onAddresses: () -> Unit) : () -> Unit {
                                            override fun invoke() {
                                                onAddresses()
                                            }
                                        }
