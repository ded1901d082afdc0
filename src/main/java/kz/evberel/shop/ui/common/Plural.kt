package kz.evberel.shop.ui.common

/** Russian product-count agreement: 1 товар · 2 товара · 5 товаров. */
fun productsWord(n: Int): String = when {
    // Checked first: 11–14 end in 1–4 yet take товаров, e.g. 112.
    n % 100 in 11..14 -> "товаров"
    n % 10 == 1 -> "товар"
    n % 10 in 2..4 -> "товара"
    else -> "товаров"
}
