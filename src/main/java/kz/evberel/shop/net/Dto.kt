package kz.evberel.shop.net

// ---------------------------------------------------------------------------
// Price resolution
// ---------------------------------------------------------------------------

/** Human-readable price: the price text when the price is on request, otherwise the price; empty if missing. */
fun Priced.priceOrAsk(): String =
    if (priceAsk) priceText.orEmpty() else price.orEmpty()
