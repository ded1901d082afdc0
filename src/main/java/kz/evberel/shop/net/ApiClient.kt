package kz.evberel.shop.net

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kz.evberel.shop.data.Prefs
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One HTTP request per server command: `{base}api/{command}` with the query parameters; a form
 * (even an empty one) is posted form-encoded. Each request carries the device token and the app's
 * version code. The reply `{"ok": true, "data": …}` becomes Answer.Ok(data), `{"ok": false,
 * "error": ApiError}` becomes Answer.Err.
 */
class ApiClient(private val context: Context, private val prefs: Prefs) {

    /** Unknown keys are skipped: the models rely on their defaults. */
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    private val cookies = PrefsCookieJar(context)
    private val http = OkHttpClient.Builder()
        .cookieJar(cookies)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val versionCode by lazy {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }

    /** Loads the stored cookies. */
    suspend fun warmUp() = cookies.warmUp()

    /** The API base: the override from Prefs when set, else the shop's own address. */
    suspend fun base(): String = prefs.baseUrl().ifEmpty { "https://shop.example/" }

    suspend fun fetch(command: String, query: Map<String, String>, form: Map<String, String>?): Answer<JsonElement> {
        val url = "${base()}api/$command".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        val request = Request.Builder().url(url)
            .header("X-Device-Token", prefs.token())
            .header("X-App-Version", versionCode.toString())
            .apply { if (form != null) post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()) }
            .build()
        return withContext(Dispatchers.IO) {
            try {
                val body = http.newCall(request).execute().use { it.body?.string().orEmpty() }
                val reply = json.parseToJsonElement(body).jsonObject
                if (reply["ok"]?.jsonPrimitive?.boolean == true) Answer.Ok(reply["data"] ?: JsonNull)
                else json.decodeFromJsonElement(ApiError.serializer(), reply["error"] ?: JsonNull)
                    .let { Answer.Err(it.code, it.message, it.fields) }
            } catch (e: IOException) {
                Answer.Err(ErrCode.OFFLINE, "Нет связи с магазином. Проверьте интернет.")
            } catch (e: Exception) {
                Answer.Err("bad_response", "Непонятный ответ сервера")
            }
        }
    }

    /** Forgets the cookies and the opened token. */
    fun forget() {
        cookies.clear()
        prefs.closeOpened()
    }
}

/** An image path from the server as a full address; absolute addresses stay as they are. */
fun fullUrl(path: String, base: String): String = when {
    path.isEmpty() || path.startsWith("http://") || path.startsWith("https://") -> path
    else -> base + path.removePrefix("/")
}
