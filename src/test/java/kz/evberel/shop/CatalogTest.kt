/*
 * Drives the catalogue screens through Compose test semantics, each test launching the app against
 * the server rule's seeded data and asserting on the texts that appear. Most tests walk home, then
 * section, then listing through openDrills, then act on sort, filters, paging, search or the
 * product page. The helper above checks order on screen by comparing the top edges of two product
 * cards. Race and paging cases also pump the main looper or hold back a server answer, so the
 * check runs after the late response has landed. The Config qualifiers give every test the same
 * screen size.
 */
package kz.evberel.shop

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Catalogue, search and product page, from the app's start against the stand-in server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1000dp")
class CatalogTest {
    /**
     * Order 0 makes the server rule the outer one, so it is set up before the compose rule and
     * torn down after it.
     */
    @get:Rule(order = 0) val server = ServerRule()
    /**
     * An empty rule launches no activity: each test starts the app itself through start or
     * launchApp, and the rule only finds and drives what is on screen.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Card titles used as anchors: drill and dewalt both show in the unfiltered drills listing,
     * and zubr is the one the mains-power filter keeps.
     */
    private val drill = "Дрель-шуруповёрт Makita DF333DWYE"
    private val dewalt = "Дрель-шуруповёрт DeWalt DCD791D2"
    private val zubr = "Дрель ударная Зубр ДУ-550"

    /**
     * Returns launchApp's result through also, so shareSendsTheProductsLink gets the scenario it
     * reads the started chooser from; home counts as loaded once its popular-categories heading
     * shows.
     */
    private fun start() = launchApp().also {
        compose.pastSplash()
        compose.waitForText("Популярные категории")
    }


    /** Home -> Электроинструмент (its section) -> Дрели и шуруповёрты (its listing). */
    private fun openDrills() {
        start()
        compose.tap("Электроинструмент")
        compose.tap("Дрели и шуруповёрты")
        // Waiting for the first card means the listing has loaded before any test acts on it.
        compose.waitForText(drill)
    }

    /** Whether a's card stands above b's (both shown). */
    private fun above(a: String, b: String): Boolean {
        // Each text's first node gives its top in root coordinates, or null when nothing shows it.
        // With a missing card or equal tops the result is false, not an error, so waitUntil can
        // keep polling it. Example: tops 120 and 480 give true for (a, b) and false for (b, a).
        val (ta, tb) = listOf(a, b).map { compose.onAllNodesWithText(it).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.top }
        return ta != null && tb != null && ta < tb
    }

    @Test fun homeShowsTheSeededCategories() {
        start()
        listOf("Электроинструмент", "Ручной инструмент", "Сад и дача").forEach { compose.onNodeWithText(it).assertExists() }
        // A section page is recognised by its Подкатегории heading before its child category is
        // checked.
        compose.tap("Сад и дача")
        compose.waitForText("Подкатегории")
        compose.onNodeWithText("Газонокосилки").assertExists()
    }

    @Test fun theTreeOpensASectionAndItsListing() {
        start()
        // The tab label is looked up in the unmerged tree, where it is a node of its own.
        compose.onNodeWithText("Каталог", useUnmergedTree = true).performClick()
        compose.waitForText("ИНСТРУМЕНТ")
        compose.tap("Ручной инструмент")
        compose.tap("Ключи и отвёртки")
        compose.waitForText("3 товара")
        compose.onNodeWithText("Ключ разводной Stanley 250 мм").assertExists()
    }

    @Test fun aSortAndAFilterChangeTheListing() {
        openDrills()
        // The default order puts the Makita drill above the DeWalt one; the most-expensive-first
        // sort must swap them, which the wait below polls for.
        assertTrue(above(drill, dewalt))
        compose.onNodeWithContentDescription("Сортировка").performClick()
        compose.tap("Сначала дороже")
        compose.waitUntil(10_000) { above(dewalt, drill) }

        compose.tap("Фильтры")
        compose.tap("Сеть 220 В")
        compose.tap("Показать 4")
        // After the 220 V filter the listing counts a single product, the Zubr drill, and the
        // Makita drill is gone.
        compose.waitForText("1 товар")
        compose.onNodeWithText(zubr).assertExists()
        compose.onNodeWithText(drill).assertDoesNotExist()
    }

    /** A sort chosen while the one before it still loads is the one the list keeps. */
    @Test fun theLastChosenSortWinsOverASlowerOneBeforeIt() {
        openDrills()
        // The next catalog.category answer is held back by 1.5 s; the returned counter drops to
        // zero once that request has reached the server.
        val arrived = server.server.slowNext("catalog.category", 1_500)
        compose.onNodeWithContentDescription("Сортировка").performClick()
        compose.tap("Сначала дороже")
        // The main looper is idled inside the wait so that the app's request actually goes out;
        // the second sort is chosen only once the slow first one is in flight, so the two overlap.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); arrived.count == 0L }
        compose.onNodeWithContentDescription("Сортировка").performClick()
        compose.tap("Сначала дешевле")
        // Cheapest first puts Zubr above DeWalt. The sleep outlasts the 1.5 s delay, so the slow
        // descending answer has come back by the final check, and the list must still hold the
        // later sort.
        compose.waitUntil(10_000) { above(zubr, dewalt) }
        Thread.sleep(2_000)
        compose.waitForIdle()
        assertTrue(above(zubr, dewalt))
    }

    /** The sheet's price bounds are the facet's min..max: applying it again keeps a chosen price. */
    @Test fun aChosenPriceStaysWhenTheFiltersAreAppliedAgain() {
        openDrills()
        compose.tap("Фильтры")
        // The sheet's first editable field takes the price 80000; with it two of the four drills
        // remain.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("80000")
        compose.tap("Показать 4")
        compose.waitForText("2 товара")
        // The button label now counts one active filter. Reopening the sheet and applying it
        // unchanged must still give two products, so the chosen price survives the sheet's reset.
        compose.tap("Фильтры · 1")
        compose.tap("Показать 2")
        compose.waitForText(dewalt)
        compose.onNodeWithText("2 товара").assertExists()
    }

    @Test fun scrollingToTheEndAppendsTheNextPage() {
        start()
        compose.tap("Электроинструмент")
        compose.tap("Все 13 товаров")
        compose.waitForText("13 товаров")
        // The 13th product is the only one on page 2 (12 a page, the out-of-stock ones last).
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(12)
        // The name of the 13th card can only appear once page 2 has been appended.
        compose.waitForText("Перфоратор Bosch GBH 2-28")
    }

    @Test fun aSearchShowsSuggestionsAndResults() {
        start()
        compose.tap("Поиск товаров")
        compose.onNode(hasSetTextAction()).performTextInput("Makita")
        // Suggestions appear while typing, the Makita drill among them.
        compose.waitForText(drill)
        compose.onNodeWithText("Показать всё по «Makita»").performClick()
        // The show-all entry opens a results page counting five products, with the query still
        // shown.
        compose.waitForText("5 товаров")
        compose.onNodeWithText("Makita").assertExists()
    }

    /** A query with a slash is one route argument: its results open under the whole query. */
    @Test fun aQueryWithASlashOpensItsResults() {
        start()
        compose.tap("Поиск товаров")
        compose.onNode(hasSetTextAction()).performTextInput("Шланг 1/2")
        // Submitted with the keyboard action rather than a suggestion. Split at the slash, the
        // route would open results for only part of the query, so the page must show the whole
        // text beside its empty result.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForText("Ничего не найдено")
        compose.onNodeWithText("Шланг 1/2").assertExists()
    }

    @Test fun aProductPageShowsItsAttributes() {
        openDrills()
        compose.tap(drill)
        compose.waitForText("Характеристики")
        // The article code, the price with a thin-space thousands separator and the tenge sign,
        // and two attribute rows.
        listOf("Код: MK-DF333", "45 990 ₸", "Крутящий момент", "30 Н·м", "2 × 1,5 Ач").forEach {
            compose.onNodeWithText(it).assertExists()
        }
    }

    @Test fun shareSendsTheProductsLink() {
        val scenario = start()
        compose.tap("Поиск товаров")
        compose.onNode(hasSetTextAction()).performTextInput("DF333")
        compose.tap(drill)
        compose.waitForText("Характеристики")
        compose.onNodeWithContentDescription("Поделиться").performClick()
        scenario.onActivity {
            // Robolectric records the chooser instead of showing it, and nextStartedActivity takes
            // it off that queue.
            val chooser = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The deprecated untyped getParcelableExtra reads the wrapped send intent; its text
            // must end with the id 101 of the drill found by DF333.
            @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("product_id=101"))
        }
    }
}
