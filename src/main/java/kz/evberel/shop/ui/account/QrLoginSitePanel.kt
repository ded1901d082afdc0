/*
 * Shows qrLoginHintText as the content of a titled Panel.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kz.evberel.shop.ui.common.Panel

/**
 * The LazyItemScope receiver makes this usable only as a lazy-list item.
 */
internal val qrLoginSitePanel: @Composable LazyItemScope.() -> Unit = {
    Panel(
        "Вход на сайте",
        content = qrLoginHintText
    )
}
