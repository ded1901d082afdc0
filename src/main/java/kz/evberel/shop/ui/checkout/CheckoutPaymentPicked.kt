/*
 * Created for one Method; invoking it stores that method's code in paymentState, replacing
 * whatever payment code was there before.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

import kz.evberel.shop.net.Method

private class CheckoutPaymentPicked(
                            private val method: Method,
                            private val paymentState: MutableState<String>
                        ) : () -> Unit {
                            override fun invoke() {
                                paymentState.value = method.code
                            }
                        }
