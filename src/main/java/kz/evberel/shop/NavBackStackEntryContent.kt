package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** The body of a navigation destination, drawn for its back stack entry. */
interface NavBackStackEntryContent {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry)
}
