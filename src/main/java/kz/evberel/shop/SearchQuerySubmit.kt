package kz.evberel.shop

import androidx.navigation.NavHostController

internal class SearchQuerySubmit(
    private val nav: NavHostController,
) : (String) -> Unit {
    /**
     * The raw query text becomes the path segment, e.g. "tea" gives "results/tea".
     */
    override fun invoke(q: String) {
        nav.navigate("results/$q")
    }
}
