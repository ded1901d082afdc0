/*
 * Configures a navigation argument as an integer when applied to its builder.
 */
package kz.evberel.shop

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object IntArgType : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.IntType
    }
}
