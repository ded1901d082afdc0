/*
 * Masks phone input into the +7 (XXX) XXX-XX-XX shape. formatPhone normalises raw text to at most
 * ten local digits. phoneMaskValue reformats each edit and moves the caret by counting the local
 * digits before it through localBefore and afterLocal. PhoneField runs every change through that
 * mask, passing the field's current value as the previous state.
 */
package kz.evberel.shop.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted

private const val LOCAL = 10

/**
 * A leading 8 or 7 is dropped only when more than ten digits remain, so "87011234567" becomes "+7
 * (701) 123-45-67". Plain "+7" stays "+7", while input with no digits gives an empty string.
 */
fun formatPhone(raw: String): String {
    var digits = if (raw.startsWith("+7")) raw.substring(2).filter { it.isDigit() }
            else raw.filter { it.isDigit() }
    if (digits.length > LOCAL && (digits[0] == '8' || digits[0] == '7')) digits = digits.substring(1)
    val local = digits.take(LOCAL)
    if (local.isEmpty() && !raw.startsWith("+7")) return ""
    return buildString {
        append("+7")
        if (local.isNotEmpty()) { append(" ("); append(local.take(3)) }
        if (local.length >= 3) append(")")
        if (local.length > 3) { append(" "); append(local.substring(3, minOf(6, local.length))) }
        if (local.length > 6) { append("-"); append(local.substring(6, minOf(8, local.length))) }
        if (local.length > 8) { append("-"); append(local.substring(8, minOf(10, local.length))) }
    }
}

fun phoneStart(): TextFieldValue = TextFieldValue("+7", TextRange(2))

fun phoneValue(raw: String): TextFieldValue {
    val f = formatPhone(raw)
    return if (f.isEmpty()) TextFieldValue("") else TextFieldValue(f, TextRange(f.length))
}

private fun localDigits(text: String): Int =
    (if (text.startsWith("+7")) text.substring(2) else text).count { it.isDigit() }

/**
 * Counts the local digits before the caret. Without a +7 prefix it subtracts one when formatPhone
 * will strip a leading 8 or 7 from more than ten digits.
 */
private fun localBefore(text: String, at: Int): Int {
    val start = if (text.startsWith("+7")) 2 else 0
    val end = at.coerceIn(start, text.length)
    val local = if (end <= start) 0 else text.substring(start, end).count { it.isDigit() }
    if (start == 0) {
        val total = text.count { it.isDigit() }
        val first = text.firstOrNull { it.isDigit() }
        return if (total > LOCAL && (first == '8' || first == '7')) (local - 1).coerceAtLeast(0) else local
    }
    return local
}

/**
 * Returns the index just past the count-th local digit. A count of zero gives the position after
 * the prefix, and the text end is returned if there are fewer digits.
 */
private fun afterLocal(text: String, count: Int): Int {
    if (text.isEmpty()) return 0
    val start = if (text.startsWith("+7")) 2 else 0
    if (count <= 0) return start
    var seen = 0
    for (i in start until text.length) {
        if (text[i].isDigit()) { seen++; if (seen == count) return i + 1 }
    }
    return text.length
}

/** Keeps the caret on the same logical digit as the raw input is reformatted,
 *  refuses digits past 10, and keeps the selection when the input is already formatted. */
fun phoneMaskValue(prev: TextFieldValue, next: TextFieldValue): TextFieldValue {
    val digitAdded = next.text.count { it.isDigit() } > prev.text.count { it.isDigit() }
    // Once ten local digits exist, any edit that adds a digit is rejected by returning the
    // previous value unchanged.
    if (localDigits(prev.text) >= LOCAL && digitAdded) return prev
    val formatted = formatPhone(next.text)
    // Text that is already formatted keeps its own selection, so selecting or moving the caret is
    // not disturbed.
    if (formatted == next.text) return TextFieldValue(formatted, next.selection)
    val pos = localBefore(next.text, next.selection.start)
    return TextFieldValue(formatted, TextRange(afterLocal(formatted, pos)))
}

@Composable
fun PhoneField(
    label: String,
    value: TextFieldValue,
    onChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    error: Boolean = false,
) {
    LabeledBox(label, modifier, error) {
        // Keyed on value so that the lambda's prev is the value currently shown, not a stale one.
        val onMaskedChange = remember(onChange, value) {
            { next: TextFieldValue -> onChange(phoneMaskValue(prev = value, next = next)) }
        }
        BasicTextField(
            value = value, onValueChange = onMaskedChange,
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            textStyle = TextStyle(color = ink, fontSize = 15.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            cursorBrush = SolidColor(amber),
        )
        // The placeholder overlays the field only while its text is empty.
        if (value.text.isEmpty() && placeholder.isNotEmpty())
            Text(placeholder, color = muted, fontSize = 15.sp)
    }
}
