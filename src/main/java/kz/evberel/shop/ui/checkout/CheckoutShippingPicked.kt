/*
 * Created for one shipping Method; invoking it stores that method's code in shippingState,
 * replacing whatever shipping code was there before.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

import kz.evberel.shop.net.Method

private class CheckoutShippingPicked(
                            private val method: Method,
                            private val shippingState: MutableState<String>
                        ) : () -> Unit {
                            override fun invoke() {
                                shippingState.value = method.code
                            }
                        }
