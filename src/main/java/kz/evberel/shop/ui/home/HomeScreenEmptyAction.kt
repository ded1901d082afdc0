/*
 * A callable object whose invoke takes no arguments and does nothing.
 */
package kz.evberel.shop.ui.home

internal object HomeScreenEmptyAction {
    operator fun invoke() {}
}
