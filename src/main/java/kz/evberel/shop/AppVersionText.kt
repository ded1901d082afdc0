package kz.evberel.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kz.evberel.shop.data.AppVersion

/** Строка «Обновление X» с номером новой версии. */
@Composable
fun AppVersionText(fresh: AppVersion) {
    // Shows the version field exactly as given, after a fixed prefix.
    Text("Обновление ${fresh.version}")
}
