package kz.evberel.shop

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.data.dataStore
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The app under test (the manifest names EvberelApp). */
val app: EvberelApp get() = ApplicationProvider.getApplicationContext()

/** The seeded customer of the stand-in server. */
const val PHONE = "+7 (701) 123-45-67"
const val PASSWORD = "secret12"

/**
 * A fresh stand-in server, and app data cleared (the DataStore outlives a test in the sandbox):
 * the app reaches the server through Prefs.baseUrl, as a run does.
 */
fun freshServer(): StubServer {
    val server = StubServer().start()
    // The view-model factory keeps the first Application it saw in a static: without this, a later
    // test's ShopVm would talk through an earlier test's app (its cookies, its opened token).
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    runBlocking {
        app.dataStore.edit { it.clear() }
        app.prefs.setBaseUrl(server.url)
    }
    return server
}

/**
 * A fresh stand-in server for each test, before the app starts (launchApp); signedIn signs the
 * seeded customer in first.
 */
class ServerRule(private val signedIn: Boolean = false) : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = freshServer()
        if (signedIn) runBlocking { app.repo.login(PHONE, PASSWORD, "test") }
    }

    override fun after() = server.stop()
}

/** Starts MainActivity as the launcher does (with the intent's extras, if given). */
fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> =
    if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

/** Waits (up to 10 s) until a node with this text shows; unmerged, so text inside buttons counts. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

/** Lets the start splash (1100 ms, then a 350 ms fade) go by. */
fun ComposeTestRule.pastSplash() {
    mainClock.advanceTimeBy(1_600)
    waitForIdle()
}

/**
 * Runs what is left on the main looper once a test is over; put it outside the compose rule
 * (`@get:Rule(order = 0)`). Dropped with the test's looper, a post of Compose's main dispatcher
 * (one for all tests) would leave it waiting for ever, and the next test would never get idle.
 */
class MainLooperDrain : ExternalResource() {
    override fun after() = shadowOf(Looper.getMainLooper()).idle()
}
