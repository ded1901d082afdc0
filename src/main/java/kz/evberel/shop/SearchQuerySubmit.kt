package kz.evberel.shop

import android.net.Uri
import androidx.navigation.NavHostController

internal class SearchQuerySubmit(
    private val nav: NavHostController,
) : (String) -> Unit {
    /**
     * The query text, encoded, becomes the path segment, e.g. "tea" gives "results/tea" and
     * "1/2" gives "results/1%2F2"; the route argument reads it back decoded.
     */
    override fun invoke(query: String) {
        nav.navigate("results/${Uri.encode(query)}")
    }
}
