/*
 * Cleans raw input on each change before storing it in binState.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutBinChanged(private val binState: MutableState<String>) : (String) -> Unit {
                        /**
                         * For example, "12-34 56" is stored as "123456", and a 15-digit paste
                         * keeps only its first 12 digits.
                         */
                        override fun invoke(it: String) {
                            // Digits only, at most 12 of them
                            binState.value = it.filter { c -> c.isDigit() }.take(12)
                        }
                    }
