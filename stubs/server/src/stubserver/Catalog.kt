// Part of the stand-in for the shop's server, used only by runs and tests: catalogue, listings with facets, search, product page.
package stubserver

import java.text.Collator
import java.util.Locale
import kotlinx.serialization.json.JsonObject

internal const val ASK = "Цена по запросу"

internal val catalogCommands: Map<String, Handler> = mapOf(
    cmd("catalog.home") { home() },
    cmd("catalog.tree") { r -> tree(r["path"]) },
    cmd("catalog.category") { r ->
        val path = r["path"].trim()
        if (path.isEmpty()) listing(r, products.values.toList(), emptyList())
        else {
            val c = catAt(path)
            val related = if (c.parent == 0) kidsOf(c.id) else kidsOf(c.parent).filter { it.id != c.id }
            listing(r, products.values.filter { inCat(it, c.id) }, related.map { catJson(it) })
        }
    },
    cmd("catalog.search") { r ->
        val found = search(r["search"])
        listing(r, found, found.map { it.category }.distinct().take(4).mapNotNull { cats[it] }.map { catJson(it) })
    },
    cmd("catalog.suggest") { r ->
        val q = norm(r["search"].trim())
        if (q.length < 2) j("categories" to emptyList<Any>(), "products" to emptyList<Any>())
        else j("categories" to seed.categories.filter { norm(it.name).contains(q) }.take(4).map { catJson(it) },
            "products" to search(q).take(6).map { productJson(it) })
    },
    cmd("catalog.product") { r ->
        val p = r.int("product_id")?.let { products[it] } ?: fail("not_found", "Товар не найден.")
        j("product" to productPage(p),
            "similar" to products.values.filter { it.category == p.category && it.id != p.id }.take(6).map { productJson(it) },
            "related" to (listOf(p.category) + p.related).distinct().mapNotNull { cats[it] }.map { catJson(it) })
    },
)

// ── categories ───────────────────────────────────────────────────────────────

internal fun Shop.kidsOf(id: Int) = seed.categories.filter { it.parent == id }
internal fun pathOf(c: SCat) = if (c.parent == 0) "${c.id}" else "${c.parent}_${c.id}"
internal fun Shop.inCat(p: SProduct, catId: Int) = p.category == catId || cats[p.category]?.parent == catId

/** The category a path like "1" or "1_11" names. */
internal fun Shop.catAt(path: String): SCat =
    path.substringAfterLast('_').trim().toIntOrNull()?.let { cats[it] } ?: fail("not_found", "Категория не найдена.")

internal fun Shop.catJson(c: SCat): JsonObject {
    val kids = kidsOf(c.id)
    return j("category_id" to c.id, "name" to c.name, "path" to pathOf(c), "image" to c.image,
        "total" to products.values.count { inCat(it, c.id) }, "children" to kids.isNotEmpty(),
        "kids" to kids.map { k -> j("category_id" to k.id, "name" to k.name, "path" to pathOf(k),
            "total" to products.values.count { inCat(it, k.id) }, "image" to k.image) })
}

private fun Shop.rootBlocks(): List<JsonObject> {
    val roots = seed.categories.filter { it.parent == 0 }
    return roots.groupBy { it.block.ifEmpty { "Каталог" } }.map { (name, cs) -> j("name" to name, "categories" to cs.map { it.id }) }
}

private fun Shop.tree(path: String): JsonObject {
    if (path.isBlank()) return j("categories" to seed.categories.filter { it.parent == 0 }.map { catJson(it) }, "blocks" to rootBlocks())
    val c = catAt(path)
    val kids = kidsOf(c.id)
    return j("categories" to kids.map { catJson(it) }, "blocks" to listOf(j("name" to c.name, "categories" to kids.map { it.id })))
}

private fun Shop.home(): JsonObject = j(
    "slides" to seed.home.slides, "banners" to seed.home.banners,
    "categories" to seed.categories.filter { it.parent == 0 }.map { catJson(it) },
    "bestsellers" to seed.home.bestsellers.mapNotNull { products[it] }.map { productJson(it) },
    "blocks" to rootBlocks(),
)

// ── products ─────────────────────────────────────────────────────────────────

/** The most one order can hold: stock (and the product's own max) when in stock, else the max or 99. */
internal fun capOf(p: SProduct): Int =
    if (p.stock > 0) (if (p.max > 0) minOf(p.max, p.stock) else p.stock) else (if (p.max > 0) p.max else 99)

internal fun Shop.productJson(p: SProduct): JsonObject = j(
    "product_id" to p.id, "name" to p.name, "sku" to p.sku,
    "specs" to p.attributes.flatMap { it.values }.take(2).joinToString(" · ") { it.text },
    "image" to p.images.firstOrNull().orEmpty(), "in_stock" to (p.stock > 0), "max" to capOf(p), "minimum" to p.minimum,
    "price_ask" to (p.price == null), "price" to p.price?.let(::money), "price_raw" to p.price,
    "price_text" to (p.price?.let(::money) ?: ASK),
)

private fun Shop.productPage(p: SProduct): JsonObject {
    val n = points.size
    val warehouses = points.mapIndexed { i, (city, point) ->
        val q = p.stock / n + if (i < p.stock % n) 1 else 0
        val (level, text) = when { q >= 5 -> "many" to "Много"; q > 0 -> "few" to "Мало"; else -> "none" to "Нет в наличии" }
        j("name" to "${city.name}, ${point.name}", "level" to level, "text" to text)
    }
    return JsonObject(productJson(p) + j(
        "images" to p.images, "description" to p.description,
        "attributes" to p.attributes.map { g -> j("name" to g.name, "values" to g.values.map { j("name" to it.name, "text" to it.text) }) },
        "warehouses" to warehouses,
    ))
}

internal fun norm(s: String) = s.lowercase().replace('ё', 'е')

/** Products whose name, sku, brand or category hold every word of [q]. */
private fun Shop.search(q: String): List<SProduct> {
    val words = norm(q).split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return emptyList()
    return products.values.filter { p ->
        val hay = norm(listOf(p.name, p.sku, brands[p.brand]?.name.orEmpty(), cats[p.category]?.name.orEmpty()).joinToString(" "))
        words.all { hay.contains(it) }
    }
}

// ── listing: filters, brands, price, sort, paging, facets ────────────────────

private class SortOpt(val sort: String, val order: String, val text: String) {
    val value get() = if (sort == "default") "default" else "$sort-${order.lowercase()}"
}
private val sortOpts = listOf(
    SortOpt("default", "ASC", "По умолчанию"), SortOpt("name", "ASC", "По названию"),
    SortOpt("price", "ASC", "Сначала дешевле"), SortOpt("price", "DESC", "Сначала дороже"),
)
private val collator = Collator.getInstance(Locale.forLanguageTag("ru"))

private fun ids(s: String) = s.split(',').mapNotNull { it.trim().toIntOrNull() }.distinct()

private fun Shop.listing(r: Req, base: List<SProduct>, related: List<JsonObject>): JsonObject {
    val filters = ids(r["filter"]).filter { it in groupOf }
    val chosenBrands = ids(r["brand"])
    val price = r["price"].split('-').mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 2 }?.sorted()?.let { it[0]..it[1] }

    fun passF(p: SProduct, skipGroup: Int? = null) = filters.filter { groupOf[it]?.id != skipGroup }
        .groupBy { groupOf[it]?.id }.all { (_, vals) -> vals.any { it in p.filters } }
    fun passB(p: SProduct) = chosenBrands.isEmpty() || p.brand in chosenBrands
    fun passP(p: SProduct) = price == null || (p.price != null && p.price in price.first.toLong()..price.last.toLong())

    val opt = sortOpts.find { it.sort == r["sort"] && it.order.equals(r["order"].ifEmpty { "ASC" }, true) } ?: sortOpts[0]
    val matched = base.filter { passF(it) && passB(it) && passP(it) }.let { list ->
        when (opt.sort) {
            "name" -> list.sortedWith { a, b -> collator.compare(a.name, b.name) }
            "price" -> list.sortedWith(compareBy<SProduct> { it.price == null }.thenBy { if (opt.order == "DESC") -(it.price ?: 0) else it.price ?: 0 })
            else -> list.sortedBy { if (it.stock > 0) 0 else 1 }
        }
    }
    val limit = (r.int("limit") ?: 12).coerceIn(1, 100)
    val (page, paging) = paged(matched.size, r.int("page"), limit)

    val brandFacets = base.map { it.brand }.distinct().mapNotNull { brands[it] }.map { b ->
        j("id" to b.id, "name" to b.name, "total" to base.count { it.brand == b.id && passF(it) && passP(it) })
    }
    val present = base.flatMap { it.filters }.toSet()
    val groupFacets = seed.filters.filter { g -> g.values.any { it.id in present } }.map { g ->
        val pool = base.filter { passF(it, g.id) && passB(it) && passP(it) }
        j("filter_group_id" to g.id, "name" to g.name, "values" to g.values.filter { it.id in present }
            .map { v -> j("filter_id" to v.id, "name" to v.name, "total" to pool.count { v.id in it.filters }) })
    }
    val priced = base.filter { passF(it) && passB(it) }.mapNotNull { it.price?.toInt() }
    val priceFacet = if (priced.isEmpty()) null else {
        val lo = priced.min(); val hi = priced.max()
        j("min" to lo, "max" to hi, "from" to (price?.first?.coerceIn(lo, hi) ?: lo), "to" to (price?.last?.coerceIn(lo, hi) ?: hi), "step" to 100)
    }
    val quick = brandFacets.map { b -> j("kind" to "brand", "id" to b["id"], "name" to b["name"], "total" to b["total"], "active" to (b["id"].toString().toInt() in chosenBrands)) } +
        seed.filters.firstOrNull { g -> g.values.any { it.id in present } }?.values.orEmpty().filter { it.id in present }
            .map { v -> j("kind" to "filter", "id" to v.id, "name" to v.name, "total" to base.count { v.id in it.filters }, "active" to (v.id in filters)) }

    return j(
        "products" to matched.drop((page - 1) * limit).take(limit).map { productJson(it) },
        "facets" to j("price" to priceFacet, "brands" to brandFacets, "filters" to groupFacets, "quick" to quick,
            "chosen" to j("filters" to filters, "brands" to chosenBrands,
                "price" to price?.let { j("min" to (priced.minOrNull() ?: 0), "max" to (priced.maxOrNull() ?: 0), "from" to it.first, "to" to it.last) })),
        "paging" to paging,
        "sorts" to sortOpts.map { j("value" to it.value, "sort" to it.sort, "order" to it.order, "text" to it.text) },
        "sort" to opt.value,
        "related" to related,
    )
}
