/*
 * Drives the cart, favourites, checkout and buy-again flows end to end under Robolectric, against
 * a ServerRule and a Compose rule. Whatever a test needs up front is set through app.repo or the
 * stub server before start() launches the app: sign-in, cart lines, a saved address, a placed
 * order, or a slowed checkout.options call. The screens therefore load it on their first show. The
 * helpers reach a screen: tab taps a bottom-bar label, openProduct searches for a product and
 * opens its page, and checkoutWithADrill opens checkout with product 104 in the cart. Assertions
 * read texts, content descriptions and, for orders, the repository's own answer.
 */
package kz.evberel.shop

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kz.evberel.shop.net.Answer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Cart, wishlist and favourites, checkout and placing an order, buy again (jobs C1–C6). */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class CartTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * The login result is not checked; tests that call this rely on it succeeding.
     */
    private fun signIn() = runBlocking { app.repo.login(PHONE, PASSWORD, "test") }

    private fun start() { launchApp(); compose.pastSplash() }

    /**
     * The unmerged tree finds the label even when it is merged into its tab's semantics.
     */
    private fun tab(label: String) = compose.onNodeWithText(label, useUnmergedTree = true).performClick()

    /** From the search tab to the product's page. */
    private fun openProduct(query: String, name: String) {
        tab("Поиск")
        // onNode expects exactly one text field on the search tab and fails if there are more.
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        // The «Код:» text marks that the product page has loaded.
        compose.waitForText("Код:", substring = true)
    }

    /** The cart with one drill ДУ-550 in it, opened on the checkout page. */
    private fun checkoutWithADrill() {
        signIn()
        // Added before launch, so the cart already holds the line when its tab opens.
        runBlocking { app.repo.cartAdd(104, 1) }
        start()
        tab("Корзина")
        compose.waitForText("Оформить заказ")
        compose.onNodeWithText("Оформить заказ").performClick()
        // Waits for «Айгерим» in the form as the sign that checkout has loaded the customer's
        // data.
        compose.waitForText("Айгерим")
    }

    @Test fun twoProductsAddedFromTheirPagesMakeTheCart() {
        start()
        openProduct("Makita DF", "Дрель-шуруповёрт Makita DF333DWYE")
        compose.onNodeWithText("В корзину").performClick()
        compose.waitForText("Товар в корзине")
        // The clock moves only when advanced, so 4,100ms are pushed forward for the «Товар в
        // корзине» notice to disappear.
        compose.mainClock.advanceTimeBy(4_100)
        compose.onNodeWithText("Товар в корзине").assertDoesNotExist()
        openProduct("ДУ-550", "Дрель ударная Зубр ДУ-550")
        compose.onNodeWithText("В корзину").performClick()
        compose.waitForText("«Дрель ударная Зубр ДУ-550»", substring = true)
        tab("Корзина")
        compose.waitForText("В корзине: 2 позиции")
        compose.onNodeWithText("Товары (2 шт.)").assertExists()
        // The same sum appears in two places on the cart page.
        compose.onAllNodesWithText("64 980 ₸").assertCountEquals(2)
    }

    @Test fun aLineIsEditedWithinItsLimitAndRemoved() {
        // No sign-in here, so the cart is filled for a guest, with 5 units of product 101.
        runBlocking { app.repo.cartAdd(101, 5) }
        start()
        tab("Корзина")
        compose.waitForText("В корзине: 5 позиций")
        // At 5 units, «+» shows the limit message, and the count stays at 5.
        compose.onNodeWithText("+").performClick()
        compose.waitForText("не больше 5 шт. в одном заказе", substring = true)
        compose.onNodeWithText("В корзине: 5 позиций").assertExists()
        compose.onNodeWithText("−").performClick()
        compose.waitForText("В корзине: 4 позиции")
        // 4 units total 183 960 ₸, or 45 990 ₸ each, and the sum appears in three places.
        compose.onAllNodesWithText("183 960 ₸").assertCountEquals(3)
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.waitForText("Ваша корзина пуста")
    }

    @Test fun aHeartedProductIsInTheFavourites() {
        signIn()
        start()
        openProduct("ДУ-550", "Дрель ударная Зубр ДУ-550")
        compose.onNodeWithContentDescription("В избранное").performClick()
        // assertExists throws until the heart switches, so runCatching turns it into a condition
        // that waitUntil can poll.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithContentDescription("Убрать из избранного").assertExists() }.isSuccess }
        tab("Профиль")
        compose.waitForText("Избранное")
        compose.onNodeWithText("Избранное").performClick()
        compose.waitForText("Товары (1)")
        compose.onNodeWithText("Дрель ударная Зубр ДУ-550").assertExists()
    }

    @Test fun anOrderPlacedFromTheCartGetsItsNumber() {
        checkoutWithADrill()
        compose.onNodeWithText("Оформить заказ").performClick()
        // The stub server numbers the first order 1001.
        compose.waitForText("Заказ №1001 оформлен")
        compose.onNodeWithText("На главную").performClick()
        tab("Корзина")
        compose.waitForText("Ваша корзина пуста")
    }

    /** A saved address chosen before the slower checkout options arrive keeps its own city. */
    @Config(qualifiers = "w360dp-h1000dp")
    @Test fun aSavedAddressKeepsItsCityWhenTheOptionsComeLater() {
        signIn()
        runBlocking { app.repo.saveAddress(0, "Дом", "Астана", "пр. Абая, 45", true) }
        // Delays the stub's next checkout.options answer, so the courier option is picked before
        // the options arrive.
        server.server.slowNext("checkout.options", 1_000)
        checkoutWithADrill()
        compose.tap("Курьер по городу Алматы")
        compose.onNodeWithText("Оформить заказ").performClick()
        compose.waitForText("Заказ №1001 оформлен")
        // The stored address must be the saved Астана one, city and street joined by a comma, not
        // one rebuilt for Алматы.
        assertEquals("Астана, пр. Абая, 45", (runBlocking { app.repo.order(1001) } as Answer.Ok).data.address)
    }

    @Test fun anEmptyRequiredFieldGetsTheServersError() {
        checkoutWithADrill()
        // Clears the field holding the name, so the server's «Укажите имя.» must appear and no
        // order number may follow.
        compose.onNode(hasSetTextAction() and hasText("Айгерим")).performTextClearance()
        compose.onNodeWithText("Оформить заказ").performClick()
        compose.waitForText("Укажите имя.")
        compose.onNodeWithText("Заказ №1001 оформлен").assertDoesNotExist()
    }

    @Test fun anOrderIsBoughtAgain() {
        signIn()
        runBlocking {
            app.repo.cartAdd(119, 4)
            // The order is placed directly with its form fields, bypassing the UI. Its result is
            // not checked.
            app.repo.placeOrder(mapOf("firstname" to "Айгерим", "telephone" to PHONE, "buyer" to "person",
                "shipping_method" to "courier", "payment_method" to "cash", "address" to "Абая, 1"))
        }
        start()
        compose.onNodeWithContentDescription("Мои заказы").performClick()
        compose.waitForText("Заказ №1001")
        compose.onNodeWithText("Заказ №1001").performClick()
        compose.waitForText("Купить снова")
        // Invokes the node's OnClick semantics action directly rather than injecting a touch.
        compose.onNodeWithText("Купить снова").performSemanticsAction(SemanticsActions.OnClick)
        // One line is added back, and the cart then shows the 4 units of product 119.
        compose.waitForText("Добавлено в корзину: 1.")
        tab("Корзина")
        compose.waitForText("В корзине: 4 позиции")
        compose.onNodeWithText("Коннектор для шланга Gardena").assertExists()
    }
}
