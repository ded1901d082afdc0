package kz.evberel.shop

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/** Целочисленный аргумент маршрута. */
internal val IntArgument: NavArgumentBuilder.() -> Unit = { type = NavType.IntType }
