// Part of the stand-in for the shop's server, used only by runs and tests: request, errors, JSON, formats and the in-memory state.
package stubserver

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One command: query parameters, the form (null for a GET), the device token, the guest cookie, the app's version code. */
internal class Req(
    val query: Map<String, String>, val form: Map<String, String>?,
    val token: String, val sid: String, val appVersion: Int?, val base: String,
) {
    operator fun get(name: String): String = form?.get(name) ?: query[name] ?: ""
    fun int(name: String): Int? = get(name).trim().toIntOrNull()
}

/** A command's answer {"ok":false,"error":{code,message,fields}}. */
internal class ApiErr(val code: String, message: String, val fields: Map<String, String> = emptyMap()) : RuntimeException(message)

internal fun fail(code: String, message: String, fields: Map<String, String> = emptyMap()): Nothing = throw ApiErr(code, message, fields)

/** Fails with code "invalid" naming each field when [fields] is not empty. */
internal fun failFields(fields: Map<String, String>) {
    if (fields.isNotEmpty()) fail("invalid", fields.values.joinToString(" "), fields)
}

internal typealias Handler = Shop.(Req) -> Any?

internal fun cmd(name: String, f: Handler): Pair<String, Handler> = name to f

// ── JSON ─────────────────────────────────────────────────────────────────────

/** A JSON object; null values are left out, so the app's defaults apply. */
internal fun j(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { it.first to it.second.toJson() })

internal fun Any?.toJson(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(entries.filter { it.value != null }.associate { it.key.toString() to it.value.toJson() })
    is Iterable<*> -> JsonArray(map { it.toJson() })
    else -> JsonPrimitive(toString())
}

// ── formats ──────────────────────────────────────────────────────────────────

/** 12990 → "12 990 ₸". */
internal fun money(v: Long): String = v.toString().reversed().chunked(3).joinToString(" ").reversed() + " ₸"

/** The 10 local digits of a phone as formatPhone writes it ("+7 (701) 123-45-67" → "7011234567"). */
internal fun digits(phone: String): String {
    var d = phone.filter { it.isDigit() }
    if (d.length == 11 && (d[0] == '7' || d[0] == '8')) d = d.substring(1)
    return d
}

/** "7011234567" → "+7 (701) 123-45-67", as the app's formatPhone does. */
internal fun showPhone(d: String): String =
    if (d.length != 10) d else "+7 (${d.substring(0, 3)}) ${d.substring(3, 6)}-${d.substring(6, 8)}-${d.substring(8)}"

private val dmy = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val dmyhm = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
internal fun today(): String = LocalDate.now().format(dmy)
internal fun now(): String = LocalDateTime.now().format(dmyhm)
/** "2030-06-12" → "12.06.2030". */
internal fun isoToDmy(iso: String): String = LocalDate.parse(iso).format(dmy)

internal fun newToken(): String = java.util.UUID.randomUUID().toString().replace("-", "")

// ── state ────────────────────────────────────────────────────────────────────

internal class Cust(val id: Int, var firstname: String, var lastname: String, var phone: String, var email: String, var password: String?, var birthday: String = "")
internal class Sess(val token: String, val customerId: Int, val device: String)
internal class Line(val id: Int, val productId: Int, var qty: Int)
/** price null = price on request. */
internal class OLine(val productId: Int, val name: String, val sku: String, val image: String, val qty: Int, val price: Long?, val preorder: Boolean)
internal class Order(
    val id: Int, val customerId: Int?, val date: String, val name: String, val phone: String,
    val shippingCode: String, val shipping: String, val payment: String, val address: String, val comment: String,
    val lines: List<OLine>, val totals: List<JsonObject>, val total: String,
    var status: String = "new", var canCancel: Boolean = true, var fresh: Boolean = false,
)
internal class Msg(val text: String, val date: String, var fresh: Boolean)
internal class Ticket(
    val id: Int, val customerId: Int, val saleId: Int, val line: Int, val product: String, val reason: String,
    val point: String, val date: String, var updated: String, var status: String = "new",
    var cost: String = "", var approval: String = "", var fresh: Boolean = false,
    val messages: MutableList<Msg> = mutableListOf(), val reached: MutableMap<String, String> = mutableMapOf(),
)
internal class Addr(val id: Int, val customerId: Int, var title: String, var city: String, var address: String, var default: Boolean)
internal class Qr(val token: String, val browser: String, val ip: String, val date: String, val createdMs: Long, var approvedBy: Int? = null)
internal class Code(val phone: String, val purpose: String, val code: String, var tries: Int = 0, var used: Boolean = false)
internal class Push(val customerId: Int, val device: String, var token: String, var allowed: Boolean)
internal class Published(val version: String, val code: Int, val corrupt: Boolean, val changelog: String)

/** Everything the stand-in knows; every command runs under this object's lock. */
internal class Shop(val seed: Seed, val placeholder: ByteArray) {
    val products: Map<Int, SProduct> = seed.products.associateBy { it.id }
    val cats: Map<Int, SCat> = seed.categories.associateBy { it.id }
    val brands: Map<Int, SBrand> = seed.brands.associateBy { it.id }
    /** filter value id → its group. */
    val groupOf: Map<Int, SGroup> = seed.filters.flatMap { g -> g.values.map { it.id to g } }.toMap()
    /** (city, point) for every pick-up point. */
    val points: List<Pair<SCity, SPoint>> = seed.cities.flatMap { c -> c.points.map { c to it } }

    val customers = seed.customers.map { Cust(it.id, it.firstname, it.lastname, digits(it.phone), it.email, it.password) }.toMutableList()
    val sessions = mutableMapOf<String, Sess>()
    /** "c<id>" for a customer's cart, "g<sid>" for a guest's. */
    val carts = mutableMapOf<String, MutableList<Line>>()
    var lineSeq = 0
    val wish = mutableMapOf<Int, LinkedHashSet<Int>>()
    /** guest cookie → chosen city. */
    val cityOf = mutableMapOf<String, String>()
    val orders = mutableListOf<Order>()
    var orderSeq = 1000
    val tickets = mutableListOf<Ticket>()
    var ticketSeq = 2000
    val addresses = mutableListOf<Addr>()
    var addrSeq = 0
    val qrs = mutableMapOf<String, Qr>()
    /** phone digits → the last one-time code sent to it. */
    val codes = mutableMapOf<String, Code>()
    val pushes = mutableListOf<Push>()
    var minVersion = 1
    var published = Published("1.0", 1, false, "Первая версия")
}

internal fun Shop.customerOf(r: Req): Cust? =
    sessions[r.token]?.let { s -> customers.find { it.id == s.customerId } }

internal fun Shop.need(r: Req): Cust = customerOf(r) ?: fail("login_required", "Войдите в аккаунт, чтобы продолжить.")

internal fun Shop.cityFor(r: Req): SCity =
    seed.cities.find { it.name == cityOf[r.sid] } ?: seed.cities.first()

internal fun customerJson(c: Cust) = j(
    "customer_id" to c.id, "firstname" to c.firstname, "lastname" to c.lastname,
    "phone" to showPhone(c.phone), "email" to c.email, "has_email" to c.email.isNotEmpty(),
)

/** (page, paging JSON) for [total] rows, [size] a page. */
internal fun paged(total: Int, asked: Int?, size: Int): Pair<Int, JsonObject> {
    val page = (asked ?: 1).coerceAtLeast(1)
    return page to j("page" to page, "pages" to (total + size - 1) / size, "total" to total, "limit" to size)
}

/** Every command the app sends, by name. */
internal val commands: Map<String, Handler> by lazy { catalogCommands + cartCommands + accountCommands + orderCommands }
