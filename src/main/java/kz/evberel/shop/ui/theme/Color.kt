/*
 * Holds the app's fixed colour palette as fully opaque ARGB constants, and Theme.kt maps some of
 * them onto Material colour roles.
 */
package kz.evberel.shop.ui.theme

import androidx.compose.ui.graphics.Color

val Amber = Color(0xFFF5A623)
val AmberPress = Color(0xFFD08D1D)
val Ink = Color(0xFF1A1A1A)
val InkSoft = Color(0xFF3D3D3D)
val Muted = Color(0xFF6B6B6B)
val Bg = Color(0xFFFFFFFF)
val BgAlt = Color(0xFFF2F3F5)
val Line = Color(0xFFE8EAED)
val Ok = Color(0xFF1B9E4B)
val Warn = Color(0xFFD93025)
val Dark = Color(0xFF4A3A1F)
val Warm = Color(0xFFFDE9C4)

