/*
 * Stores each string it receives into nameState unchanged, with no trimming or validation.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutNameChanged(private val nameState: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        nameState.value = it
                    }
                }
