/*
 * Checks the shell from launch: home with its bars, tab switching, the version gates and an order
 * id passed in the launch intent. Each test launches through launchApp and waits past the splash.
 * Server state such as setMinVersion or publishVersion is set before the launch, so the app's
 * first look already sees it.
 */
package kz.evberel.shop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.net.Answer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start and the shell: splash, home with the bars, tabs, the too-old block, an order from outside. */
@RunWith(AndroidJUnit4::class)
class ShellTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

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
            // The decor view is drawn into an ARGB bitmap of its own size; the NATIVE graphics
            // mode set on this test gives that drawing real pixels.
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            // The folder is made first, since opening the file's stream fails if target does not
            // exist; PNG ignores the quality of 100.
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
        // With the tab bar absent, nothing behind the update screen can be reached.
        compose.onNodeWithText("Каталог", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test fun aNewerVersionIsOfferedAndLaterDismissesTheOffer() {
        server.server.publishVersion("1.1", 2)
        launchApp()
        compose.pastSplash()
        compose.waitForText("Доступна версия 1.1")
        compose.onNodeWithText("Позже").performClick()
        // Waits, with the default timeout, until no node shows the offer's text.
        compose.waitUntil { compose.onAllNodesWithText("Доступна версия 1.1").fetchSemanticsNodes().isEmpty() }
    }

    @Test @Config(qualifiers = "w360dp-h800dp")
    fun anOrderFromOutsideOpensAfterSigningIn() {
        // The order is placed while signed in and then logged out, so the launch with its id opens
        // on sign-in.
        val id = runBlocking {
            app.repo.login(PHONE, PASSWORD, "test")
            app.repo.cartAdd(104, 1)
            val placed = app.repo.placeOrder(mapOf("firstname" to "Айгерим", "telephone" to PHONE, "buyer" to "person",
                "shipping_method" to "pickup.1", "payment_method" to "cash")) as Answer.Ok
            app.repo.logout()
            placed.data.orderId
        }
        // The id travels as a string extra named order_id, the form the push's notification intent
        // uses too.
        launchApp(Intent(app, MainActivity::class.java).putExtra("order_id", id.toString()))
        compose.pastSplash()
        // Both sign-in fields, phone then password, must be present before typing.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(PHONE)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(PASSWORD)
        compose.onNodeWithText("Войти").performClick()
        // A PIN is created after signing in; only then does the app go on to the order from the
        // intent.
        for (title in listOf("Придумайте пин-код", "Повторите пин-код")) {
            compose.waitForText(title)
            "1234".forEach { compose.onNodeWithText(it.toString()).performClick() }
        }
        compose.waitForText("Заказ №$id")
    }
}
