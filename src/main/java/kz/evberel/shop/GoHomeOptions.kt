/*
 * Navigation options that pop up to and including the home route, without duplicating the top
 * destination.
 */
package kz.evberel.shop

import androidx.navigation.NavOptionsBuilder
import kz.evberel.shop.ui.nav.Tab

internal val GoHomeOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(Tab.HOME.route, PopUpToInclusive)
    launchSingleTop = true
}
