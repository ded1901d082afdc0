/*
 * Lifecycle pause-or-dispose result whose handler has an empty body, so nothing runs on pause or
 * on leaving composition.
 */
package kz.evberel.shop

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class PauseOrDisposeResult(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
    }
}
