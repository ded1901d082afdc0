/*
 * Checks the orders area end to end: data is made through the app's repository or changed on the
 * server rule, then the app is launched and the tests navigate by visible text. Clicks go through
 * the OnClick semantics action, and scrolling goes through scrollTo, which retries until the list
 * holds its target. placeOrder and requestRepair return the numbers the screens show. Between
 * steps, setOrderStatus and awaitApproval change those orders and tickets on the server.
 */
package kz.evberel.shop

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Badges
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Orders placed on the site, in-store purchases, repair tickets and their badges (jobs E1–E7). */
@RunWith(AndroidJUnit4::class)
class OrdersTest {
    /**
     * signedIn is set, and the repository calls in the helpers below make no login of their own.
     */
    @get:Rule(order = 0) val server = ServerRule(signedIn = true)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** An order placed as checkout places it: a drill, by courier, cash. Returns its number. */
    private fun placeOrder(): Int = runBlocking {
        // Product 104 is the Zubr drill that the order page later lists.
        app.repo.cartAdd(104, 1)
        // The form keys are the checkout's field names; the Answer.Ok cast fails the test if the
        // server refuses the order.
        val form = mapOf("firstname" to "Асель", "lastname" to "Нурланова", "telephone" to PHONE, "buyer" to "person",
            "shipping_method" to "courier", "payment_method" to "cash", "city" to "Алматы", "address" to "ул. Абая, 1")
        (app.repo.placeOrder(form) as Answer.Ok).data.orderId
    }

    /** A ticket for the drill of sale 501, to be brought to point 1. */
    private fun requestRepair(): Int = runBlocking { (app.repo.repairsRequest(501, 1, 1, "Не включается") as Answer.Ok).data.ticketId }

    /** Taps what shows this text, wherever it lies under the bars of the small test screen. */
    private fun tap(text: String, substring: Boolean = false) =
        compose.onNodeWithText(text, substring).performSemanticsAction(SemanticsActions.OnClick)

    /** Scrolls the screen's list to what shows this text, once it has come. */
    private fun scrollTo(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        // performScrollToNode throws while no list item matches yet; runCatching turns that into
        // false, so the wait retries for up to 10 s. A second scrollable node on screen would make
        // onNode fail every time.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    private fun openOrders() {
        launchApp()
        compose.pastSplash()
        compose.onNodeWithContentDescription("Мои заказы").performClick()
    }

    private fun openOrder(id: Int) {
        openOrders()
        compose.waitForText("Заказ №$id")
        // The list row, then its Подробнее link; the order page counts as open once its delivery
        // and payment section shows.
        tap("Заказ №$id")
        tap("Подробнее")
        compose.waitForText("Получение и оплата")
    }

    /** Cancels the open order: its button, then the confirmation. */
    private fun cancel() {
        scrollTo("Отменить заказ")
        tap("Отменить заказ")
        // The confirmation's button reads Отменить, a different text from the page's Отменить
        // заказ.
        tap("Отменить")
    }

    private fun openRepairs() {
        launchApp()
        compose.pastSplash()
        compose.onNodeWithText("Профиль", useUnmergedTree = true).performClick()
        compose.waitForText("Сервис-центр")
        tap("Сервис-центр")
    }

    @Test fun aPlacedOrderShowsInTheListAndOnItsPage() {
        openOrder(placeOrder())
        scrollTo("Наличными при получении")
        scrollTo("Дрель ударная Зубр ДУ-550")
    }

    @Test fun cancellingAnOrderSaysSoAndShowsTheNewStatus() {
        openOrder(placeOrder())
        cancel()
        compose.waitForText("Отменён")
        scrollTo("Заказ отменён")
        compose.onNodeWithText("Отменить заказ").assertDoesNotExist()
    }

    @Test fun cancellingTooLateShowsTheServersMessage() {
        val id = placeOrder()
        openOrder(id)
        // The status changes on the server after the page is open, so the page still offers
        // cancelling and the refusal shown comes from the server.
        server.server.setOrderStatus(id, "shipped", canCancel = false)
        cancel()
        scrollTo("уже нельзя отменить", substring = true)
        scrollTo("Отправлен")
        compose.onNodeWithText("Отменить заказ").assertDoesNotExist()
    }

    @Test fun seededPurchasesPageOnAndARepairRequestLeadsToItsTicket() {
        openOrders()
        compose.waitForText("В магазине")
        tap("В магазине")
        compose.waitForText("Накладная №ЧК-000501")
        // Only the first page of purchases is loaded at first; invoice 502 comes in with Показать
        // ещё.
        compose.onNodeWithText("Накладная №ЧК-000502").assertDoesNotExist()
        tap("Показать ещё")
        scrollTo("Накладная №ЧК-000502")

        tap("Накладная №ЧК-000501")
        tap("Сдать в ремонт")
        tap("Отправить заявку")
        // Sending with no shop chosen is refused with Выберите магазин.; once a shop and a
        // description are given it goes through.
        compose.waitForText("Выберите магазин.")
        tap("Алматы, ТЦ Mega Alma-Ata")
        compose.onNode(hasSetTextAction()).performTextInput("Не включается")
        tap("Отправить заявку")
        // The ticket number 2001 is the server's; the repairs list then shows it as waiting for
        // the item in the shop.
        scrollTo("Заявка №2001 отправлена", substring = true)
        tap("Мои ремонты")
        compose.waitForText("Ждём товар в магазине")
        compose.onNodeWithText("заявку №2001", substring = true).assertExists()
    }

    @Test fun agreeingToARepairChangesItsStatus() {
        val ticket = requestRepair()
        // The server puts the ticket into awaiting approval with a price and a reason, which the
        // repairs screen shows with its agree and decline buttons.
        server.server.awaitApproval(ticket, "12 000 ₸", "Нужно заменить щётки двигателя.")
        openRepairs()
        compose.waitForText("Нужно заменить щётки двигателя.")
        compose.onNodeWithText("Сумма ремонта: 12 000 ₸").assertExists()
        tap("Согласен")
        compose.waitForText("Вы согласились на ремонт")
        compose.onNodeWithText("В ремонте").assertExists()
        compose.onNodeWithText("Согласен").assertDoesNotExist()
        scrollTo("Согласование")
    }

    @Test fun decliningARepairIsConfirmedFirst() {
        server.server.awaitApproval(requestRepair(), "12 000 ₸", "Нужно заменить щётки двигателя.")
        openRepairs()
        compose.waitForText("Нужно заменить щётки двигателя.")
        tap("Отказаться")
        // The second Отказаться is the dialog's: a dialog ancestor tells it from the screen's
        // button with the same text.
        compose.onNode(hasText("Отказаться") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Вы отказались от ремонта")
        compose.onNodeWithText("Без ремонта — можно забрать").assertExists()
    }

    @Test fun badgesCountWhatChangedAndClearOnceSeen() {
        val id = placeOrder()
        val ticket = requestRepair()
        server.server.setOrderStatus(id, "processing", canCancel = true)
        server.server.awaitApproval(ticket, "5 000 ₸", "Нужна замена кнопки.")
        launchApp()
        compose.pastSplash()
        // The top bar's badge counts both: a changed order and a ticket awaiting an answer.
        val bar = compose.onNodeWithContentDescription("Мои заказы")
        // Polls the bar node for up to 10 s until the matcher holds; assert throws on each miss,
        // and runCatching turns that into false.
        fun badge(matcher: SemanticsMatcher) = compose.waitUntil(10_000) { runCatching { bar.assert(matcher) }.isSuccess }
        badge(hasText("2"))
        bar.performClick()
        compose.waitForText("Статус изменился")
        // Opening the orders list marks the changed order as seen, leaving 1 for the ticket.
        badge(hasText("1"))
        compose.onNodeWithText("Профиль", useUnmergedTree = true).performClick()
        tap("Сервис-центр")
        compose.waitForText("Нужна замена кнопки.")
        badge(!hasText("1"))
        // and the server counts nothing unseen either (the main looper runs first: waitUntil alone
        // doesn't, and the app's request that marks them seen resumes there)
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // The repository is asked directly and both counters must be zero; a failed request
            // fails the cast.
            runBlocking { (app.repo.badges() as Answer.Ok).data } == Badges(0, 0)
        }
    }
}
