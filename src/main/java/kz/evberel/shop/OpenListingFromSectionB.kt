package kz.evberel.shop

import androidx.navigation.NavHostController

class OpenListingFromSectionB(
    private val nav: NavHostController,
) : (String, String, String) -> Unit {

    /**
     * Forwards the three strings to openListing unchanged, in the same order.
     */
    override fun invoke(
        p1: String,
        p2: String,
        p3: String,
    ) {
        openListing(nav, p1, p2, p3)
    }
}
