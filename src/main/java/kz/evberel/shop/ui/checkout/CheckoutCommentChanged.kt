/*
 * Stores each string it receives into commentState unchanged, so an empty string clears the
 * comment and nothing is trimmed.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

private class CheckoutCommentChanged(
                        private val commentState: MutableState<String>
                    ) : (String) -> Unit {
                        override fun invoke(it: String) {
                            commentState.value = it
                        }
                    }
