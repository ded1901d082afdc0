/*
 * Holds fixed Compose content lambdas in one singleton object, so each is created once and the
 * same instance can be reused rather than rebuilt. The RowScope lambdas draw short Russian text
 * labels, the AnimatedContentScope ones draw a whole screen for a navigation back-stack entry, and
 * the rest show a message or the splash screen.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kz.evberel.shop.ui.account.AddressesScreen
import kz.evberel.shop.ui.account.NotificationsScreen
import kz.evberel.shop.ui.common.SplashScreen

internal object ComposableSingletonsMainActivity {
  internal val updateNowLabel: @Composable RowScope.() -> Unit = {
    Text("Обновить сейчас")
  }
  /**
   * The NavBackStackEntry argument is not read, because AddressesScreen is called with no
   * parameters.
   */
  internal val addressesContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AddressesScreen()
  }
  internal val notificationsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotificationsScreen()
  }
  internal val updateLabel: @Composable RowScope.() -> Unit = {
    Text("Обновить")
  }
  internal val laterLabel: @Composable RowScope.() -> Unit = {
    Text("Позже")
  }
  internal val myOrdersLabel: @Composable RowScope.() -> Unit = {
    Text("Мои заказы")
  }
  internal val goHomeLabel: @Composable RowScope.() -> Unit = {
    Text("На главную")
  }
  internal val orderReceivedText: @Composable () -> Unit = {
    Text("Мы получили заказ. Ожидайте — с вами свяжется менеджер и подтвердит его.")
  }
  internal val splashContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    SplashScreen()
  }
}
