package kz.evberel.shop

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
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
    runBlocking {
        app.dataStore.edit { it.clear() }
        app.prefs.setBaseUrl(server.url)
    }
    return server
}

/**
 * A fresh stand-in server for each test, before the app starts (launchApp); signedIn signs the
 * seeded customer in first. It stands outside the compose rule (`@get:Rule(order = 0)`), so its after() comes last.
 */
class ServerRule(private val signedIn: Boolean = false) : ExternalResource() {
    lateinit var server: StubServer
    private var applier: ObserverHandle? = null

    override fun before() {
        server = freshServer()
        // Compose applies state written outside a composition through a process-wide helper that
        // dies with the first test's main looper; without one, such a write keeps Compose busy.
        applier = Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
        if (signedIn) runBlocking { app.repo.login(PHONE, PASSWORD, "test") }
    }

    override fun after() {
        launched.forEach { it.close() }
        launched.clear()
        // What Compose's main dispatcher (one for all tests) posted runs now: dropped with this
        // test's looper, it would leave that dispatcher waiting for ever and the next test busy.
        shadowOf(Looper.getMainLooper()).idle()
        applier?.dispose()
        server.stop()
    }
}

/** The activities a test started: closed after it, or they keep the next test's Compose busy. */
private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/**
 * Starts MainActivity as the launcher does (with the intent's extras, if given). The view-model
 * factory keeps the first test's Application in a static; it is dropped so ShopVm gets this test's.
 */
fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    return (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
        .also { launched += it }
}

/** Waits (up to 10 s) until a node with this text shows; unmerged, so text inside buttons counts. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

/** Taps the first node that shows this text, once it shows. */
fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
}

/** Lets the start splash (1100 ms, then a 350 ms fade) go by. */
fun ComposeTestRule.pastSplash() {
    mainClock.advanceTimeBy(1_600)
    waitForIdle()
}
