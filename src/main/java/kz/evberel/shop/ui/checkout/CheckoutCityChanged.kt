/*
 * Stores each string it receives into cityState unchanged, so an empty string clears the city and
 * nothing is trimmed.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutCityChanged(private val cityState: MutableState<String>) : (String) -> Unit {
                                            override fun invoke(it: String) {
                                                cityState.value = it
                                            }
                                        }
