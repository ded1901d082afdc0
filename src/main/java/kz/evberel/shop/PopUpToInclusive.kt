/*
 * Builder block that makes a popUpTo call also remove the target destination itself.
 */
package kz.evberel.shop

import androidx.navigation.PopUpToBuilder

internal val PopUpToInclusive: PopUpToBuilder.() -> Unit = { inclusive = true }
