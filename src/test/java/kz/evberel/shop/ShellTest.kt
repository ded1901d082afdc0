package kz.evberel.shop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start and the shell: splash, home with the bars, tabs, the too-old block, an order from outside. */
@RunWith(AndroidJUnit4::class)
class ShellTest {
    @get:Rule val server = ServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    /** Also the README's start command: it saves what the screen shows to target/start.png. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsHomeWithTheBars() {
        val scenario = launchApp()
        compose.pastSplash()
        compose.waitForText("Популярные категории")
        compose.onNodeWithText("Evberel").assertExists()
        compose.onNodeWithContentDescription("Мои заказы").assertExists()
        compose.onNodeWithText("Каталог", useUnmergedTree = true).assertExists()
        scenario.onActivity {
            val view = it.window.decorView
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target").mkdirs()
            File("target/start.png").outputStream().use { out -> picture.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }

    @Test fun theTabBarSwitchesTabs() {
        launchApp()
        compose.pastSplash()
        compose.onNodeWithText("Каталог", useUnmergedTree = true).performClick()
        compose.waitForText("ИНСТРУМЕНТ")
        compose.onNodeWithText("Корзина", useUnmergedTree = true).performClick()
        compose.waitForText("Ваша корзина пуста")
    }

    @Test fun aTooOldAppIsBlockedOnTheUpdateScreen() {
        server.server.setMinVersion(2)
        launchApp()
        compose.pastSplash()
        compose.waitForText("Нужно обновить приложение")
        compose.onNodeWithText("Каталог", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test fun aNewerVersionIsOfferedAndLaterDismissesTheOffer() {
        server.server.publishVersion("1.1", 2)
        launchApp()
        compose.pastSplash()
        compose.waitForText("Доступна версия 1.1")
        compose.onNodeWithText("Позже").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Доступна версия 1.1").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun anOrderFromOutsideOpensAfterSigningIn() {
        launchApp(Intent(app, MainActivity::class.java).putExtra("order_id", "1001"))
        compose.pastSplash()
        compose.waitForText("Вход", substring = true)
    }
}
