/*
 * Lays out a top-aligned column describing an app version. It shows the changelog when it is
 * non-empty, then a warning message from the said state when work is not busy, and, while busy, a
 * progress bar followed by a percentage line. The three state objects are read through readSaid,
 * isBusy and readPercent, while the version itself is fixed when the instance is built.
 */
package kz.evberel.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kz.evberel.shop.data.AppVersion
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

internal class VersionContent(
    private val version: AppVersion,
    private val percentState: State<Int>,
    private val saidState: State<String>,
    private val busyState: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (version.changelog.isNotEmpty()) Text(version.changelog, style = MaterialTheme.typography.bodyMedium)
            // The said text is hidden while busy, so the warning message and the progress bar
            // never show at the same time.
            if (readSaid(saidState).isNotEmpty() && !isBusy(busyState)) Text(readSaid(saidState), modifier = Modifier.padding(top = 12.dp), color = warn, style = MaterialTheme.typography.bodySmall)
            if (isBusy(busyState)) {
                // The progress lambda is kept per percent state so the bar reads the current value on each frame
                val progress = remember(percentState) { { readPercent(percentState) / 100f } }
                // The bar divides the percent by 100 to get a 0..1 fraction, so 45 gives 0.45,
                // while the text below shows the raw value as 45%.
                LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth().padding(top = 14.dp))
                Text("Скачиваем… ${readPercent(percentState)}%", modifier = Modifier.padding(top = 6.dp), color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
