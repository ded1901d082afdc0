/*
 * Runs the account screens end to end under Robolectric on a 360×800dp screen, against a
 * ServerRule started signed in. Each test launches the app, passes the splash, opens the Профиль
 * tab and taps through a path of labels. It then types into fields by their position and waits for
 * texts to appear or vanish. Results are checked on screen, and for the password and QR sign-in
 * also through app.repo or the stub server.
 */
package kz.evberel.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.client.android.Intents
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.evberel.shop.net.Answer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The account screens, signed in as the seeded customer: profile, password, city, addresses, QR sign-in, settings (D8–D12, D14, D15). */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class AccountTest {
    /**
     * Order 0 makes this the outer rule, so the server is set up before the Compose rule and torn
     * down after it.
     */
    @get:Rule(order = 0) val server = ServerRule(signedIn = true)
    /**
     * The empty rule launches no activity itself, so each test starts the app through launchApp.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())


    /** Types into the screen's n-th text field. */
    private fun type(n: Int, text: String) {
        // Waits up to 10 seconds until more than n fields exist, so n is 0-based: type(2, …) needs
        // at least three fields.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > n }
        // Replacement overwrites the whole field instead of appending to it.
        compose.onAllNodes(hasSetTextAction())[n].performTextReplacement(text)
    }

    /**
     * Waits until no node, merged or not, shows exactly this text. It fails by timeout after 10
     * seconds.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /** Starts the app on the account tab, then taps through [path]. */
    private fun open(vararg path: String) = launchApp().also {
        compose.pastSplash()
        compose.tap("Профиль")
        path.forEach { compose.tap(it) }
    }

    @Test fun editedProfileNameShowsOnTheAccountScreen() {
        // Waiting for «Мои данные» to vanish shows the edit screen has closed before the new name
        // is looked for.
        open("редактировать профиль")
        type(0, "Анна Смирнова")
        compose.tap("Сохранить")
        gone("Мои данные")
        compose.waitForText("Анна Смирнова")
    }

    @Test fun wrongCurrentPasswordIsMarkedAndTheNewPasswordSignsIn() {
        open("Настройки", "Пароль")
        type(0, "wrong123"); type(1, "newpass1"); type(2, "newpass1")
        compose.tap("Сменить пароль")
        compose.waitForText("Неверный текущий пароль.")
        // Only the current-password field is retyped; fields 1 and 2 still hold newpass1 from the
        // first attempt.
        type(0, PASSWORD)
        compose.tap("Сменить пароль")
        compose.waitForText("Пароль изменён")
        // Signing in through the repository, outside the UI, proves the server now accepts the new
        // password.
        assertTrue(runBlocking { app.repo.login(PHONE, "newpass1", "test") } is Answer.Ok)
    }

    @Test fun chosenCityShowsInSettings() {
        open("Настройки", "Город", "Астана")
        // Waits until the screen showing «можно забрать» has closed before looking for the chosen
        // city.
        gone("можно забрать")
        compose.waitForText("Астана")
    }

    @Test fun addressIsAddedEditedAndDeleted() {
        open("Настройки", "Адреса доставки", "Добавить новый адрес")
        // The fields are filled in order, and the saved address is then listed as city and street
        // joined by a comma.
        type(0, "Дом"); type(1, "Алматы"); type(2, "ул. Абая 1")
        compose.tap("Сохранить")
        compose.waitForText("Основной")
        compose.tap("Алматы, ул. Абая 1")
        // Only the third field changes, so the row becomes «Алматы, ул. Абая 2», which is tapped
        // again to reach the delete control.
        type(2, "ул. Абая 2")
        compose.tap("Сохранить")
        compose.tap("Алматы, ул. Абая 2")
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.waitForText("Сохранённых адресов пока нет")
    }

    @Test fun scannedWebsiteSignInIsApproved() {
        // The stub server opens a sign-in request with a browser label and an IP and returns its
        // token. Granting the camera lets the scanner be started.
        val token = server.server.qrRequest("Firefox, Windows", "10.0.0.7")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scenario = open("Настройки", "Вход на сайте по QR-коду", "Открыть камеру")
        // The camera is a device: the scanner activity's result carries what it read.
        scenario.onActivity {
            // Robolectric records the started scanner activity. The test answers it with RESULT_OK
            // and a URL carrying the token.
            val scan = shadowOf(it).nextStartedActivityForResult.intent
            shadowOf(it).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "https://shop.example/qr?token=$token"))
        }
        // Seeing the browser label from the stub request shows the scanned token reached the
        // confirmation screen.
        compose.waitForText("Firefox, Windows")
        compose.tap("Да, это я")
        compose.tap("Хорошо")
        assertTrue(server.server.qrApproved(token))
    }

    @Test fun notificationsAndSupportOpen() {
        open("Уведомления")
        compose.waitForText("Уведомлений пока нет")
        // «Назад» is the content description of the top bar's back icon.
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.tap("Настройки"); compose.tap("Поддержка"); compose.tap("Онлайн-чат")
        compose.waitForText("Онлайн-чат скоро появится")
    }
}
