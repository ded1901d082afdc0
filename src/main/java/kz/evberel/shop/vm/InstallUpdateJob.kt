/*
 * Runs one install of a found app version through Updater and passes progress to ShopVm via
 * DownloadProgress. When install returns, the busy flag is cleared whatever the outcome, and only
 * a non-empty result is published as the update message.
 */
package kz.evberel.shop.vm

import android.content.Context
import kz.evberel.shop.data.AppVersion
import kz.evberel.shop.data.Updater

internal class InstallUpdateJob(
    private val context: Context,
    private val found: AppVersion,
    private val vm: ShopVm
) {
    suspend fun run() {
        val err = Updater.install(context, found, DownloadProgress(vm))
        vm._updateBusy.value = false
        // Пустая строка — успех; иначе показываем причину отказа.
        if (err.isNotEmpty()) vm._updateSaid.value = err
    }
}
