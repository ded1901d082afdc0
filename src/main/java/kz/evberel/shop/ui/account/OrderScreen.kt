package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import kz.evberel.shop.ui.theme.warn

/**
 * RowScope receivers let these labels be passed straight in as button content; the cancel label is
 * tinted warn.
 */
internal val orderCancelButtonText: @Composable RowScope.() -> Unit = {
                        Text("Отменить заказ", color = warn)
                    }

internal val orderKeepButtonText: @Composable RowScope.() -> Unit = {
                        Text("Оставить")
                    }

internal val orderCancelWarningText: @Composable () -> Unit = {
                    Text("Вернуть его потом не выйдет — придётся оформлять заново.")
                }
