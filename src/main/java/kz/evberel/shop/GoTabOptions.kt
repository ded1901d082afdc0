/*
 * Unlike GoHomeOptions, pops back to the home route but keeps that entry, and does not duplicate
 * the top destination.
 */
package kz.evberel.shop

import androidx.navigation.NavOptionsBuilder
import kz.evberel.shop.ui.nav.Tab

internal val GoTabOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(Tab.HOME.route)
    launchSingleTop = true
}
