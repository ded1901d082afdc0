package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

/** Cancel-failure callback: shows the failure message in the note. */
internal class OnCancelFailed(private val note: MutableState<String>) : (String) -> Unit {
    /**
     * Overwrites any earlier note, so only the latest failure remains.
     */
    override fun invoke(fail: String) { note.value = fail }
}
