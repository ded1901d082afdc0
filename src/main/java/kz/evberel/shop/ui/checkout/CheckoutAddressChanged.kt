/*
 * Stores each string it receives into addressState unchanged, with no trimming or filtering, so
 * the state mirrors the last input.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutAddressChanged(private val addressState: MutableState<String>) : (String) -> Unit {
                                            override fun invoke(it: String) {
                                                addressState.value = it
                                            }
                                        }
