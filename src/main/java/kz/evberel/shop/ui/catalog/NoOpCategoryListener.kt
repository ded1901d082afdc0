package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Category

/** Category listener that ignores taps. */
private class NoOpCategoryListener : (Category) -> Unit {
    /**
     * Empty body: the tapped category is discarded and no state changes.
     */
    override fun invoke(category: Category) {}
}
