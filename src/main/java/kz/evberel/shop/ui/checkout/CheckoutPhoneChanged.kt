/*
 * Stores each TextFieldValue unchanged, keeping the text together with its selection and
 * composition, so the cursor position is kept as well.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class CheckoutPhoneChanged(private val phoneState: MutableState<TextFieldValue>) : (TextFieldValue) -> Unit {
                    override fun invoke(it: TextFieldValue) {
                        phoneState.value = it
                    }
                }
