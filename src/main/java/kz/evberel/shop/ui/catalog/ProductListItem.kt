package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kz.evberel.shop.net.Product
import kz.evberel.shop.ui.common.Labels
import kz.evberel.shop.ui.common.ProductCard
import kz.evberel.shop.ui.common.ProductRow
import kz.evberel.shop.vm.ShopVm

/**
 * Grid cell for one product, drawn as a row or a card depending on rows. base and wish are read
 * during composition, so changes redraw the cell.
 */
class ProductListItem(
    private val items: List<Product>,
    private val labels: Labels,
    private val onOpen: (Int) -> Unit,
    private val rows: MutableState<Boolean>,
    private val base: State<String>,
    private val shop: ShopVm,
    private val wish: State<Set<Int>>,
    private val onLogin: () -> Unit,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
        // When the caller gives no known state for scope or index, the composer compares it itself
        // before the skip check.
        if (changed and 0xe == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body runs when a relevant input changed or skipping is not allowed. Otherwise the
        // whole group is skipped.
        if (dirty and 0x2db != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)")
            }
            val product = items[index]
            val bit = dirty and 0xe
            // Rows layout when enabled, grid cards otherwise
            if (rows.value) {
                // Each branch opens a group with its own key, so switching rows swaps the subtree
                // instead of reusing the other layout's remembered slots.
                composer.startReplaceableGroup(-631812926)
                val baseValue = base.value
                val itemLabels = labels
                composer.startReplaceableGroup(-631812846)
                // The open callback is rebuilt only when onOpen or the product changes, so
                // ProductRow gets the same instance across unchanged passes.
                var invalid = composer.changedInstance(onOpen) or composer.changed(product)
                var rem = composer.rememberedValue()
                if (invalid || rem == Composer.Empty) {
                    rem = { onOpen(product.id) }
                    composer.updateRememberedValue(rem)
                }
                val open = rem as () -> Unit
                composer.endReplaceableGroup()
                // Not remembered, so a new lambda is made each pass. It uses the product's minimum
                // as the quantity.
                val addToCart = { shop.addToCart(product.id, product.minimum) }
                val inWish = wish.value.contains(product.id)
                val toggle = { shop.toggleWish(product.id, onLogin) }
                val shifted = bit shr 0x3
                ProductRow(product, baseValue, itemLabels, open, addToCart, null, inWish, toggle, composer, shifted and 0xe, 0x20)
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-631812609)
                val baseValue = base.value
                val itemLabels = labels
                composer.startReplaceableGroup(-631812528)
                // Same remembered open callback as in the row branch, kept in a separate group.
                var invalid2 = composer.changedInstance(onOpen) or composer.changed(product)
                var rem2 = composer.rememberedValue()
                if (invalid2 || rem2 == Composer.Empty) {
                    rem2 = { onOpen(product.id) }
                    composer.updateRememberedValue(rem2)
                }
                val open = rem2 as () -> Unit
                composer.endReplaceableGroup()
                val addToCart = { shop.addToCart(product.id, product.minimum) }
                val inWish = wish.value.contains(product.id)
                val toggle = { shop.toggleWish(product.id, onLogin) }
                val shifted = bit shr 0x3
                ProductCard(product, baseValue, itemLabels, open, addToCart, null, inWish, toggle, composer, shifted and 0xe, 0x20)
                composer.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
