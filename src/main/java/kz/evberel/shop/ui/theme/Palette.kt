package kz.evberel.shop.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names, as the screens import them (their own file: the JVM getters would clash in ColorKt).
val amber = Amber
val amberPress = AmberPress
val amberSoft = Color(0xFFFEF4E2)
val ink = Ink
val inkSoft = InkSoft
val muted = Muted
val bg = Bg
val bgAlt = BgAlt
val line = Line
val ok = Ok
val warn = Warn
