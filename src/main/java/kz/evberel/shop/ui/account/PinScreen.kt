package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kz.evberel.shop.ui.theme.amber

/**
 * contentDescription is what accessibility services announce for this icon; size is fixed at 24.dp
 * regardless of the slot.
 */
internal val fingerprintIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Outlined.Fingerprint,
                    contentDescription = "Войти по отпечатку",
                    modifier = Modifier.size(24.dp),
                    tint = amber,
                )
            }

/**
 * Wrapped as a no-argument composable so the '0' key fits any slot typed () -> Unit.
 */
internal val zeroDigitKey: @Composable () -> Unit = { Digit('0') }
