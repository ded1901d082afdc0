/*
 * Click handler that passes its stored value to onPick and then closes the menu by clearing
 * expanded.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

class PickBoxItemClick(private val onPick: (Int) -> Unit, private val `value`: Int, private val expanded: MutableState<Boolean>) : (() -> Unit) {
  override fun invoke() {
    onPick(`value`); expanded.value = false
  }
}
