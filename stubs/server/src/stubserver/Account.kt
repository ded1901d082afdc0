// Part of the stand-in for the shop's server, used only by runs and tests: meta and city, sign-in, profile, password, addresses, QR sign-in, push.
package stubserver

import java.security.SecureRandom
import kotlinx.serialization.json.JsonObject

private val texts = mapOf(
    "in_stock" to "В наличии", "preorder" to "Под заказ",
    "button_cart" to "В корзину", "button_preorder" to "Заказать",
    "preorder_note" to "Привезём под заказ: срок и цену подтвердит менеджер.",
    "preorder_cart" to "Часть товаров — под заказ. Срок и цену менеджер назовёт, когда позвонит подтвердить заказ.",
    "price_ask_short" to ASK,
)

private const val QR_LIFE_MS = 10 * 60 * 1000L
private val random = SecureRandom()

internal val accountCommands: Map<String, Handler> = mapOf(
    cmd("meta") { r ->
        r.appVersion?.let { if (it < minVersion) fail("app_too_old", "Эта версия приложения устарела. Обновите приложение, чтобы продолжить.") }
        val city = cityFor(r)
        j("currency" to "KZT", "city" to city.name,
            "cities" to seed.cities.map { j("name" to it.name, "pickup" to it.points.isNotEmpty()) },
            "points" to city.points.map { j("id" to it.id, "name" to it.name) },
            "min_version" to minVersion, "update_url" to "${r.base}app/evberel.apk", "texts" to texts)
    },
    cmd("meta.select") { r ->
        val city = seed.cities.find { it.name == r["city"].trim() } ?: fail("bad_city", "Такого города нет в списке.", mapOf("city" to "Выберите город из списка."))
        cityOf[r.sid] = city.name
        j("city" to city.name)
    },
    cmd("account.session") { r -> customerOf(r)?.let { j("customer" to customerJson(it)) } ?: j() },
    cmd("account.logout") { r -> sessions.remove(r.token); j() },
    cmd("account.login") { r ->
        val d = phoneOrFail(r["phone"])
        val c = customers.find { it.phone == d }
        if (c == null || c.password == null || c.password != r["password"]) fail("wrong_login", "Неверный номер телефона или пароль.")
        signIn(r, c)
    },
    cmd("account.register") { r ->
        val d = digits(r["telephone"])
        val errs = profileErrors(r["firstname"], d, r["email"], null)
        if (r["password"].length < 6) errs["password"] = "Пароль — не короче 6 символов."
        failFields(errs)
        val c = Cust(nextCustomerId(), r["firstname"].trim(), r["lastname"].trim(), d, r["email"].trim(), r["password"])
        customers += c
        signIn(r, c)
    },
    cmd("account.waSend") { r ->
        val d = phoneOrFail(r["phone"])
        if (customers.any { it.phone == d }) { sendCode(d, "login"); j("sent" to true, "login" to true) }
        else j("sent" to false, "register" to true)
    },
    cmd("account.waSignup") { r ->
        val d = phoneOrFail(r["phone"])
        if (customers.none { it.phone == d }) { sendCode(d, "signup"); j("sent" to true, "register" to true) }
        else j("sent" to false, "login" to true)
    },
    cmd("account.waVerify") { r ->
        val d = phoneOrFail(r["phone"])
        checkCode(d, r["code"], "login")
        signIn(r, customers.find { it.phone == d } ?: fail("not_found", "Покупатель с этим номером не найден."))
    },
    cmd("account.waRegister") { r ->
        val d = digits(r["telephone"])
        failFields(profileErrors(r["firstname"], d, "", null))
        checkCode(d, r["code"], "signup")
        val c = Cust(nextCustomerId(), r["firstname"].trim(), "", d, "", null, r["birthday"].trim())
        customers += c
        signIn(r, c)
    },
    cmd("account.save") { r ->
        val c = need(r)
        val d = digits(r["telephone"])
        failFields(profileErrors(r["firstname"], d, r["email"], c))
        c.firstname = r["firstname"].trim(); c.lastname = r["lastname"].trim(); c.phone = d; c.email = r["email"].trim()
        j("customer" to customerJson(c))
    },
    cmd("account.password") { r ->
        val c = need(r)
        val errs = linkedMapOf<String, String>()
        if (c.password != null && r["current"] != c.password) errs["current"] = "Неверный текущий пароль."
        if (r["password"].length < 6) errs["password"] = "Пароль — не короче 6 символов."
        if (r["confirm"] != r["password"]) errs["confirm"] = "Пароли не совпадают."
        failFields(errs)
        c.password = r["password"]
        j("customer" to customerJson(c))
    },
    cmd("account.addresses") { r -> bookJson(need(r)) },
    cmd("account.addressSave") { r ->
        val c = need(r)
        val id = r.int("address_id") ?: 0
        val errs = linkedMapOf<String, String>()
        if (r["city"].isBlank()) errs["city"] = "Укажите город."
        if (r["address"].isBlank()) errs["address"] = "Укажите адрес."
        failFields(errs)
        val a = if (id == 0) Addr(++addrSeq, c.id, "", "", "", false).also { addresses += it }
            else addresses.find { it.id == id && it.customerId == c.id } ?: fail("not_found", "Адрес не найден.")
        a.title = r["title"].trim().ifEmpty { "Адрес" }; a.city = r["city"].trim(); a.address = r["address"].trim()
        if (r["default"] == "1") { addresses.filter { it.customerId == c.id }.forEach { it.default = false }; a.default = true }
        else a.default = false
        ensureDefault(c)
        bookJson(c)
    },
    cmd("account.addressDelete") { r ->
        val c = need(r)
        if (!addresses.removeIf { it.id == r.int("address_id") && it.customerId == c.id }) fail("not_found", "Адрес не найден.")
        ensureDefault(c)
        bookJson(c)
    },
    cmd("account.qrInfo") { r ->
        need(r)
        val q = liveQr(r["token"])
        j("token" to q.token, "browser" to q.browser, "ip" to q.ip, "date" to q.date,
            "left" to ((q.createdMs + QR_LIFE_MS - System.currentTimeMillis()) / 1000).toInt())
    },
    cmd("account.qrApprove") { r ->
        val c = need(r)
        liveQr(r["token"]).approvedBy = c.id
        j("approved" to true)
    },
    cmd("push.register") { r ->
        val c = need(r)
        val device = sessions.getValue(r.token).device
        val p = pushes.find { it.customerId == c.id && it.device == device } ?: Push(c.id, device, "", false).also { pushes += it }
        p.token = r["push_token"].trim(); p.allowed = r["allowed"] == "1"
        j("saved" to true)
    },
)

private fun phoneOrFail(phone: String): String =
    digits(phone).takeIf { it.length == 10 } ?: fail("invalid", "Укажите номер телефона полностью.", mapOf("telephone" to "Укажите номер полностью."))

private fun Shop.nextCustomerId() = (customers.maxOfOrNull { it.id } ?: 0) + 1

/** Name, phone (free, or [self]'s own) and e-mail checks shared by register and profile. */
private fun Shop.profileErrors(firstname: String, d: String, email: String, self: Cust?): MutableMap<String, String> {
    val errs = linkedMapOf<String, String>()
    if (firstname.isBlank()) errs["firstname"] = "Укажите имя."
    if (d.length != 10) errs["telephone"] = "Укажите номер телефона полностью."
    else if (customers.any { it.phone == d && it !== self }) errs["telephone"] = "Этот номер уже зарегистрирован."
    if (email.isNotBlank() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())) errs["email"] = "Проверьте адрес почты."
    return errs
}

/** A token for this device (the device's earlier one for this customer is dropped); the guest cart joins the customer's. */
private fun Shop.signIn(r: Req, c: Cust): JsonObject {
    val device = r["device"].trim().ifEmpty { "device" }
    sessions.values.removeIf { it.customerId == c.id && it.device == device }
    val token = newToken()
    sessions[token] = Sess(token, c.id, device)
    mergeGuest(r, c)
    return j("customer" to customerJson(c), "token" to token)
}

/** The messenger "sends" a code: it is kept here and handed out only by StubServer.codeFor. */
private fun Shop.sendCode(d: String, purpose: String) {
    codes[d] = Code(d, purpose, "%06d".format(random.nextInt(1_000_000)))
}

private fun Shop.checkCode(d: String, code: String, purpose: String) {
    val k = codes[d]?.takeIf { it.purpose == purpose && !it.used }
        ?: fail("code_expired", "Код устарел. Запросите новый.", mapOf("code" to "Запросите новый код."))
    if (k.code == code.trim()) { k.used = true; return }
    if (++k.tries >= 5) { k.used = true; fail("code_expired", "Слишком много попыток. Запросите новый код.", mapOf("code" to "Запросите новый код.")) }
    fail("wrong_code", "Неверный код.", mapOf("code" to "Неверный код."))
}

/** One default address at a time: with none marked, the first one is. */
private fun Shop.ensureDefault(c: Cust) {
    val own = addresses.filter { it.customerId == c.id }
    if (own.none { it.default }) own.firstOrNull()?.default = true
}

private fun Shop.bookJson(c: Cust) = j("addresses" to addresses.filter { it.customerId == c.id }.map {
    j("address_id" to it.id, "title" to it.title, "city" to it.city, "address" to it.address, "default" to it.default)
})

/** The website's request behind a scanned text (the token itself, or a link ending in it / holding token=). */
private fun Shop.liveQr(scanned: String): Qr {
    val s = scanned.trim()
    val token = if ("token=" in s) s.substringAfter("token=").substringBefore('&') else s.trimEnd('/').substringAfterLast('/')
    val q = qrs[token] ?: fail("qr_unknown", "Код не найден. Обновите страницу на сайте и отсканируйте новый код.")
    if (q.approvedBy != null) fail("qr_used", "Этот код уже использован.")
    if (System.currentTimeMillis() - q.createdMs > QR_LIFE_MS) fail("qr_expired", "Код устарел. Обновите страницу на сайте.")
    return q
}
