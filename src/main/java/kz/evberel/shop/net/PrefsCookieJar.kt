package kz.evberel.shop.net

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kz.evberel.shop.data.dataStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.concurrent.ConcurrentHashMap

/**
 * Persists cookies in Preferences DataStore so they survive process death.
 *
 * [warmUp] loads the stored cookies into the in-memory map that
 * [loadForRequest] reads from. Writes go through to DataStore
 * asynchronously on [scope] and never block the caller.
 */
class PrefsCookieJar(private val context: Context) : CookieJar {

    private val key = stringSetPreferencesKey("cookies")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jar = ConcurrentHashMap<String, Cookie>() // keyed by cookie name, domain and path

    @Volatile private var loaded = false

    /** Rehydrate cookies from DataStore. Safe to call multiple times. */
    suspend fun warmUp() {
        if (loaded) return
        // A failed read counts as no stored cookies; loaded is still set, so the read is never
        // retried.
        val stored = runCatching {
            context.dataStore.data.first()[key]
        }.getOrNull().orEmpty()

        stored.forEach { line ->
            val url = HttpUrl.Builder().scheme("https").host("store.example").build()
            Cookie.parse(url, line)?.let { jar[jarKey(it)] = it }
        }
        loaded = true
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        jar.values.filter {
            (it.expiresAt <= 0L || it.expiresAt > System.currentTimeMillis()) && it.matches(url)
        }

    /**
     * Cookies with the same name but a different domain or path are stored separately.
     */
    private fun jarKey(cookie: Cookie): String =
        "${cookie.name};${cookie.domain};${cookie.path}"

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        cookies.forEach { jar[jarKey(it)] = it }
        // The whole jar is snapshotted when DataStore runs the edit (one edit at a time), so each
        // write holds the complete set of that moment, and a late write can't bring back older or
        // cleared cookies.
        scope.launch {
            // Write failures are swallowed, and the in-memory map stays as it is.
            runCatching {
                context.dataStore.edit { it[key] = jar.values.map { c -> c.toString() }.toSet() }
            }
        }
    }

    fun clear() {
        jar.clear()
        scope.launch {
            runCatching { context.dataStore.edit { it.remove(key) } }
        }
    }
}
