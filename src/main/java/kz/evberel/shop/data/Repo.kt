/*
 * Wraps each server command in a suspend method. Every call goes through ApiClient.fetch with a
 * command name, query params and either a form map or null, and the Answer<JsonElement> it returns
 * is turned into a typed Answer by the private decode extension. Errors pass through decode
 * unchanged, and replies that fail to decode become a "bad_response" error. Several calls also
 * write to Prefs, and only after an Ok answer: chooseCity stores the city, product records a
 * recent id, and the sign-in and registration calls store the returned token. logout is the
 * exception: it clears the token and resets the client whatever the reply, and category and search
 * share listParams so both send the same query shape.
 */
package kz.evberel.shop.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kz.evberel.shop.net.AddressBook
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.ApiClient
import kz.evberel.shop.net.Badges
import kz.evberel.shop.net.Cancelled
import kz.evberel.shop.net.Cart
import kz.evberel.shop.net.Categories
import kz.evberel.shop.net.CheckoutOptions
import kz.evberel.shop.net.CityChosen
import kz.evberel.shop.net.Listing
import kz.evberel.shop.net.Meta
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.net.Orders
import kz.evberel.shop.net.Placed
import kz.evberel.shop.net.ProductPage
import kz.evberel.shop.net.Purchases
import kz.evberel.shop.net.QrApproved
import kz.evberel.shop.net.QrRequest
import kz.evberel.shop.net.Repairs
import kz.evberel.shop.net.Repeat
import kz.evberel.shop.net.Saved
import kz.evberel.shop.net.Session
import kz.evberel.shop.net.Suggestions
import kz.evberel.shop.net.TicketId
import kz.evberel.shop.net.WaSent
import kz.evberel.shop.net.Wishlist

/**
 * The server calls used by the screens. Each call sends one command through
 * [ApiClient.fetch] (query params, optional form) and decodes the JSON reply
 * into its typed model.
 */
class Repo(
    private val api: ApiClient,
    private val prefs: Prefs,
) {
    /** Warm-up hook — see ApiClient.warmUp. */
    suspend fun warmUp() {
        // Delegates straight to the client with nothing added around it, so any warm-up behaviour
        // is entirely the client's.
        api.warmUp()
    }

    /** The API base in use. */
    suspend fun base(): String = api.base()

    // ── catalog ──────────────────────────────────────────────────────────────

    suspend fun meta(): Answer<Meta> = api.fetch("meta", emptyMap(), null).decode()

    /** On success the chosen city is saved to prefs. */
    suspend fun chooseCity(city: String): Answer<CityChosen> =
        api.fetch("meta.select", emptyMap(), mapOf("city" to city)).decode<CityChosen>().also {
            // Only an Ok answer saves the city. A network error, or a reply that decode turned
            // into Err, leaves the stored city unchanged, and the answer itself is returned as it
            // was.
            if (it is Answer.Ok) prefs.setCity(city)
        }

    /**
     * Decodes into the same Categories model that tree returns, so code built for that type can
     * show either result.
     */
    suspend fun home(): Answer<Categories> =
        api.fetch("catalog.home", emptyMap(), null).decode()

    /** The catalog tree under [path]. */
    suspend fun tree(path: String = ""): Answer<Categories> =
        api.fetch("catalog.tree", mapOf("path" to path), null).decode()

    /**
     * Adds path to the shared listing params. With the defaults (page 1, limit 0, empty lists,
     * null price, empty sort and order) every optional key is left out, so category("x") sends
     * only page=1 and path=x.
     */
    suspend fun category(
        path: String,
        page: Int = 1,
        limit: Int = 0,
        filter: List<Int> = emptyList(),
        brand: List<Int> = emptyList(),
        price: Pair<Int, Int>? = null,
        sort: String = "",
        order: String = "",
    ): Answer<Listing> = api.fetch(
        "catalog.category",
        listParams(page, limit, filter, brand, price, sort, order) +
            ("path" to path),
        null,
    ).decode()

    /**
     * Same query shape as category, with the query under "search" in place of path, so filters,
     * brands, price and sorting behave the same in both listings.
     */
    suspend fun search(
        query: String,
        page: Int = 1,
        limit: Int = 0,
        filter: List<Int> = emptyList(),
        brand: List<Int> = emptyList(),
        price: Pair<Int, Int>? = null,
        sort: String = "",
        order: String = "",
    ): Answer<Listing> = api.fetch(
        "catalog.search",
        listParams(page, limit, filter, brand, price, sort, order) +
            ("search" to query),
        null,
    ).decode()

    /** On success the product is added to the local recents. */
    suspend fun product(id: Int): Answer<ProductPage> =
        api.fetch("catalog.product", mapOf("product_id" to id.toString()), null)
            .decode<ProductPage>().also { if (it is Answer.Ok) prefs.addRecent(id) }

    /**
     * Uses the same "search" key as the full search but sends none of the listing params.
     */
    suspend fun suggest(query: String): Answer<Suggestions> =
        api.fetch("catalog.suggest", mapOf("search" to query), null).decode()

    // ── shortlist ────────────────────────────────────────────────────────────

    suspend fun wishlist(): Answer<Wishlist> = api.fetch("account.wishlist", emptyMap(), null).decode()
    /**
     * The product id goes in the form, not the query, and the reply decodes to the whole Wishlist
     * rather than a single item.
     */
    suspend fun wishAdd(productId: Int): Answer<Wishlist> =
        api.fetch("account.wishlistAdd", emptyMap(), mapOf("product_id" to productId.toString())).decode()
    /**
     * Mirrors wishAdd and also returns the full Wishlist after removal.
     */
    suspend fun wishRemove(productId: Int): Answer<Wishlist> =
        api.fetch("account.wishlistRemove", emptyMap(), mapOf("product_id" to productId.toString())).decode()

    // ── account profile ──────────────────────────────────────────────────────

    /** Edit profile; lastname is sent empty. */
    suspend fun saveProfile(name: String, phone: String, email: String): Answer<Session> =
        api.fetch("account.save", emptyMap(), mapOf(
            "firstname" to name, "lastname" to "", "telephone" to phone, "email" to email,
        )).decode()

    /**
     * All three values are sent as given; nothing here compares password with confirm.
     */
    suspend fun changePassword(current: String, password: String, confirm: String): Answer<Session> =
        api.fetch("account.password", emptyMap(), mapOf(
            "current" to current, "password" to password, "confirm" to confirm,
        )).decode()

    /** Registers this device's push token and whether pushes are allowed. */
    suspend fun registerPush(token: String, allowed: Boolean): Answer<Saved> =
        api.fetch("push.register", emptyMap(), mapOf(
            "push_token" to token, "allowed" to if (allowed) "1" else "0",
        )).decode()

    // ── account ──────────────────────────────────────────────────────────────

    suspend fun orders(page: Int = 1): Answer<Orders> =
        api.fetch("account.orders", mapOf("page" to page.toString()), null).decode()

    /**
     * Paging works as in orders: page is always sent and defaults to 1.
     */
    suspend fun purchases(page: Int = 1): Answer<Purchases> =
        api.fetch("account.purchases", mapOf("page" to page.toString()), null).decode()

    // ── repairs ──────────────────────────────────────────────────────────────

    suspend fun repairs(): Answer<Repairs> = api.fetch("account.repairs", emptyMap(), null).decode()

    /** Unread flags for the account sections. */
    suspend fun badges(): Answer<Badges> = api.fetch("account.badges", emptyMap(), null).decode()

    /** Marks repairs as seen; returns the updated badges. */
    suspend fun repairsSeen(): Answer<Badges> =
        api.fetch("account.repairsSeen", emptyMap(), emptyMap()).decode()

    /** Sends a reply into one repair ticket. */
    suspend fun repairsAnswer(ticketId: Int, answer: String): Answer<JsonObject> =
        api.fetch("account.repairsAnswer", emptyMap(), mapOf(
            "ticket_id" to ticketId.toString(), "answer" to answer,
        )).decode()

    /** Opens a repair request for one purchased line. */
    suspend fun repairsRequest(
        saleId: Int, line: Int, pointId: Int, reason: String,
    ): Answer<TicketId> =
        api.fetch("account.repairsRequest", emptyMap(), mapOf(
            "sale_id" to saleId.toString(), "line" to line.toString(),
            "warehouse_id" to pointId.toString(), "reason" to reason,
        )).decode()

    /** Marks orders as seen; returns the updated badges. */
    suspend fun ordersSeen(): Answer<Badges> =
        api.fetch("account.ordersSeen", emptyMap(), emptyMap()).decode()

    /**
     * The order id goes in the query here, while cancelOrder sends it in the form.
     */
    suspend fun order(orderId: Int): Answer<OrderInfo> =
        api.fetch("account.order", mapOf("order_id" to orderId.toString()), null).decode()

    /**
     * Decodes into Cancelled, not OrderInfo, so a caller wanting the updated order must call order
     * again.
     */
    suspend fun cancelOrder(orderId: Int): Answer<Cancelled> =
        api.fetch("account.cancel", emptyMap(), mapOf("order_id" to orderId.toString())).decode()

    /** Resolves the request behind a scanned QR token. */
    suspend fun qrInfo(scanned: String): Answer<QrRequest> =
        api.fetch("account.qrInfo", emptyMap(), mapOf("token" to scanned)).decode()

    /** Approves the request behind a QR token. */
    suspend fun qrApprove(token: String): Answer<QrApproved> =
        api.fetch("account.qrApprove", emptyMap(), mapOf("token" to token)).decode()

    // ── cart ─────────────────────────────────────────────────────────────────

    suspend fun cart(): Answer<Cart> = api.fetch("cart.index", emptyMap(), null).decode()

    /**
     * The quantity is sent as its decimal text; nothing here checks that it is positive.
     */
    suspend fun cartAdd(productId: Int, quantity: Int): Answer<Cart> =
        api.fetch("cart.add", emptyMap(), mapOf(
            "product_id" to productId.toString(), "quantity" to quantity.toString(),
        )).decode()

    /**
     * cartId is sent under "key", so it names a cart line, not a product id.
     */
    suspend fun cartEdit(cartId: Int, quantity: Int): Answer<Cart> =
        api.fetch("cart.edit", emptyMap(), mapOf(
            "key" to cartId.toString(), "quantity" to quantity.toString(),
        )).decode()

    /**
     * Uses the same "key" field as cartEdit and returns the refreshed Cart.
     */
    suspend fun cartRemove(cartId: Int): Answer<Cart> =
        api.fetch("cart.remove", emptyMap(), mapOf("key" to cartId.toString())).decode()

    /** Refills the cart from (productId, quantity) lines; a quantity that
     *  doesn't parse (comma decimals allowed) is sent as 1. */
    suspend fun cartRepeat(items: List<Pair<Int, String>>): Answer<Repeat> =
        api.fetch("cart.repeat", emptyMap(), mapOf(
            "items" to buildJsonArray {
                // Each pair becomes one JSON object in an array, and the whole array is sent as
                // one form field holding its JSON text.
                items.forEach { (pid, qty) ->
                    add(buildJsonObject {
                        put("product_id", JsonPrimitive(pid))
                        // Commas become dots before parsing, so "1,5" becomes 1.5, and text that
                        // won't parse, such as "abc", becomes 1.0. The quantity is always a JSON
                        // number, so "2" is sent as 2.0.
                        put("quantity", JsonPrimitive(qty.replace(',', '.').toDoubleOrNull() ?: 1.0))
                    })
                }
            }.toString(),
        )).decode()

    // ── auth (phone + password) ──────────────────────────────────────────────

    suspend fun session(): Answer<Session> =
        api.fetch("account.session", emptyMap(), emptyMap()).decode()

    /**
     * The token is saved only when the answer is Ok and both its data and token are non-null;
     * otherwise the previously stored token stays.
     */
    suspend fun login(phone: String, password: String, device: String): Answer<Session> =
        api.fetch("account.login", emptyMap(), mapOf(
            "phone" to phone, "password" to password, "device" to device,
        ))
            .decode<Session>().also { if (it is Answer.Ok) it.data?.token?.let { token -> prefs.setToken(token) } }

    /**
     * Sends lastname and email as empty strings and saves the token under the same rule as login.
     */
    suspend fun register(name: String, phone: String, password: String, device: String): Answer<Session> =
        api.fetch("account.register", emptyMap(), mapOf(
            "firstname" to name,
            "lastname" to "",
            "telephone" to phone,
            "email" to "",
            "password" to password,
            "device" to device,
        ))
            .decode<Session>().also { if (it is Answer.Ok) it.data?.token?.let { token -> prefs.setToken(token) } }

    // ── one-time code sign-in ────────────────────────────────────────────────

    /** Requests a sign-in code for the phone. */
    suspend fun waSend(phone: String): Answer<WaSent> =
        api.fetch("account.waSend", emptyMap(), mapOf("phone" to phone)).decode()

    /** Requests a registration code for the phone. */
    suspend fun waSignup(phone: String): Answer<WaSent> =
        api.fetch("account.waSignup", emptyMap(), mapOf("phone" to phone)).decode()

    /** Signs in with the received code; on success the session token is saved. */
    suspend fun waLogin(phone: String, code: String, device: String): Answer<Session> =
        api.fetch("account.waVerify", emptyMap(), mapOf(
            "phone" to phone, "code" to code, "device" to device,
        ))
            .decode<Session>().also { if (it is Answer.Ok) it.data?.token?.let { token -> prefs.setToken(token) } }

    /** Registers with the received code; birthday is sent only when given. */
    suspend fun waRegister(
        name: String,
        phone: String,
        code: String,
        device: String,
        birthday: String = "",
    ): Answer<Session> =
        api.fetch("account.waRegister", emptyMap(), buildMap {
            // buildMap keeps insertion order, and all keys except birthday are always present.
            put("firstname", name)
            put("telephone", phone)
            put("code", code)
            put("device", device)
            // A blank birthday, including whitespace such as "  ", is left out entirely instead of
            // being sent empty.
            if (birthday.isNotBlank()) put("birthday", birthday)
        })
            .decode<Session>().also { if (it is Answer.Ok) it.data?.token?.let { token -> prefs.setToken(token) } }

    // ── delivery addresses ───────────────────────────────────────────────────

    suspend fun addresses(): Answer<AddressBook> =
        api.fetch("account.addresses", emptyMap(), null).decode()

    /** Saves an address; returns the refreshed book. */
    suspend fun saveAddress(id: Int, title: String, city: String, address: String, isDefault: Boolean): Answer<AddressBook> =
        api.fetch("account.addressSave", emptyMap(), mapOf(
            "address_id" to id.toString(), "title" to title, "city" to city,
            "address" to address, "default" to if (isDefault) "1" else "0",
        )).decode()

    /**
     * Like saveAddress, this returns the whole refreshed AddressBook, not just a result flag.
     */
    suspend fun deleteAddress(id: Int): Answer<AddressBook> =
        api.fetch("account.addressDelete", emptyMap(), mapOf("address_id" to id.toString())).decode()

    /** Clears the saved token and the client state whatever the server answers. */
    suspend fun logout(): Answer<Session> {
        // The reply is decoded first, and local state is cleared after it in every case, so an Err
        // answer still signs the device out locally.
        val answer = api.fetch("account.logout", emptyMap(), emptyMap()).decode<Session>()
        // Overwrites the saved token before the client is reset, so nothing read from prefs
        // afterwards returns the old token.
        prefs.setToken("")
        // Runs after the token is cleared; the returned answer is the one obtained before either
        // step.
        api.forget()
        return answer
    }

    // ── checkout ─────────────────────────────────────────────────────────────

    /** The delivery/payment options for the current cart. */
    suspend fun checkoutOptions(): Answer<CheckoutOptions> =
        api.fetch("checkout.options", emptyMap(), null).decode()

    /** Places the order; `form` carries the checkout fields. */
    suspend fun placeOrder(form: Map<String, String>): Answer<Placed> =
        api.fetch("checkout.confirm", emptyMap(), form).decode()

    // ── local recents ────────────────────────────────────────────────────────

    suspend fun recent(): List<Int> = prefs.recent()

    // ── plumbing ─────────────────────────────────────────────────────────────

    /** Query params for catalog listings shared by category and search. */
    private fun listParams(
        page: Int,
        limit: Int,
        filters: List<Int>,
        brands: List<Int>,
        price: Pair<Int, Int>?,
        sort: String,
        order: String,
    ): Map<String, String> = mutableMapOf<String, String>().apply {
        // page is the only key always present; every other key is added only when it carries a
        // value.
        put("page", page.toString())
        // A limit of 0 or below is not sent at all.
        if (limit > 0) put("limit", limit.toString())
        // Ids are joined with commas, so [3, 7] gives filter=3,7.
        if (filters.isNotEmpty()) put("filter", filters.joinToString(","))
        if (brands.isNotEmpty()) put("brand", brands.joinToString(","))
        // The range is written as first-second, so (100, 500) gives price=100-500; the two ends
        // are sent in the order given.
        price?.let { put("price", "${it.first}-${it.second}") }
        // sort and order are added independently, so either can be sent without the other.
        if (sort.isNotEmpty()) put("sort", sort)
        if (order.isNotEmpty()) put("order", order)
    }

    /**
     * It is reified, so decodeFromJsonElement gets T's serializer at each call site, and reified
     * type parameters require inline. Errors are returned as they are because Answer.Err carries
     * no data to convert.
     */
    private inline fun <reified T> Answer<JsonElement>.decode(): Answer<T> = when (this) {
        is Answer.Ok -> try {
            // Any exception from decoding, such as a missing or wrongly typed field, becomes an
            // Err with code "bad_response" and the exception's message, or a fixed fallback text
            // when the message is null.
            Answer.Ok(api.json.decodeFromJsonElement<T>(data))
        } catch (e: Exception) {
            // An undecodable reply becomes an error answer.
            Answer.Err("bad_response", e.message ?: "Непонятный ответ сервера")
        }
        is Answer.Err -> this
    }
}
