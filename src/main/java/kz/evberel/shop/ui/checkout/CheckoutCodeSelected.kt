/*
 * Handles a buyer-type choice: stores the code, then resets the payment selection to a method that
 * the paymentFor map in CheckoutOptions allows for that code.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

import kz.evberel.shop.net.CheckoutOptions

private class CheckoutCodeSelected(
                    private val opt: CheckoutOptions,
                    private val buyerState: MutableState<String>,
                    private val paymentState: MutableState<String>
                ) : (String) -> Unit {
                    override fun invoke(code: String) {
                        buyerState.value = code
                        // Pick the first payment method available for the chosen buyer type
                        val method = opt.payment.firstOrNull { opt.paymentFor[it.code] == code }
                        // If no method maps to this code, payment becomes the empty string, so a
                        // choice made for another buyer type is cleared.
                        paymentState.value = method?.code ?: ""
                    }
                }
