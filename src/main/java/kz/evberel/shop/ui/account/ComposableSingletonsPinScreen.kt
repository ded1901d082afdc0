package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.evberel.shop.ui.theme.ink

internal object ComposableSingletonsPinScreen {
    val lambda1: @Composable () -> Unit = pinScreenLambda1

    val lambda2: @Composable () -> Unit = pinScreenLambda2

    /**
     * AutoMirrored flips the icon in right-to-left layouts, and contentDescription is what screen
     * readers announce, so keep both if the icon changes.
     */
    val lambda3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Backspace,
            contentDescription = "Стереть",
            modifier = Modifier.size(22.dp),
            tint = ink
        )
    }
}
