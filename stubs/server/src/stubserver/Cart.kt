// Part of the stand-in for the shop's server, used only by runs and tests: cart, wishlist, checkout options and placing an order.
package stubserver

import kotlin.math.ceil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal val cartCommands: Map<String, Handler> = mapOf(
    cmd("cart.index") { r ->
        val notes = refit(cartOf(r))
        cartJson(cartOf(r), notes.joinToString(" "), notes.isNotEmpty())
    },
    cmd("cart.add") { r ->
        val p = r.int("product_id")?.let { products[it] } ?: fail("not_found", "Товар не найден.")
        val note = put(cartOf(r), p, (r.int("quantity") ?: 1).coerceAtLeast(1))
        val said = note ?: if (p.stock > 0) "Добавлено в корзину: «${p.name}»." else "Добавлено под заказ: «${p.name}». Срок и цену подтвердит менеджер."
        cartJson(cartOf(r), said, note != null)
    },
    cmd("cart.edit") { r ->
        val lines = cartOf(r)
        val line = lines.find { it.id == r.int("key") } ?: fail("not_found", "Этой позиции уже нет в корзине.")
        val q = r.int("quantity") ?: fail("bad_request", "Не указано количество.")
        var note: String? = null
        if (q <= 0) lines.remove(line)
        else fit(products.getValue(line.productId), q).let { (n, why) -> line.qty = n; note = why }
        cartJson(lines, note.orEmpty(), note != null)
    },
    cmd("cart.remove") { r ->
        cartOf(r).removeAll { it.id == r.int("key") }
        cartJson(cartOf(r))
    },
    cmd("cart.repeat") { r ->
        val items = try { seedJson.parseToJsonElement(r["items"]).jsonArray.map { it.jsonObject } }
            catch (e: Exception) { fail("bad_request", "Не удалось прочитать список товаров.") }
        var added = 0
        val skipped = mutableListOf<Int>()
        for (it in items) {
            val id = it["product_id"]?.jsonPrimitive?.int ?: 0
            val p = products[id]
            if (p == null) { skipped += id; continue }
            val q = ceil(it["quantity"]?.jsonPrimitive?.double ?: 1.0).toInt().coerceAtLeast(1)
            put(cartOf(r), p, q); added++
        }
        JsonObject(cartJson(cartOf(r)).filterKeys { it == "products" || it == "count" } + j("added" to added, "skipped" to skipped))
    },
    cmd("account.wishlist") { r -> wishJson(need(r)) },
    cmd("account.wishlistAdd") { r ->
        val c = need(r)
        val p = r.int("product_id")?.let { products[it] } ?: fail("not_found", "Товар не найден.")
        wish.getOrPut(c.id) { LinkedHashSet() } += p.id
        wishJson(c)
    },
    cmd("account.wishlistRemove") { r ->
        val c = need(r)
        r.int("product_id")?.let { wish[c.id]?.remove(it) }
        wishJson(c)
    },
    cmd("checkout.options") { r ->
        val city = cityFor(r)
        val ships = shippingFor(city)
        j("shipping" to ships.map { j("code" to it.code, "name" to it.name, "text" to it.text) },
            "payment" to payments.map { j("code" to it.code, "name" to it.name) },
            "pickup_codes" to ships.filter { it.point != null }.map { it.code },
            "payment_for" to payments.associate { it.code to it.buyer },
            "city" to city.name,
            "cart" to cartJson(cartOf(r)))
    },
    cmd("checkout.confirm") { r -> j("order_id" to placeOrder(r)) },
)

// ── cart ─────────────────────────────────────────────────────────────────────

internal fun Shop.cartOf(r: Req): MutableList<Line> =
    carts.getOrPut(customerOf(r)?.let { "c${it.id}" } ?: "g${r.sid}") { mutableListOf() }

/** A quantity fitted to the product's minimum and to what one order can hold; the note says what changed. */
internal fun fit(p: SProduct, q: Int): Pair<Int, String?> {
    val cap = capOf(p)
    return when {
        q > cap && p.stock > 0 && (p.max == 0 || p.stock < p.max) -> cap to "«${p.name}»: в наличии только $cap шт."
        q > cap -> cap to "«${p.name}»: не больше $cap шт. в одном заказе."
        q < p.minimum -> p.minimum to "«${p.name}» продаётся от ${p.minimum} шт."
        else -> q to null
    }
}

/** Adds [q] of [p] to the cart (to its line if there is one); returns the note when the quantity had to be fitted. */
internal fun Shop.put(lines: MutableList<Line>, p: SProduct, q: Int): String? {
    val line = lines.find { it.productId == p.id } ?: Line(++lineSeq, p.id, 0).also { lines += it }
    val (n, note) = fit(p, line.qty + q)
    line.qty = n
    return note
}

/** Fits every line again (stock may have changed since); returns the notes. */
internal fun Shop.refit(lines: MutableList<Line>): List<String> = lines.mapNotNull { l ->
    val (n, note) = fit(products.getValue(l.productId), l.qty)
    if (n != l.qty) { l.qty = n; note } else null
}

/** Moves a guest's cart into the customer's one at sign-in. */
internal fun Shop.mergeGuest(r: Req, c: Cust) {
    val guest = carts.remove("g${r.sid}") ?: return
    val mine = carts.getOrPut("c${c.id}") { mutableListOf() }
    guest.forEach { l -> put(mine, products.getValue(l.productId), l.qty) }
}

/** Rows: goods with a firm price (in stock, priced), what the manager will price, the total. */
internal fun Shop.totalRows(lines: List<Line>, shipping: Pair<String, Long>? = null): Pair<List<JsonObject>, Long> {
    val rows = lines.map { it to products.getValue(it.productId) }
    val firm = rows.filter { (_, p) -> p.price != null && p.stock > 0 }
    val sum = firm.sumOf { (l, p) -> p.price!! * l.qty }
    val open = rows.size - firm.size
    val total = sum + (shipping?.second ?: 0)
    return listOfNotNull(
        j("code" to "sub_total", "title" to "Товары (${firm.sumOf { it.first.qty }} шт.)", "text" to money(sum)),
        if (open > 0) j("code" to "on_request", "title" to "Цену уточнит менеджер", "text" to "$open поз.") else null,
        shipping?.let { (name, cost) -> j("code" to "shipping", "title" to name, "text" to if (cost == 0L) "Бесплатно" else money(cost)) },
        j("code" to "total", "title" to "Итого", "text" to money(total)),
    ) to total
}

internal fun Shop.cartJson(lines: List<Line>, message: String = "", limited: Boolean = false): JsonObject {
    val rows = lines.map { it to products.getValue(it.productId) }
    return j(
        "products" to rows.map { (l, p) ->
            j("cart_id" to l.id, "product_id" to p.id, "name" to p.name, "sku" to p.sku, "image" to p.images.firstOrNull().orEmpty(),
                "quantity" to l.qty, "preorder" to (p.stock <= 0), "price_ask" to (p.price == null),
                "price" to p.price?.let(::money), "price_text" to (p.price?.let(::money) ?: ASK),
                "total" to p.price?.let { money(it * l.qty) })
        },
        "count" to lines.sumOf { it.qty },
        "totals" to totalRows(lines).first,
        "has_preorder" to rows.any { it.second.stock <= 0 },
        "all_preorder" to (rows.isNotEmpty() && rows.all { it.second.stock <= 0 }),
        "message" to message, "limited" to limited,
    )
}

private fun Shop.wishJson(c: Cust): JsonObject {
    val ids = wish[c.id].orEmpty().toList()
    return j("ids" to ids, "products" to ids.mapNotNull { products[it] }.map { productJson(it) })
}

// ── checkout ─────────────────────────────────────────────────────────────────

internal class Ship(val code: String, val name: String, val text: String, val point: SPoint?, val cost: (Long) -> Long)
internal class Pay(val code: String, val name: String, val buyer: String)

internal val payments = listOf(
    Pay("cash", "Наличными при получении", "person"), Pay("card", "Картой при получении", "person"),
    Pay("kaspi", "Kaspi Pay", "person"), Pay("invoice", "Счёт на оплату для организации", "company"),
)

/** Pick-up at each point of the city, a courier (free from 50 000 ₸) and post. */
internal fun shippingFor(city: SCity): List<Ship> = city.points.map { pt ->
    Ship("pickup.${pt.id}", "Самовывоз: ${pt.name}", "${pt.address}. Бесплатно", pt) { 0 }
} + Ship("courier", "Курьер по городу ${city.name}", "1 500 ₸, от 50 000 ₸ бесплатно", null) { if (it >= 50_000) 0 else 1_500 } +
    Ship("post", "Казпочта по Казахстану", "2 500 ₸, 3–7 дней", null) { 2_500 }

private fun Shop.placeOrder(r: Req): Int {
    val lines = cartOf(r)
    if (lines.isEmpty()) fail("cart_empty", "Корзина пуста.")
    refit(lines).takeIf { it.isNotEmpty() }?.let { fail("cart_changed", it.joinToString(" ")) }
    val city = cityFor(r)
    val buyer = r["buyer"].ifEmpty { "person" }
    val ship = shippingFor(city).find { it.code == r["shipping_method"] }
    val pay = payments.find { it.code == r["payment_method"] && it.buyer == buyer }
    val errs = linkedMapOf<String, String>()
    if (r["firstname"].isBlank()) errs["firstname"] = "Укажите имя."
    if (digits(r["telephone"]).length != 10) errs["telephone"] = "Укажите телефон полностью."
    if (buyer != "person" && buyer != "company") errs["buyer"] = "Выберите, кто покупатель."
    if (ship == null) errs["shipping_method"] = "Выберите способ доставки."
    if (pay == null) errs["payment_method"] = "Выберите способ оплаты."
    if (ship != null && ship.point == null && r["address"].isBlank()) errs["address"] = "Укажите адрес доставки."
    if (buyer == "company") {
        if (r["company"].isBlank()) errs["company"] = "Укажите название организации."
        if (!r["bin"].trim().matches(Regex("\\d{12}"))) errs["bin"] = "БИН — 12 цифр."
    }
    failFields(errs)
    ship!!; pay!!
    val (totals, total) = totalRows(lines, ship.name to ship.cost(totalRows(lines).second))
    val order = Order(
        id = ++orderSeq, customerId = customerOf(r)?.id, date = today(),
        name = "${r["firstname"].trim()} ${r["lastname"].trim()}".trim(), phone = showPhone(digits(r["telephone"])),
        shippingCode = ship.code, shipping = ship.name, payment = pay.name,
        address = ship.point?.let { "${city.name}, ${it.address}" } ?: "${r["city"].trim().ifEmpty { city.name }}, ${r["address"].trim()}",
        comment = listOf(r["comment"].trim(), if (buyer == "company") "${r["company"].trim()}, БИН ${r["bin"].trim()}" else "")
            .filter { it.isNotEmpty() }.joinToString("\n"),
        lines = lines.map { l ->
            val p = products.getValue(l.productId)
            OLine(p.id, p.name, p.sku, p.images.firstOrNull().orEmpty(), l.qty, p.price, p.stock <= 0)
        },
        totals = totals, total = money(total),
    )
    order.lines.filter { !it.preorder }.forEach { l -> products.getValue(l.productId).let { it.stock = (it.stock - l.qty).coerceAtLeast(0) } }
    orders += order
    lines.clear()
    return order.id
}
