// Part of the stand-in for the shop's server, used only by runs and tests: HTTP, the reply envelope, images, app update and the own calls.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonElement

/**
 * The shop's server as the app talks to it, over in-memory state seeded from [seedPath]
 * (a file). Listens on 127.0.0.1 only.
 */
class StubServer(seedPath: String = "stubs/server/seed.json") {
    private val shop = Shop(loadSeed(seedPath), loadPlaceholder(seedPath))
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    /** command → how late its next request is answered, and the latch that request opens. */
    private val slow = mutableMapOf<String, Pair<Long, CountDownLatch>>()

    /** "http://127.0.0.1:PORT/" once started. */
    val url: String get() = "http://127.0.0.1:${http?.address?.port ?: error("not started")}/"

    fun start(port: Int = 0): StubServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        pool = Executors.newFixedThreadPool(4).also { server.executor = it }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0); http = null
        pool?.shutdownNow(); pool = null
    }

    // ── own calls: what the shop's staff, website or messenger do on their side ──

    /** The last one-time code "sent" to [phone] (any format), or null. */
    fun codeFor(phone: String): String? = synchronized(shop) { shop.codes[digits(phone)]?.code }

    /** Versions below [code] get app_too_old from meta. */
    fun setMinVersion(code: Int) = synchronized(shop) { shop.minVersion = code }

    /** Publishes a version in app/version.json; [corrupt] serves APK bytes that differ from the advertised sha256. */
    fun publishVersion(version: String, code: Int, corrupt: Boolean = false) = synchronized(shop) {
        shop.published = Published(version, code, corrupt, "Версия $version: исправления и улучшения")
    }

    /** A sign-in request made on the website; returns the token its QR code shows. */
    fun qrRequest(browser: String, ip: String): String = synchronized(shop) {
        Qr(newToken(), browser, ip, now(), System.currentTimeMillis()).also { shop.qrs[it.token] = it }.token
    }

    /** Whether the app approved that website sign-in. */
    fun qrApproved(token: String): Boolean = synchronized(shop) { shop.qrs[token]?.approvedBy != null }

    /** The service centre asks the customer to approve a repair: cost and a fresh message. */
    fun awaitApproval(ticketId: Int, cost: String, message: String) = synchronized(shop) {
        val t = shop.tickets.find { it.id == ticketId } ?: throw IllegalArgumentException("no ticket $ticketId")
        t.status = "approval"; t.cost = cost; t.approval = ""; t.fresh = true; t.updated = now()
        t.reached["approval"] = t.updated
        t.messages += Msg(message, t.updated, true)
    }

    /** Staff move an order on: status one of new, processing, shipped, ready, complete, cancelled. */
    fun setOrderStatus(orderId: Int, status: String, canCancel: Boolean) = synchronized(shop) {
        require(status in orderStatuses) { "status must be one of ${orderStatuses.keys}" }
        val o = shop.orders.find { it.id == orderId } ?: throw IllegalArgumentException("no order $orderId")
        o.status = status; o.canCancel = canCancel; o.fresh = true
    }

    /** Whether any device of the customer with [phone] has registered for pushes, with any token. */
    fun pushRegistered(phone: String): Boolean = synchronized(shop) {
        val c = shop.customers.find { it.phone == digits(phone) } ?: return false
        shop.pushes.any { it.customerId == c.id }
    }

    /** The push token last registered with pushes allowed by any device of the customer with [phone], or null. */
    fun pushTokenOf(phone: String): String? = synchronized(shop) {
        val c = shop.customers.find { it.phone == digits(phone) } ?: return null
        shop.pushes.lastOrNull { it.customerId == c.id && it.allowed && it.token.isNotEmpty() }?.token
    }

    /** The next [command] request is answered [ms] late, as over a slow network; the latch opens when it arrives. */
    fun slowNext(command: String, ms: Long): CountDownLatch = CountDownLatch(1).also { synchronized(slow) { slow[command] = ms to it } }

    // ── HTTP ─────────────────────────────────────────────────────────────────

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val base = ex.requestHeaders.getFirst("Host")?.let { "http://$it/" } ?: url
        when {
            path.startsWith("/api/") -> api(ex, path.removePrefix("/api/"), base)
            path.startsWith("/image/") -> send(ex, 200, "image/png", shop.placeholder)
            path == "/app/version.json" -> send(ex, 200, "application/json", synchronized(shop) { versionJson(base) }.toString().toByteArray())
            path == "/app/evberel.apk" -> send(ex, 200, "application/vnd.android.package-archive", synchronized(shop) { apk(true) })
            else -> send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        }
    }

    private fun api(ex: HttpExchange, command: String, base: String) {
        val query = parseForm(ex.requestURI.rawQuery ?: "")
        val form = if (ex.requestMethod == "POST") parseForm(ex.requestBody.readBytes().decodeToString()) else null
        val cookie = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim() }.firstOrNull { it.startsWith("sid=") }?.removePrefix("sid=")
        val sid = cookie?.takeIf { it.isNotEmpty() } ?: newToken().also { ex.responseHeaders.add("Set-Cookie", "sid=$it; Path=/") }
        val r = Req(query, form, ex.requestHeaders.getFirst("X-Device-Token").orEmpty().trim(), sid,
            ex.requestHeaders.getFirst("X-App-Version")?.trim()?.toIntOrNull(), base)
        synchronized(slow) { slow.remove(command) }?.let { (ms, arrived) -> arrived.countDown(); Thread.sleep(ms) }
        val reply = try {
            val handler = commands[command] ?: fail("unknown_command", "Неизвестная команда: $command")
            val data: JsonElement = synchronized(shop) { handler(shop, r).toJson() }
            j("ok" to true, "data" to data)
        } catch (e: ApiErr) {
            j("ok" to false, "error" to j("code" to e.code, "message" to e.message, "fields" to e.fields))
        } catch (e: Exception) {
            j("ok" to false, "error" to j("code" to "server_error", "message" to "Ошибка сервера: ${e.message}"))
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

    // ── app update ───────────────────────────────────────────────────────────

    /** The published version's APK: generated bytes; [served] with corrupt flips one byte. */
    private fun apk(served: Boolean): ByteArray {
        val p = shop.published
        val line = "EVBEREL STAND-IN APK ${p.version} (${p.code})\n".toByteArray()
        val bytes = ByteArray(64 * 1024) { line[it % line.size] }
        if (served && p.corrupt) bytes[bytes.size / 2] = (bytes[bytes.size / 2] + 1).toByte()
        return bytes
    }

    private fun versionJson(base: String): JsonElement {
        val p = shop.published
        val bytes = apk(false)
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        return j("version" to p.version, "version_code" to p.code, "url" to "${base}app/evberel.apk",
            "size" to bytes.size, "sha256" to sha, "changelog" to p.changelog)
    }
}

/** Starts the stand-in on args[0] (default 8080); prints the URL and blocks. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = StubServer().start(port)
    println(server.url)
    CountDownLatch(1).await()
}
