package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

/**
 * Same texts as in OrderScreen, but here the keep label is tinted muted instead of the default
 * colour.
 */
internal val ordersCancelButtonText: @Composable RowScope.() -> Unit = {
                        Text("Отменить заказ", color = warn)
                    }

internal val ordersKeepButtonText: @Composable RowScope.() -> Unit = {
                        Text("Оставить", color = muted)
                    }

internal val ordersCancelWarningText: @Composable () -> Unit = {
                    Text("Вернуть его потом не выйдет — придётся оформлять заново.")
                }
