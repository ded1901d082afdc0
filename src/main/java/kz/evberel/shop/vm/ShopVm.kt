package kz.evberel.shop.vm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import javax.crypto.Cipher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kz.evberel.shop.EvberelApp
import kz.evberel.shop.data.AppVersion
import kz.evberel.shop.data.CartStore
import kz.evberel.shop.data.Lock
import kz.evberel.shop.data.Pin
import kz.evberel.shop.data.Updater
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Customer
import kz.evberel.shop.net.ErrCode
import kz.evberel.shop.net.Meta
import kz.evberel.shop.net.Product
import kz.evberel.shop.net.Wishlist
import kz.evberel.shop.push.Token

/** Общее состояние приложения: площадка, витрина, вход, лок. */
class ShopVm(private val app: Application) : AndroidViewModel(app) {

    /**
     * Throws ClassCastException if the Application is not EvberelApp.
     */
    private val repo = (app as EvberelApp).repo
    private val prefs = (app as EvberelApp).prefs
    val lock = Lock(app)
    /** Пин входа. Отдельно от отпечатка — Lock. */
    val pin = Pin(app)
    private val _hasPin = MutableStateFlow(false)
    val hasPin: StateFlow<Boolean> = _hasPin
    private val _pushOn = MutableStateFlow(false)
    val pushOn: StateFlow<Boolean> = _pushOn
    val cartStore = CartStore(repo)

    private val _meta = MutableStateFlow<Meta?>(null)
    val meta: StateFlow<Meta?> = _meta
    internal val _customer = MutableStateFlow<Customer?>(null)
    val customer: StateFlow<Customer?> = _customer
    /** Сервер сообщил, что версия приложения устарела. */
    private val _tooOld = MutableStateFlow(false)
    val tooOld: StateFlow<Boolean> = _tooOld
    private var looked = false
    private val _update = MutableStateFlow<AppVersion?>(null)
    val update: StateFlow<AppVersion?> = _update
    internal val _updateBusy = MutableStateFlow(false)
    val updateBusy: StateFlow<Boolean> = _updateBusy
    internal val _updatePercent = MutableStateFlow(0)
    val updatePercent: StateFlow<Int> = _updatePercent
    internal val _updateSaid = MutableStateFlow("")
    val updateSaid: StateFlow<String> = _updateSaid
    /** Нет связи с сервером. */
    private val _offline = MutableStateFlow(false)
    val offline: StateFlow<Boolean> = _offline
    private val _base = MutableStateFlow("")
    val base: StateFlow<String> = _base
    private val _added = MutableStateFlow<Added?>(null)
    val added: StateFlow<Added?> = _added

    private val _wishIds = MutableStateFlow<Set<Int>>(emptySet())
    val wishIds: StateFlow<Set<Int>> = _wishIds
    private val _wishes = MutableStateFlow<List<Product>>(emptyList())
    val wishes: StateFlow<List<Product>> = _wishes
    private val _wishLoading = MutableStateFlow(false)
    val wishLoading: StateFlow<Boolean> = _wishLoading

    private val _lockOn = MutableStateFlow(false)
    val lockOn: StateFlow<Boolean> = _lockOn
    /** Приложение закрыто замком или пином до разблокировки. */
    private val _locked = MutableStateFlow(false)
    val locked: StateFlow<Boolean> = _locked
    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready
    internal val _repairsBadge = MutableStateFlow(0)
    val repairsBadge: StateFlow<Int> = _repairsBadge
    internal val _ordersBadge = MutableStateFlow(0)
    val ordersBadge: StateFlow<Int> = _ordersBadge

    init {
        start()
        // Бейджи перечитываются при смене покупателя и при каждом пуше.
        viewModelScope.launch {
            // StateFlow.collect delivers the current value at once, so this also runs at start
            // with a null customer and zeroes the badges.
            _customer.collect(BadgeCollector(this@ShopVm))
        }
        viewModelScope.launch {
            (app as EvberelApp).pushTick.collect(BadgeCountCollector(this@ShopVm))
        }
    }

    fun refreshBadges() {
        // Badges are per customer and are not requested while the app is locked.
        if (_customer.value == null || _locked.value) return

        viewModelScope.launch {
            (repo.badges() as? Answer.Ok)?.data?.let {
                _repairsBadge.value = it.repairs
                _ordersBadge.value  = it.orders
            }
        }
    }

    fun repairsSeen() {
        // Оптимистично: бейдж гаснет сразу, без ожидания ответа.
        _repairsBadge.value = 0
        viewModelScope.launch { repo.repairsSeen() }
    }

    fun ordersSeen() {
        // Optimistic in the same way as repairsSeen.
        _ordersBadge.value = 0
        viewModelScope.launch { repo.ordersSeen() }
    }

    /** Повторить заказ: положить товары в корзину и сообщить, сколько легло. */
    fun buyAgain(items: List<Pair<Int, String>>) {
        // An empty list makes no request and leaves _added unchanged.
        if (items.isEmpty()) return
        viewModelScope.launch {
            _added.value = when (val r = cartStore.repeat(items)) {
                is Answer.Ok -> {
                    val skipped = r.data.skipped.size
                    when {
                        // If nothing was added, this counts as a failure even when items were
                        // skipped. For example, 3 items with 2 added and 1 skipped give the
                        // partial message.
                        r.data.added == 0 -> Added(false, "Эти товары сейчас нельзя купить на сайте.")
                        skipped > 0 -> Added(true, "Добавлено в корзину: ${r.data.added}. " +
                            "Не добавлено: $skipped — их сейчас нет в продаже.")
                        else -> Added(true, "Добавлено в корзину: ${r.data.added}.")
                    }
                }
                is Answer.Err -> Added(false, r.message)
            }
        }
    }

    fun start() {
        viewModelScope.launch {
            repo.warmUp()
            _base.value = repo.base()
            when (val m = repo.meta()) {
                is Answer.Ok -> { _meta.value = m.data; _offline.value = false }
                is Answer.Err -> {
                    // app_too_old — нужно обновление, а не «нет сети».
                    _tooOld.value = m.code == ErrCode.TOO_OLD
                    // Any other error code leaves both flags false. Only Ok clears offline.
                    _offline.value = m.code == ErrCode.OFFLINE
                }
            }

            _lockOn.value = lock.enabled()
            // Only the fingerprint lock starts the app locked. A pin alone keeps _locked false but
            // skips the session check below, so the customer stays null until unlockWithPin.
            _locked.value = _lockOn.value
            _hasPin.value = pin.exists()
            // Без замка и пина проверяем сессию по сохранённому входу.
            if (!_locked.value && !_hasPin.value) {
                (repo.session() as? Answer.Ok)?.data?.customer?.let { _customer.value = it }
            }
            // Ready is set once meta and the session are known. The cart and wishes load after the
            // UI is already shown.
            _ready.value = true

            cartStore.refresh()
            // Избранное и пуш — только для вошедшего покупателя.
            if (_customer.value != null) {
                loadWishes()
                refreshPush()
            }
        }
    }

    /** Сменился покупатель: при входе снимаем блокировку и грузим избранное, при выходе чистим. */
    fun setCustomer(value: Customer?) {
        _customer.value = value
        // Logging in clears the lock flag. Logging out only empties the wishes.
        if (value != null) {
            _locked.value = false
            loadWishes()
            refreshPush()
        } else clearWishes()
    }

    /** Обновить список желаний с сервера. */
    fun loadWishes() {
        viewModelScope.launch {
            _wishLoading.value = true
            (repo.wishlist() as? Answer.Ok)?.data?.let(::store)
            // Cleared after an Err answer too, and the old list is kept.
            _wishLoading.value = false
        }
    }

    /** Добавить или убрать. Меняем с ответа сервера: там авторитетный список. */
    fun toggleWish(productId: Int, needLogin: () -> Unit = ToggleWishCallback) {
        // A guest gets only the needLogin callback. No request is made.
        if (_customer.value == null) { needLogin(); return }
        viewModelScope.launch {
            // Add or remove is chosen by the local set. The result is then replaced from the
            // server answer.
            val r = if (_wishIds.value.contains(productId)) repo.wishRemove(productId)
                    else repo.wishAdd(productId)
            (r as? Answer.Ok)?.data?.let(::store)
        }
    }

    private fun store(w: Wishlist) {
        _wishIds.value = w.ids.toSet()
        _wishes.value = w.products
    }

    private fun clearWishes() {
        _wishIds.value = emptySet()
        _wishes.value = emptyList()
    }

    /** Сменить город и перечитать meta с сервера. */
    fun chooseCity(city: String) {
        viewModelScope.launch {
            // Meta is reread only if the server accepted the new city.
            if (repo.chooseCity(city) is Answer.Ok)
                (repo.meta() as? Answer.Ok)?.data?.let { _meta.value = it }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The server logout runs first, while the token is still open, and then the local keys
            // and state are wiped.
            repo.logout()
            // Стираем сохранённые ключи входа и сбрасываем состояние.
            lock.forget()
            pin.forget()
            prefs.closeOpened()
            _lockOn.value = false; _locked.value = false
            _hasPin.value = false
            _customer.value = null
            clearWishes()
            // The cart is reread after the session is gone.
            cartStore.refresh()
        }
    }

    /** Открыть по отпечатку: cipher из CryptoObject биометрии. */
    fun unlock(cipher: Cipher, done: (String) -> Unit = UnlockCallback) {
        viewModelScope.launch {
            // Ошибка расшифровки (например, сменились отпечатки) —
            // считаем замок сброшенным.
            runCatching { lock.open(cipher) }.getOrDefault("").let { token ->
                if (token.isNotEmpty()) {
                    prefs.openWith(token)
                    // Проверяем, что сессия по токену жива.
                    (repo.session() as? Answer.Ok)?.data?.customer?.let { _customer.value = it }
                    // The customer is still null from start() while locked, so a failed session
                    // check leaves the app locked.
                    if (_customer.value == null) {
                        done("Не удалось восстановить вход. Войдите паролем.")
                        return@launch
                    }
                    _locked.value = false
                    cartStore.refresh()
                    loadWishes()
                    refreshPush()
                    done("")
                } else {
                    // Ключ не открылся: замок сброшен, продолжаем как гость.
                    lock.forget()
                    _lockOn.value = false; _locked.value = false
                    _customer.value = null
                    done("Вход по отпечатку сброшен: в телефоне изменился набор отпечатков. Войдите паролем.")
                }
            }
        }
    }

    /** Закрыть кабинет вручную: как при запуске — до отпечатка или пин-кода. */
    fun lock() {
        prefs.closeOpened()
        _locked.value = _lockOn.value
        setCustomer(null)
    }

    /** Открыть пин-кодом. Пин открывает сохранённый токен, сессия проверяется на сервере.
     *  stale() — сессия по токену не жива: пин стёрт, нужен пароль.
     */
    fun unlockWithPin(code: String, stale: () -> Unit = UnlockWithPinCallback, done: (String) -> Unit) {
        viewModelScope.launch {
            // Пока действует блокировка после неудачных попыток, пин не проверяем.
            val secs = pin.blockedFor()
            if (secs > 0) {
                // Rounds up to whole minutes. For example, 90 s gives 90 / 60 + 1 = 2 min, and 59
                // s gives 1 min.
                done("Слишком много попыток. Попробуйте через ${secs / 60 + 1} мин.")
                return@launch
            }
            val token = pin.open(code)
            if (token.isEmpty()) {
                val left = pin.left()
                // The fifth failure blocks the pin (and restarts the count), so the text shows the
                // block instead of a count.
                done(if (pin.blockedFor() > 0) "Слишком много попыток. Попробуйте через 15 мин."
                     else "Неверный пин-код. Осталось попыток: $left")
                return@launch
            }
            prefs.openWith(token)
            // Unlocked before the session check so the request runs with the opened token. The Err
            // branch below locks again.
            _locked.value = false
            val session = repo.session()
            (session as? Answer.Ok)?.data?.customer?.let { _customer.value = it }
            if (_customer.value != null) {
                cartStore.refresh()
                loadWishes()
                refreshPush()
                done("")
                return@launch
            }
            // An Err here is a network or server failure rather than a rejected token, so the pin
            // is kept and the screen is locked again.
            if (session is Answer.Err) {
                // Сервер не подтвердил сессию: снова закрываем, пин остаётся.
                prefs.closeOpened()
                _locked.value = true
                done(if (session.code == ErrCode.OFFLINE) "Нет связи с магазином. Попробуйте ещё раз."
                     else "Магазин не ответил. Попробуйте ещё раз через минуту.")
                return@launch
            }
            // Reached only when the session answered Ok without a customer, so the stored token is
            // dead: the pin is erased and stale() asks for the password.
            pin.forget()
            prefs.closeOpened()
            _hasPin.value = false
            stale()
        }
    }

    /** Завести пин-код: он запирает текущий токен входа. */
    fun createPin(code: String, done: (String) -> Unit) {
        viewModelScope.launch {
            val token = prefs.token()
            if (token.isEmpty()) {
                done("Сначала войдите — пин запирает именно ваш вход.")
                return@launch
            }
            // onFailure is inline, so return@launch ends the coroutine, and the token is not
            // reopened when the pin could not be stored.
            runCatching { pin.set(code, token) }
                .onFailure {
                    done("Не удалось завести пин-код на этом телефоне. Входите по паролю.")
                    return@launch
                }
            prefs.openWith(token)
            _hasPin.value = true
            done("")
        }
    }

    /** Завести вход по отпечатку: токен запирается cipher'ом из биометрии. */
    fun enableLock(cipher: Cipher, done: (String) -> Unit = EnableLockCallback) {
        viewModelScope.launch {
            val token = prefs.token()
            if (token.isEmpty()) {
                done("Сначала войдите — замок запирает именно ваш вход.")
                return@launch
            }
            // Only lockOn is set. The current session stays open until the next start.
            runCatching { lock.lock(token, cipher) }
                .onSuccess { prefs.openWith(token); _lockOn.value = true; done("") }
                .onFailure { done("Не удалось включить вход по отпечатку.") }
        }
    }

    /** Снять замок по отпечатку. */
    fun disableLock(done: (String) -> Unit = DisableLockCallback) {
        viewModelScope.launch {
            val token = prefs.token()
            lock.unlock(token)
            _lockOn.value = false; _locked.value = false
            done("")
        }
    }

    // ── Корзина ──────────────────────────────────────────────────────────────
    val cart = cartStore.cart

    /** Результат последнего добавления в корзину. */
    data class Added(val ok: Boolean, val message: String)

    /** Добавить товар в корзину; done получает сообщение сервера или текст по умолчанию. */
    fun addToCart(productId: Int, quantity: Int, done: (String) -> Unit = AddToCartCallback) {
        viewModelScope.launch {
            val result = when (val r = cartStore.add(productId, quantity)) {
                is Answer.Ok -> Added(true, r.data.message.ifEmpty { "Товар добавлен в корзину" })
                is Answer.Err -> Added(false, r.message)
            }
            // Stored before done so the result stays visible until addedSeen.
            _added.value = result
            done(result.message)
        }
    }

    /** Сообщение о добавлении показано. */
    fun addedSeen() { _added.value = null }

    // ── Push-уведомления ─────────────────────────────────────────────────────

    /** Сверить разрешение на уведомления с сервером. */
    fun refreshPush() = syncPush(Token.granted(getApplication()))

    fun syncPush(granted: Boolean) {
        viewModelScope.launch {
            // Без сессии сервер уведомлять некуда — не дёргаем зазря.
            if (_customer.value == null) { _pushOn.value = false; return@launch }
            // Без разрешения отправляем пустой токен.
            val token = if (granted) Token.fetch() else ""
            repo.registerPush(token, granted)
            // Push counts as on only when permission is granted and a token was obtained.
            _pushOn.value = granted && token.isNotEmpty()
        }
    }

    // ── Обновление ───────────────────────────────────────────────────────────
    /** Спросить сервер о версии. Автоматически — один раз; при ручной проверке
     *  сообщаем и об отсутствии обновления. */
    fun checkUpdate(manual: Boolean = false) {
        // looked is set before the request, so a failed automatic check is not repeated. A manual
        // check always runs.
        if (!manual && looked) return
        looked = true
        viewModelScope.launch {
            // The base is read from the repo while start() has not filled _base yet.
            val base = _base.value.ifEmpty { repo.base() }
            val v = Updater.look(base)
            // If there is no newer version, the automatic check stays silent. The manual check
            // reports a failed request (v is null) or that the version is current.
            if (Updater.newer(v)) _update.value = v
            else if (manual) _updateSaid.value =
                if (v == null) "Не удалось спросить сервер. Проверьте связь."
                else "У вас последняя версия."
        }
    }

    /** Отложить обновление. */
    fun updateLater() { _update.value = null }

    /** Сообщение об обновлении прочитано. */
    fun updateSeen() { _updateSaid.value = "" }

    /** Скачать APK сервера и открыть установщик. */
    fun installUpdate(context: Context) {
        val v = _update.value ?: return
        // Nothing is downloaded without the install permission. The user has to call install again
        // after granting it.
        if (!Updater.allowed(context)) {
            // Нет разрешения на установку — просим его до скачивания.
            _updateSaid.value = "Разрешите установку из этого приложения — " +
                "телефон сейчас откроет нужную настройку."
            Updater.askAllow(context)
            return
        }
        // Set before the coroutine so progress shows at once. The download callback moves the
        // percent.
        _updateBusy.value = true
        _updatePercent.value = 0
        _updateSaid.value = ""
        viewModelScope.launch { InstallUpdateJob(context, v, this@ShopVm).run() }
    }
}
