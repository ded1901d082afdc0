/*
 * Shows the cancel status note as centred, warning-coloured text across the full width. It reads
 * the shared note state that OnCancelFailed fills with failure text.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.warn

/** Cancel status note. */
@Composable
internal fun LazyItemScope.OrderNoteItem(note: MutableState<String>) {
    // Reading note.value here recomposes the item whenever the message changes. The top padding
    // applies even when the note is empty.
    Text(
        note.value,
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        fontSize = 12.sp, color = warn, textAlign = TextAlign.Center,
        lineHeight = 16.sp,
    )
}
