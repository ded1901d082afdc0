/*
 * Stores each string it receives into companyState unchanged, with no trimming or validation.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutCompanyChanged(private val companyState: MutableState<String>) : (String) -> Unit {
                        override fun invoke(it: String) {
                            companyState.value = it
                        }
                    }
