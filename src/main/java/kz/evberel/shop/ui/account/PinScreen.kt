/*
 * Draws a PIN entry screen that keeps no state of its own. The entered pin, the error text and the
 * busy flag come from the caller, and key presses go back out through callbacks. PinScreen stacks
 * an optional close icon, a centred block with the title, hint, dots and status line, the keypad
 * from Pad, and an optional "forgot" link. Pad lays out the digit rows and a bottom row whose left
 * key is either biometry or an empty slot; each key is a Key wrapping one of the content lambdas.
 * Limiting the length and checking the pin are left to whoever handles onDigit.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.data.Pin
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

/**
 * PIN entry screen with four dots, a status line and a numeric keypad.
 */
@Composable
fun PinScreen(
    title: String,
    hint: String,
    pin: String,
    error: String,
    busy: Boolean = false,
    onDigit: (Char) -> Unit,
    onErase: () -> Unit,
    onClose: (() -> Unit)? = null,
    onForgot: (() -> Unit)? = null,
    onBiometry: (() -> Unit)? = null,
) {
    // Status bar and navigation bar padding keep the content clear of the system bars. The
    // horizontal padding comes after background, so the fill still covers the full width.
    Column(
        Modifier
            .fillMaxSize()
            .background(bgAlt)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        // The top bar holds only the close icon, and passing onClose as null leaves it out.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onClose != null) {
                Icon(
                    Icons.Outlined.Close,
                    contentDescription = "Закрыть",
                    tint = ink,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { onClose() },
                )
            }
        }
        // weight(1f) gives this block all the height left by the top bar, keypad and link, and its
        // content is centred there, which pushes the keypad to the bottom.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = ink, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                hint,
                color = muted,
                fontSize = 13.sp,
                lineHeight = 17.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp),
            )
            Row(
                Modifier.padding(top = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // One dot per Pin.LENGTH position. Dot i is filled while i < pin.length, so a
                // two-character pin fills dots 0 and 1. Any non-empty error paints every dot in
                // the warning colour, whatever the length.
                for (i in 0 until Pin.LENGTH) {
                    Box(
                        Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(
                                if (error.isNotEmpty()) warn
                                else if (i < pin.length) ink else line,
                            ),
                    )
                }
            }
            // While busy, a small spinner takes the place of the error text, but the dots above
            // still follow the error.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (busy) {
                    CircularProgressIndicator(
                        color = muted,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(16.dp),
                    )
                } else {
                    Text(
                        error,
                        color = warn,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // The keys stay clickable while busy; the caller decides whether those presses count.
        Pad(onDigit, onErase, onBiometry, Modifier.padding(bottom = 8.dp))
        // This box keeps its 12 dp vertical padding even when onForgot is null, so the keypad
        // stays in the same place either way.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (onForgot != null) {
                Text(
                    "Забыли пин-код? Войти по паролю",
                    color = muted,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { onForgot() },
                )
            }
        }
    }
}

@Composable
private fun Pad(
    onDigit: (Char) -> Unit,
    onErase: () -> Unit,
    onBiometry: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Each string is one keypad row, and looping over its characters gives each key the Char it
    // passes to onDigit.
    val rows = listOf("123", "456", "789")
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        for (row in rows) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each Key's lambda captures d from its own iteration, so every key reports its
                // own digit.
                for (d in row) Key(Modifier.weight(1f), { onDigit(d) }) { Digit(d) }
            }
        }
        // The bottom row always has three equal slots. Without biometry, an empty weighted Box
        // fills the left slot, so 0 stays in the middle column under 8.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (onBiometry != null) {
                Key(Modifier.weight(1f), onBiometry, fingerprintIcon)
            } else {
                Box(Modifier.weight(1f))
            }
            Key(Modifier.weight(1f), { onDigit('0') }, zeroDigitKey)
            Key(Modifier.weight(1f), onErase, eraseIcon)
        }
    }
}

@Composable
private fun Digit(c: Char) = Text(
    c.toString(), color = ink, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
)

@Composable
private fun Key(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    // The interaction source is remembered together with indication = null, so a press shows no
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // clip with CircleShape comes before background, so the 84 by 58 dp fill gets fully rounded
    // ends.
    Box(
        modifier
            .width(84.dp)
            .size(84.dp, 58.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable(interactionSource = interactionSource, indication = null) { onClick() },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * Content for the biometry key in Pad's bottom row.
 */
internal val fingerprintIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Outlined.Fingerprint,
                    contentDescription = "Войти по отпечатку",
                    modifier = Modifier.size(24.dp),
                    tint = amber,
                )
            }

/**
 * Reuses Digit, so the zero key looks the same as the other digit keys.
 */
internal val zeroDigitKey: @Composable () -> Unit = { Digit('0') }

/**
 * The AutoMirrored icon flips in right-to-left layouts, so the erase arrow points the way text is
 * deleted.
 */
internal val eraseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.Backspace,
        contentDescription = "Стереть",
        modifier = Modifier.size(22.dp),
        tint = ink
    )
}
