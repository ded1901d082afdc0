package kz.evberel.shop.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/** The app's Preferences DataStore, shared by Prefs, Pin and the cookie jar. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "evberel")

/**
 * Настройки приложения: токен устройства, выбранный город, override базового URL.
 */
class Prefs(private val context: Context) {

    // Кэш открытого токена в памяти, чтобы не читать настройки на каждый запрос.
    @Volatile private var opened: String? = null

    private val tokenKey = stringPreferencesKey("device_token")
    private val cityKey = stringPreferencesKey("city")
    private val baseUrlKey = stringPreferencesKey("base_url")
    private val recentKey = stringPreferencesKey("recent")

    /** Токен устройства (из кэша или из настроек) или пустая строка, если его ещё нет. */
    suspend fun token(): String = opened ?: read(tokenKey)

    /**
     * An empty value clears the cache and removes the stored key.
     */
    suspend fun setToken(value: String) {
        // Пустое значение сбрасывает кэш.
        opened = value.ifEmpty { null }
        write(tokenKey, value)
    }

    /** Сбросить кэш открытого токена. */
    fun closeOpened() { opened = null }

    /** Подставить открытый токен в кэш памяти. */
    fun openWith(value: String) { opened = value }

    suspend fun city(): String = read(cityKey)
    suspend fun setCity(value: String) = write(cityKey, value)

    /** Пусто — override не задан. */
    suspend fun baseUrl(): String = read(baseUrlKey)
    suspend fun setBaseUrl(value: String) = write(baseUrlKey, value)

    // Недавние записи — int-ы через запятую, локально.
    suspend fun recent(): List<Int> = read(recentKey)
        .split(',').mapNotNull { it.trim().toIntOrNull() }

    suspend fun addRecent(id: Int, limit: Int = 10) {
        // This moves id to the front without duplicates and keeps at most limit entries. Adding 5
        // to [3, 5, 7] gives [5, 3, 7].
        val next = (listOf(id) + recent().filter { it != id }).take(limit)
        write(recentKey, next.joinToString(","))
    }

    /**
     * A missing key reads as an empty string.
     */
    private suspend fun read(key: Preferences.Key<String>): String =
        context.dataStore.data.first()[key].orEmpty()

    private suspend fun write(key: Preferences.Key<String>, value: String) {
        // Empty values are removed rather than stored, so reading them back also gives an empty
        // string.
        context.dataStore.edit { if (value.isEmpty()) it.remove(key) else it[key] = value }
    }
}
