/*
 * Copies the percent of each Downloading report into the update percent flow of ShopVm.
 */
package kz.evberel.shop.vm

import kz.evberel.shop.data.Downloading

/** Проценты загрузки во время самообновления. */
internal class DownloadProgress(private val vm: ShopVm) : (Downloading) -> Unit {
    override fun invoke(it: Downloading) {
        vm._updatePercent.value = it.percent
    }
}
