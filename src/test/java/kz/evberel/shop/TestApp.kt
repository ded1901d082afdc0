package kz.evberel.shop

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.data.dataStore
import stubserver.StubServer

/** The app under test (the manifest names EvberelApp). */
val app: EvberelApp get() = ApplicationProvider.getApplicationContext()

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
