package kz.evberel.shop.ui.checkout

/**
 * Same forwarding as CheckoutOpenAddressesFirst; each just calls onAddresses.
 */
private class CheckoutOpenAddressesSecond(private val onAddresses: () -> Unit) : () -> Unit {
                                            override fun invoke() {
                                                onAddresses()
                                            }
                                        }
