/*
 * Renders a full-width "buy again" button that passes the given list of int–string pairs to the
 * caller's callback on each click.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kz.evberel.shop.ui.common.ActionButton

/** Button that hands the order's items back to [onBuyAgain]. */
@Composable
internal fun LazyItemScope.BuyAgainItem(
    onBuyAgain: (List<Pair<Int, String>>) -> Unit,
    again: List<Pair<Int, String>>,
) {
    // The click forwards again unchanged, and the button keeps no state of its own.
    ActionButton("Купить снова", Modifier.fillMaxWidth()) { onBuyAgain(again) }
}
