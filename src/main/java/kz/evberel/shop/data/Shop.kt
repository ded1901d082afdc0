/*
 * Makes the application's Repo reachable from Compose, through a composition local, and from any
 * Context, through the application object.
 */
package kz.evberel.shop.data

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import kz.evberel.shop.EvberelApp

/**
 * If no Repo has been provided higher in the tree, reading this fails immediately with an error
 * instead of falling back to a default.
 */
val LocalRepo: ProvidableCompositionLocal<Repo> = staticCompositionLocalOf<Repo> { error("Repo не подан в дерево") }

/**
 * This throws ClassCastException unless the application is EvberelApp.
 */
fun Context.repo(): Repo = (applicationContext as EvberelApp).repo
