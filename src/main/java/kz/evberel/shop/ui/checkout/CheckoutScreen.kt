/*
 * Renders a checkout form for the current cart and hands the entered order to checkoutPlaceOrder
 * when the user taps the order button. Two one-shot effects load saved addresses and checkout
 * options through the repository, and a third copies the customer's profile into empty recipient
 * fields. Every field is local Compose state, so any edit recomposes the form. The flags for order
 * enablement, the visible payment methods and the address block are derived from that state on
 * each recomposition. The error, field-error and submitting states are kept as State objects so
 * the submit call can write results back into the screen.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Address
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.CheckoutOptions
import kz.evberel.shop.ui.common.ChoiceRow
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.LabeledField
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.PhoneField
import kz.evberel.shop.ui.common.Segments
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.phoneValue
import kz.evberel.shop.ui.common.rememberTexts
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.ShopVm

/**
 * Shows an error view if options fail to load and a loading view until they arrive, then the full
 * form. onAddresses opens address management and defaults to doing nothing; onPlaced is passed
 * unchanged to checkoutPlaceOrder.
 */
@Composable
fun CheckoutScreen(shop: ShopVm, onAddresses: () -> Unit = {}, onPlaced: (Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val chrome = LocalChrome.current
    val customer by shop.customer.collectAsStateWithLifecycle()
    val texts = rememberTexts(shop)

    // Stays null until the options request succeeds, and the form below is only composed once it
    // is non-null.
    var opt by remember { mutableStateOf<CheckoutOptions?>(null) }
    // A non-empty value replaces the entire screen with ErrorView; an empty string means no load
    // error.
    var loadErr by remember { mutableStateOf("") }
    // The State object is held separately from the delegated var so the same instance can be
    // passed to checkoutPlaceOrder, which can then set the message shown below the totals.
    val errState = remember { mutableStateOf("") }
    var err by errState
    val fieldErrsState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var fieldErrs by fieldErrsState
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState

    var firstname by remember { mutableStateOf("") }
    var lastname by remember { mutableStateOf("") }
    var telephone by remember { mutableStateOf(phoneValue("")) }
    // Only "person" and "company" are used; the value both filters the payment list and decides
    // whether the company and БИН fields appear.
    var buyer by remember { mutableStateOf("person") }
    var company by remember { mutableStateOf("") }
    var bin by remember { mutableStateOf("") }
    var shipping by remember { mutableStateOf("") }
    var payment by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var comment by remember { mutableStateOf("") }
    var addresses by remember { mutableStateOf<List<Address>>(emptyList()) }
    // Id of the chosen saved address. Zero means none is chosen, which lets the options effect set
    // its default city.
    var addrId by remember { mutableStateOf(0) }

    // Runs once per composition. On success it selects the default address, or the first one if
    // none is marked default. An empty list or a failed request leaves the manual city and address
    // fields in use.
    LaunchedEffect(Unit) {
        val answer = context.repo().addresses()
        if (answer is Answer.Ok) {
            addresses = answer.data.addresses
            answer.data.addresses.firstOrNull { it.default }?.let { d ->
                addrId = d.id
                city = d.city
                address = d.address
            } ?: answer.data.addresses.firstOrNull()?.let { only ->
                addrId = only.id
                city = only.city
                address = only.address
            }
        }
    }

    // Runs once per composition. Defaults are chosen here because the options are needed to know
    // which codes exist; an empty shipping or payment list leaves that selection "" and keeps the
    // order button disabled.
    LaunchedEffect(Unit) {
        when (val answer = context.repo().checkoutOptions()) {
            is Answer.Ok -> {
                val data = answer.data
                opt = data
                shipping = data.shipping.firstOrNull()?.code.orEmpty()
                // По умолчанию — первый способ оплаты для «Частное лицо».
                payment = data.payment.firstOrNull { data.paymentFor[it.code] == "person" }?.code.orEmpty()
                // `data.city` is the initial city only while no saved address is chosen; a chosen
                // one keeps its own city, whichever effect completes last.
                if (addrId == 0) city = data.city
            }
            is Answer.Err -> loadErr = answer.message
        }
    }

    // Пустые поля получателя заполняются данными покупателя.
    LaunchedEffect(customer) {
        // Keyed on customer, so it runs again whenever the profile emits. A field the user has
        // typed into is kept, while a field the user cleared is refilled on the next emission.
        customer?.let { c ->
            if (firstname.isEmpty()) firstname = c.firstname
            if (lastname.isEmpty()) lastname = c.lastname
            if (telephone.text.isEmpty()) telephone = phoneValue(c.phone)
        }
    }

    // A load error replaces the whole screen. Until options arrive, only the loading view is
    // shown, so the code below can rely on a non-null `options`.
    if (loadErr.isNotEmpty()) { ErrorView(loadErr); return }
    val options = opt
    if (options == null) { Loading(); return }

    // Адрес нужен только для способов доставки, которые не являются самовывозом.
    val showAddress = shipping.isNotEmpty() && shipping !in options.pickupCodes

    // For example, with buyer "company" and no payment method mapped to "company", payment stays
    // "" and the button stays disabled until the buyer type changes.
    val orderEnabled = !submitting && shipping.isNotEmpty() && payment.isNotEmpty()

    // The scrolling form and the order button are stacked in one Box. The button is declared last,
    // so it draws over the bottom of the form.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    // The 76dp bottom value passed to chromePadding is larger than the button's 46dp height plus
    // its 10dp gap, so the last lines can scroll out from under the overlaid button.
    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(chromePadding(bottom = 76.dp))
    ) {
        // The step header is static and always marks the first step as active; it does not follow
        // form progress.
        Steps()

        Block("Получатель") {
            // Switching buyer type resets payment to the first method allowed for the new type,
            // because the payment list below is filtered by buyer and the old choice could
            // otherwise stay selected while hidden. If no method matches, payment becomes "".
            Segments(
                options = listOf("person" to "Частное лицо", "company" to "Организация"),
                selected = buyer,
                onSelect = { buyer = it; payment = options.payment.firstOrNull { m -> options.paymentFor[m.code] == it }?.code.orEmpty() }
            )
            Text(
                "Данные из вашего кабинета. Если заказ на другого человека — поправьте.",
                color = muted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 10.dp)
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Error flags only test whether fieldErrs contains the field key; the message text
                // in the map is not shown next to the field.
                LabeledField("Имя", firstname, { firstname = it }, modifier = Modifier.weight(1f), error = "firstname" in fieldErrs)
                LabeledField("Фамилия", lastname, { lastname = it }, modifier = Modifier.weight(1f), error = "lastname" in fieldErrs)
            }
            Box(modifier = Modifier.padding(top = 8.dp)) {
                PhoneField("Телефон", telephone, { telephone = it }, error = "telephone" in fieldErrs)
            }
            // Company and БИН values stay in state when the user switches back to "person"; they
            // are hidden, not cleared, and are still passed at submit.
            if (buyer == "company") {
                Box(modifier = Modifier.padding(top = 8.dp)) {
                    LabeledField("Название организации", company, { company = it }, error = "company" in fieldErrs)
                }
                Box(modifier = Modifier.padding(top = 8.dp)) {
                    LabeledField("БИН", bin, { bin = it }, placeholder = "12 цифр", error = "bin" in fieldErrs,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                }
            }
        }

        Block("Доставка") {
            // Tapping a row only changes the shipping code; showAddress then decides whether the
            // address section appears.
            for (method in options.shipping) {
                ChoiceRow(title = method.name, hint = method.text, selected = shipping == method.code, onClick = { shipping = method.code })
            }
            if (showAddress) {
                // Сохранённые адреса выбираются одной строкой «Город, адрес»; без них город и адрес вводятся вручную.
                if (addresses.isNotEmpty()) {
                    Text(
                        "Адрес доставки",
                        color = ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 6.dp, bottom = 6.dp)
                    )
                    for (d in addresses) {
                        // Empty parts are dropped before joining, so an address with an empty city
                        // and "Abay 10" shows as "Abay 10" without a leading comma.
                        val oneLine = listOf(d.city, d.address).filter { it.isNotEmpty() }.joinToString(", ")
                        // Selecting a row copies its city and address into the same fields the
                        // manual inputs use, so the submit call reads one pair of values either
                        // way.
                        ChoiceRow(title = oneLine, hint = d.title, selected = addrId == d.id, onClick = {
                                addrId = d.id
                                city = d.city
                                address = d.address
                            })
                    }
                    // The address list is loaded only once per composition, so an address added
                    // through onAddresses appears here only after the screen is composed again.
                    Row(modifier = Modifier.fillMaxWidth().clickable { onAddresses() }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(16.dp), tint = amberPress)
                        Text("Другой адрес", color = amberPress, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp))
                    }
                } else {
                    // City has no error flag, unlike the street field, even though both values are
                    // submitted.
                    Box(modifier = Modifier.padding(top = 4.dp)) { LabeledField("Город", city, { city = it }) }
                    Box(modifier = Modifier.padding(top = 8.dp)) { LabeledField("Улица, дом, квартира", address, { address = it }, error = "address" in fieldErrs) }
                    Row(modifier = Modifier.fillMaxWidth().clickable { onAddresses() }.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(16.dp), tint = amberPress)
                        Text("Завести адрес заранее", color = amberPress, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        }

        Block("Оплата") {
            // The filter uses the same buyer key that onSelect uses to pick the default, so the
            // selected code is normally one of the rows drawn here.
            for (method in options.payment.filter { options.paymentFor[it.code] == buyer }) {
                ChoiceRow(title = method.name, hint = "", selected = payment == method.code, onClick = { payment = method.code })
            }
            Box(modifier = Modifier.padding(top = 4.dp)) { LabeledField("Комментарий к заказу", comment, { comment = it }) }
        }

        // The cart summary comes from the same options response, so totals are not refreshed while
        // the screen stays open.
        val cart = options.cart
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Text("Итого", color = ink, fontSize = 14.sp)
            // If every item is a preorder, the ask-price text is shown instead of a sum. Otherwise
            // the last totals entry is shown, or nothing if the list is empty. Text keys missing
            // from `texts` fall back to the built-in strings.
            Text(
                if (cart.allPreorder)
                    texts["price_ask_short"] ?: "Цена по запросу"
                else
                    cart.totals.lastOrNull()?.text.orEmpty(),
                color = if (cart.allPreorder) warn else ink,
                fontSize = if (cart.allPreorder) 18.sp else 19.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
        // This note depends only on hasPreorder, so it can appear together with the ask-price
        // total when every item is a preorder.
        if (cart.hasPreorder) {
            Text(
                texts["preorder_cart"] ?: "В заказе есть позиции под заказ. Менеджер подтвердит срок поставки, когда позвонит.",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = amberPress,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }

        // Shown only after checkoutPlaceOrder sets a message through errState, since the click
        // handler clears it first.
        if (err.isNotEmpty()) {
            Text(err, color = warn, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }

        Box(modifier = Modifier.height(16.dp))
    }

    // The bottom offset adds 10dp to the chrome's bottom padding so the button sits above any
    // bottom bar. The disabled look, bgAlt with muted text, follows orderEnabled.
    Box(modifier = Modifier
        .align(Alignment.BottomCenter)
        .padding(start = 16.dp, end = 16.dp, bottom = chrome.calculateBottomPadding() + 10.dp)
        .fillMaxWidth()
        .height(46.dp)
        .clip(RoundedCornerShape(12.dp))
        .background(if (orderEnabled) amber else bgAlt)
        .clickable(enabled = orderEnabled) {
            // Setting submitting first disables the button at once and blocks double taps. Stale
            // messages are cleared so only the new attempt's errors show. The button becomes
            // usable again only through submittingState, which is handed to the call.
            submitting = true; err = ""; fieldErrs = emptyMap()
            scope.launch {
                // Each field value is wrapped in a new mutableStateOf that is not linked to the
                // screen's own state, so the call gets a snapshot from the moment of the tap.
                // Edits made while it runs are not seen, and writes to these wrappers do not reach
                // the form.
                checkoutPlaceOrder(context, shop, onPlaced, mutableStateOf(firstname), mutableStateOf(lastname),
                    mutableStateOf(telephone), mutableStateOf(buyer), mutableStateOf(shipping), mutableStateOf(payment),
                    mutableStateOf(city), mutableStateOf(address), mutableStateOf(comment), mutableStateOf(company),
                    mutableStateOf(bin), errState, fieldErrsState, submittingState)
            }
        },
        contentAlignment = Alignment.Center
    ) {
        Text("Оформить заказ", color = if (orderEnabled) ink else muted, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold)
    }
    }
}

/**
 * Three equal-width labels split the row through weight(1f); the active flags are fixed literals.
 */
@Composable
private fun Steps() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Step(1, "Доставка", true, Modifier.weight(1f))
        Step(2, "Оплата", false, Modifier.weight(1f))
        Step(3, "Подтверждение", false, Modifier.weight(1f))
    }
}

@Composable
private fun Step(n: Int, label: String, active: Boolean, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // With a 22dp height and an 11dp corner radius, a one-digit badge renders as a rounded
        // pill that is amber when active and bgAlt otherwise.
        Box(
            modifier = Modifier.height(22.dp).clip(RoundedCornerShape(11.dp)).background(if (active) amber else bgAlt).padding(horizontal = 6.dp),
            contentAlignment = Alignment.Center
        ) { Text(n.toString(), color = ink, fontSize = 11.5.sp, fontWeight = FontWeight.Bold) }
        Text(label, color = if (active) ink else muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Emits two siblings into the caller's layout: a padded titled column holding content, then a
 * full-width divider.
 */
@Composable
private fun Block(title: String, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 10.dp))
        content()
    }
    // This divider sits outside the padded column, so it spans the full width below every block,
    // including the last one.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(line))
}
