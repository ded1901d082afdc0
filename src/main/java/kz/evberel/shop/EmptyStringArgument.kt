/*
 * Gives the navigation argument being declared an empty-string default.
 */
package kz.evberel.shop

import androidx.navigation.NavArgumentBuilder

object EmptyStringArgument : (NavArgumentBuilder) -> Unit {

    override fun invoke(builder: NavArgumentBuilder) {
        builder.defaultValue = ""
    }
}
