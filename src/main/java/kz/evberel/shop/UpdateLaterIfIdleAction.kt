package kz.evberel.shop

import androidx.compose.runtime.State
import kz.evberel.shop.vm.ShopVm

/** Откладывает обновление, только если сейчас ничего не выполняется. */
class UpdateLaterIfIdleAction(
    private val shop: ShopVm,
    private val busyState: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // While busy, the tap is dropped, not queued.
        if (!busyState.value) shop.updateLater()
    }
}
