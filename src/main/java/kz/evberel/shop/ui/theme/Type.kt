package kz.evberel.shop.ui.theme

import androidx.compose.material3.Typography

/** Material 3's type scale on the system font. */
val EvberelTypography = Typography()
