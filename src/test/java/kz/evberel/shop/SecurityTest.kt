/*
 * Walks the account gate's flows on screen: registration, password and one-time-code sign-in, PIN
 * creation and entry, fingerprint unlock and logout. Each test launches the app and opens Профиль;
 * some first prepare the session through app.repo and app.prefs, and some read the stored token
 * after the screens have acted. field picks text fields by position, pin taps digit keys by their
 * text, and newPin enters a PIN twice and waits until the repeat step is gone. finger answers a
 * prompt through FingerSensor, the shadow set in Config.
 */
package kz.evberel.shop

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.evberel.shop.data.Pin
import kz.evberel.shop.net.Answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubfingerprint.FingerSensor
import stubkeystore.AndroidKeyStore

/** Sign-in (password, one-time code), the PIN, the fingerprint, the manual lock and logging out. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [FingerSensor::class], qualifiers = "w360dp-h800dp")
class SecurityTest {
    @get:Rule(order = 0) val server = ServerRule()
    // Effects run on the main thread, as on a phone (the default test dispatcher resumes them on
    // whatever thread a suspension ends, and the fingerprint prompt must be opened on the main one).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun registerThenSignInWithPhoneAndPassword() {
        openAccount()
        compose.tap("Нет аккаунта? Зарегистрироваться")
        // Name, phone and password fields in that order. The three-character password must bring
        // the length message before it is replaced.
        field(0).performTextInput("Анна")
        field(1).performTextInput("7051112233")
        field(2).performTextInput("123")
        compose.tap("Зарегистрироваться")
        compose.waitForText("Пароль — не короче 6 символов.")
        field(2).performTextReplacement("secret34")
        compose.tap("Зарегистрироваться")
        // Registration goes on to PIN creation, after which the profile shows the name.
        newPin("1234")
        compose.waitForText("Анна")

        // Locked by hand, the forgotten PIN leads back to the password.
        compose.tap("Блокировка / авто‑блок")
        // The forgotten-PIN path asks for phone and password again, then for a new PIN.
        compose.tap("Забыли пин-код? Войти по паролю")
        field(0).performTextInput("7051112233")
        field(1).performTextInput("secret34")
        compose.tap("Войти")
        newPin("5678")
        compose.waitForText("Анна")
    }

    @Test fun aWrongPasswordShowsTheServersMessage() {
        openAccount()
        field(0).performTextInput(PHONE)
        field(1).performTextInput("wrong-one")
        compose.tap("Войти")
        compose.waitForText("Неверный номер телефона или пароль.")
    }

    @Test fun signInWithAOneTimeCode() {
        openAccount()
        compose.tap("По коду")
        field(0).performTextInput(PHONE)
        compose.tap("Получить код")
        compose.waitForText("Код из WhatsApp")
        // The server's codeFor gives the code it issued for the phone, so it can be typed in.
        field(1).performTextInput(server.server.codeFor(PHONE)!!)
        compose.tap("Войти")
        newPin("1234")
        compose.waitForText("Айгерим Сапарова")
    }

    @Test fun aPinIsCreatedAndUnlocksAfterTheManualLock() {
        openAccount()
        field(0).performTextInput(PHONE)
        field(1).performTextInput(PASSWORD)
        compose.tap("Войти")
        newPin("1234")
        compose.tap("Блокировка / авто‑блок")
        compose.waitForText("Введите пин-код")
        // While the cabinet is locked the stored token is empty; entering the PIN brings the
        // signed-in profile back.
        assertEquals("", runBlocking { app.prefs.token() })
        pin("1234")
        compose.waitForText("Айгерим Сапарова")
    }

    @Test fun aWrongPinShowsTheTriesLeftAndTheFifthBlocks() {
        runBlocking {
            app.repo.login(PHONE, PASSWORD, "test")
            // The PIN is set straight through Pin with the current token, skipping the creation
            // screens, so the launch opens on PIN entry.
            Pin(app).set("1234", app.prefs.token())
        }
        app.prefs.closeOpened()
        openAccount()
        compose.waitForText("Введите пин-код")
        // Each of the first four wrong PINs reports the tries left, counting 4 down to 1; the
        // fifth brings the 15-minute block.
        for (left in 4 downTo 1) {
            pin("1111")
            compose.waitForText("Неверный пин-код. Осталось попыток: $left")
        }
        pin("1111")
        compose.waitForText("Слишком много попыток. Попробуйте через 15 мин.")
        // While blocked even the right PIN is not tried.
        pin("1234")
        compose.waitForText("Слишком много попыток. Попробуйте через 15 мин.")
        compose.onNodeWithText("Айгерим Сапарова").assertDoesNotExist()
    }

    @Test fun theFingerprintTurnedOnInSettingsUnlocksTheManualLock() {
        AndroidKeyStore.install()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        runBlocking { app.repo.login(PHONE, PASSWORD, "test") }
        openAccount()
        compose.tap("Настройки")
        compose.waitForText("Вход по отпечатку")
        // The settings screen's only toggle is the fingerprint switch. Turning it on opens the
        // prompt, and after finger answers it some node reads on.
        compose.onNode(isToggleable()).performClick()
        finger()
        compose.waitUntil(10_000) { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        compose.tap("Профиль")
        compose.tap("Блокировка / авто‑блок")
        compose.waitForText("Кабинет закрыт")
        finger()
        compose.waitForText("Айгерим Сапарова")
    }

    @Test fun logOutClearsTheSession() {
        runBlocking { app.repo.login(PHONE, PASSWORD, "test") }
        val token = runBlocking { app.prefs.token() }
        openAccount()
        compose.tap("Выйти")
        compose.waitForText("Вход")
        runBlocking {
            assertEquals("", app.prefs.token())
            // The server has dropped the old token too.
            app.prefs.openWith(token)
            assertNull((app.repo.session() as Answer.Ok).data.customer)
        }
    }

    private fun openAccount() {
        launchApp()
        compose.pastSplash()
        compose.tap("Профиль")
    }


    /** The gate's n-th text field (the screen under a gate has none while signed out). */
    private fun field(n: Int): SemanticsNodeInteraction {
        // Waits until more than n editable nodes exist, since the fields can appear after the
        // screen does; index n is then in range.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > n }
        return compose.onAllNodes(hasSetTextAction())[n]
    }

    /**
     * Each digit character is tapped by its text, so exactly one node may show each digit, or
     * onNodeWithText fails.
     */
    private fun pin(digits: String) = digits.forEach { compose.onNodeWithText(it.toString()).performClick() }

    private fun newPin(digits: String) {
        compose.waitForText("Придумайте пин-код")
        pin(digits)
        compose.waitForText("Повторите пин-код")
        pin(digits)
        // The repeat title disappearing marks the PIN as accepted before the caller goes on.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Повторите пин-код").fetchSemanticsNodes().isEmpty() }
    }

    /** The sensor stand-in answers the prompt the app shows. */
    private fun finger() {
        compose.waitUntil(10_000) { FingerSensor.waiting() }
        FingerSensor.touch()
    }
}
