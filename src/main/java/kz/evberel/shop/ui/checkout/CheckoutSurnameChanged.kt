/*
 * Stores each string it receives into surnameState unchanged, with no trimming or validation.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutSurnameChanged(private val surnameState: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        surnameState.value = it
                    }
                }
