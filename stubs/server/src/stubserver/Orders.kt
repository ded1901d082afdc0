// Part of the stand-in for the shop's server, used only by runs and tests: orders, in-store purchases, repair tickets, badges.
package stubserver

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

/** status code → (status_id, text). */
internal val orderStatuses = linkedMapOf(
    "new" to (1 to "Новый"), "processing" to (2 to "В работе"), "shipped" to (3 to "Отправлен"),
    "ready" to (17 to "Готов к выдаче"), "complete" to (5 to "Выполнен"), "cancelled" to (7 to "Отменён"),
)
private const val ORDERS_PAGE = 10
private const val PURCHASES_PAGE = 2

/** ticket status → title shown on the card. */
private val ticketTitles = mapOf(
    "new" to "Ждём товар в магазине", "approval" to "Нужно ваше решение", "repair" to "В ремонте",
    "refused" to "Без ремонта — можно забрать", "given" to "Выдан",
)
private val ticketSteps = listOf(
    "new" to "Заявка принята", "diagnostics" to "Диагностика", "approval" to "Согласование",
    "repair" to "Ремонт", "to_shop" to "Готов к выдаче",
)

internal val orderCommands: Map<String, Handler> = mapOf(
    cmd("account.orders") { r ->
        val c = need(r)
        val own = orders.filter { it.customerId == c.id }.sortedByDescending { it.id }
        val (page, paging) = paged(own.size, r.int("page"), ORDERS_PAGE)
        j("orders" to own.drop((page - 1) * ORDERS_PAGE).take(ORDERS_PAGE).map { orderRow(it) }, "paging" to paging)
    },
    cmd("account.order") { r -> orderInfo(ownOrder(r, r.int("order_id"))) },
    cmd("account.cancel") { r ->
        val o = ownOrder(r, r.int("order_id"))
        if (!o.canCancel) fail("cancel_late", if (o.status == "cancelled") "Заказ №${o.id} уже отменён."
            else "Заказ №${o.id} уже нельзя отменить: статус «${orderStatuses.getValue(o.status).second}». Позвоните нам, если нужна помощь.")
        o.status = "cancelled"; o.canCancel = false
        o.lines.filter { !it.preorder }.forEach { l -> products[l.productId]?.let { it.stock += l.qty } }
        j("status" to orderStatuses.getValue(o.status).second, "can_cancel" to false)
    },
    cmd("account.ordersSeen") { r ->
        val c = need(r)
        orders.filter { it.customerId == c.id }.forEach { it.fresh = false }
        badges(c)
    },
    cmd("account.badges") { r -> badges(need(r)) },
    cmd("account.purchases") { r ->
        val c = need(r)
        val sales = seed.sales.filter { digits(it.phone) == c.phone }.sortedByDescending { it.date }
        val (page, paging) = paged(sales.size, r.int("page"), PURCHASES_PAGE)
        j("purchases" to sales.drop((page - 1) * PURCHASES_PAGE).take(PURCHASES_PAGE).map { saleJson(it) },
            "points" to points.map { (city, p) -> j("id" to p.id, "name" to "${city.name}, ${p.name}") },
            "count" to sales.size, "sum" to money(sales.sumOf { s -> s.items.sumOf { it.total } }), "paging" to paging)
    },
    cmd("account.repairsRequest") { r ->
        val c = need(r)
        val sale = seed.sales.find { it.id == r.int("sale_id") && digits(it.phone) == c.phone } ?: fail("not_found", "Покупка не найдена.")
        val item = sale.items.find { it.line == r.int("line") } ?: fail("not_found", "Позиция не найдена.")
        if (!item.repairable) fail("not_repairable", "Эту позицию в ремонт не принимаем.")
        if (tickets.any { it.saleId == sale.id && it.line == item.line && it.status != "given" }) fail("already_requested", "Заявка на эту позицию уже есть.")
        val point = points.find { it.second.id == r.int("warehouse_id") }
        val errs = linkedMapOf<String, String>()
        if (point == null) errs["warehouse_id"] = "Выберите магазин, куда принесёте товар."
        if (r["reason"].isBlank()) errs["reason"] = "Опишите, что случилось."
        failFields(errs)
        val at = now()
        val t = Ticket(++ticketSeq, c.id, sale.id, item.line, item.name, r["reason"].trim(), "${point!!.first.name}, ${point.second.name}", at, at)
        t.reached["new"] = at
        tickets += t
        j("ticket_id" to t.id)
    },
    cmd("account.repairs") { r ->
        val c = need(r)
        val own = tickets.filter { it.customerId == c.id }.sortedByDescending { it.id }
        j("open" to own.count { it.status != "given" }, "repairs" to own.map { ticketJson(it) })
    },
    cmd("account.repairsSeen") { r ->
        val c = need(r)
        tickets.filter { it.customerId == c.id }.forEach { t -> t.fresh = false; t.messages.forEach { it.fresh = false } }
        badges(c)
    },
    cmd("account.repairsAnswer") { r ->
        val c = need(r)
        val t = tickets.find { it.id == r.int("ticket_id") && it.customerId == c.id } ?: fail("not_found", "Заявка не найдена.")
        if (t.status != "approval") fail("not_awaiting", "Заявка сейчас не ждёт вашего ответа.")
        t.updated = now()
        when (r["answer"]) {
            "agreed" -> { t.status = "repair"; t.approval = "agreed"; t.reached["repair"] = t.updated }
            "declined" -> { t.status = "refused"; t.approval = "declined"; t.reached["to_shop"] = t.updated }
            else -> fail("bad_request", "Ответ — agreed или declined.")
        }
        j("ticket_id" to t.id, "status" to t.status, "approval" to t.approval)
    },
)

private fun Shop.badges(c: Cust) = j(
    "repairs" to tickets.count { it.customerId == c.id && it.fresh },
    "orders" to orders.count { it.customerId == c.id && it.fresh },
)

private fun Shop.ownOrder(r: Req, id: Int?): Order {
    val c = need(r)
    return orders.find { it.id == id && it.customerId == c.id } ?: fail("not_found", "Заказ не найден.")
}

private fun track(o: Order): List<JsonObject> {
    if (o.status == "cancelled") return emptyList()
    val names = listOf("Принят", "Собираем", if (o.shippingCode.startsWith("pickup.")) "Готов к выдаче" else "В пути", "Получен")
    val at = when (o.status) { "new" -> 0; "processing" -> 1; "shipped", "ready" -> 2; else -> 3 }
    return names.mapIndexed { i, n ->
        j("name" to n, "state" to when { o.status == "complete" || i < at -> "done"; i == at -> "current"; else -> "todo" })
    }
}

private fun orderRow(o: Order) = j(
    "order_id" to o.id, "status_id" to orderStatuses.getValue(o.status).first, "status" to orderStatuses.getValue(o.status).second,
    "date" to o.date, "total" to o.total, "products" to o.lines.size, "fresh" to o.fresh,
    "items" to o.lines.map { l -> j("product_id" to l.productId, "name" to l.name, "quantity" to l.qty,
        "total" to (l.price?.let { money(it * l.qty) } ?: ""), "image" to l.image) },
    "track" to track(o), "shipping" to o.shipping, "payment" to o.payment, "can_cancel" to o.canCancel,
)

private fun orderInfo(o: Order) = j(
    "order_id" to o.id, "status" to orderStatuses.getValue(o.status).second, "date" to o.date,
    "name" to o.name, "phone" to o.phone, "shipping" to o.shipping, "payment" to o.payment,
    "address" to o.address, "comment" to o.comment, "can_cancel" to o.canCancel,
    "products" to o.lines.map { l -> j("product_id" to l.productId, "name" to l.name, "sku" to l.sku, "quantity" to l.qty,
        "price_ask" to (l.price == null), "price" to l.price?.let(::money), "price_text" to (l.price?.let(::money) ?: ASK),
        "total" to l.price?.let { money(it * l.qty) }) },
    "totals" to o.totals,
)

private fun Shop.saleJson(s: SSale) = j(
    "id" to s.id, "number" to s.number, "date" to isoToDmy(s.date), "total" to money(s.items.sumOf { it.total }),
    "items" to s.items.map { i ->
        j("line" to i.line, "product_id" to i.productId, "name" to i.name, "quantity" to i.quantity, "total" to money(i.total),
            "repairable" to i.repairable, "warranty" to (if (i.warranty.isEmpty()) "" else isoToDmy(i.warranty)),
            "warranty_active" to (i.warranty.isNotEmpty() && !LocalDate.parse(i.warranty).isBefore(LocalDate.now())),
            "requested" to tickets.any { it.saleId == s.id && it.line == i.line })
    },
)

private fun ticketJson(t: Ticket): JsonObject {
    val at = when (t.status) { "new" -> 0; "approval" -> 2; "repair" -> 3; else -> 4 }
    val steps = ticketSteps.mapIndexed { i, (code, title) ->
        val state = when {
            t.status == "refused" && code == "repair" -> "todo"
            t.status == "given" || i < at -> "done"
            i == at -> "current"
            else -> "todo"
        }
        j("status" to code, "title" to title, "state" to state, "date" to t.reached[code].orEmpty())
    }
    return j(
        "id" to t.id, "product" to t.product, "reason" to t.reason, "status" to t.status,
        "title" to ticketTitles.getValue(t.status), "open" to (t.status != "given"), "point" to t.point,
        "date" to t.date, "updated" to t.updated, "cost" to t.cost, "fresh" to t.fresh,
        "awaiting" to (t.status == "new"), "can_answer" to (t.status == "approval"), "approval" to t.approval,
        "photos" to emptyList<String>(), "steps" to steps,
        "messages" to t.messages.map { j("text" to it.text, "date" to it.date, "fresh" to it.fresh) },
    )
}
