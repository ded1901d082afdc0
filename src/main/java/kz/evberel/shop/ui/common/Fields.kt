/*
 * Draws the labelled input controls used by forms. LabeledBox supplies the caption and the rounded
 * border, and LabeledField puts a BasicTextField inside it, with a placeholder and an optional
 * show/hide eye for passwords. ChoiceRow and Segments keep no state of their own. They draw the
 * selected value the caller passes and report taps through callbacks, so the caller owns the
 * choice and must recompose with the new value for the highlight to move. The only local state is
 * LabeledField's eye toggle.
 */
package kz.evberel.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

// Поля ввода и выбор вариантов.

/** Подпись и рамка поля; error красит рамку. */
@Composable
fun LabeledBox(label: String, modifier: Modifier = Modifier, error: Boolean = false, content: @Composable () -> Unit) {
    // The caller's modifier goes on the Column, so any width or padding it sets covers both the
    // caption and the box.
    Column(modifier) {
        Text(label, color = muted, fontSize = 12.sp, modifier = Modifier.padding(bottom = 4.dp))
        // The 46dp minimum keeps an empty box as tall as a filled one. The border is drawn after
        // the clip so it follows the 12dp corners, and error switches its colour from line to
        // warn.
        Box(
            Modifier.fillMaxWidth().heightIn(min = 46.dp)
                .clip(RoundedCornerShape(12.dp)).background(bg)
                .border(1.dp, if (error) warn else line, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) { content() }
    }
}

/** Текстовое поле с подписью; secret — пароль, скрытый, пока его не покажут глазком. */
@Composable
fun LabeledField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    error: Boolean = false,
    secret: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // Starts false, so a secret field always opens masked. It is remembered per field, so it
    // survives recomposition but resets when the field leaves the composition.
    var shown by remember { mutableStateOf(false) }
    LabeledBox(label, modifier, error) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Taking weight 1f gives the text area the width left after the eye icon, and the
            // field and placeholder share this Box so they overlap.
            Box(Modifier.weight(1f)) {
                // The field is controlled: it shows only the value passed in, so typing appears
                // only if onChange writes it back. The password transformation masks the display
                // only, and onChange still receives the real text.
                BasicTextField(
                    value = value, onValueChange = onChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = ink, fontSize = 15.sp),
                    keyboardOptions = keyboardOptions,
                    visualTransformation = if (secret && !shown) PasswordVisualTransformation() else VisualTransformation.None,
                    cursorBrush = SolidColor(amber),
                )
                // Drawn after the field, so it sits on top of it. It shows only while value is
                // empty and disappears with the first character. An empty placeholder draws
                // nothing.
                if (value.isEmpty() && placeholder.isNotEmpty()) Text(placeholder, color = muted, fontSize = 15.sp)
            }
            // A tap flips shown, which switches the transformation to None and the icon and its
            // description to the hide form, and back again.
            if (secret) {
                Icon(
                    if (shown) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    if (shown) "Скрыть" else "Показать",
                    Modifier.padding(start = 8.dp).size(20.dp).clickable { shown = !shown },
                    tint = muted,
                )
            }
        }
    }
}

/** Вариант выбора с кружком отметки и пояснением. */
@Composable
fun ChoiceRow(title: String, hint: String, selected: Boolean, onClick: () -> Unit) {
    // Padding placed before the clip and border is outer spacing, 8dp above each row. A selected
    // row gets a thicker 1.5dp amber border, and the click sits inside the clip so its ripple
    // keeps the rounded shape.
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(12.dp))
            .border(if (selected) 1.5.dp else 1.dp, if (selected) amber else line, RoundedCornerShape(12.dp))
            .clickable { onClick() }.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio mark is an 18dp circle with a 2dp ring, padded by 4dp on each side, so the
        // inner dot is 18 − 2×4 = 10dp. It is filled amber when selected and bg otherwise.
        Box(
            Modifier.size(18.dp).clip(CircleShape).border(2.dp, if (selected) amber else line, CircleShape)
                .padding(4.dp).clip(CircleShape).background(if (selected) amber else bg),
        )
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, color = ink, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
            // An empty hint leaves the row with the title only.
            if (hint.isNotEmpty()) Text(hint, color = muted, fontSize = 12.sp)
        }
    }
}

/** Переключатель из нескольких сегментов: пары (код, подпись). */
@Composable
fun Segments(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // The 3dp padding and 3dp gaps on bgAlt leave a visible track around and between the segments.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bgAlt).padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Each segment takes weight 1f, so all get equal width. The match is made on code, not
        // label. If selected equals no code, no segment is highlighted, and if two pairs share a
        // code, both are.
        options.forEach { (code, label) ->
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                    .background(if (code == selected) bg else bgAlt)
                    .clickable { onSelect(code) }.padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The text's colour and weight follow the same code test as the background.
                Text(label, color = if (code == selected) ink else muted, fontSize = 13.sp,
                    fontWeight = if (code == selected) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}
