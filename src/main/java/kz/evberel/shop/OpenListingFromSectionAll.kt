/*
 * Callback for a section's all action that passes path, title and image, together with the stored
 * controller, to openListing.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

class OpenListingFromSectionAll(
    private val nav: NavHostController,
) : (String, String, String) -> Unit {

    override fun invoke(
        path: String,
        title: String,
        image: String,
    ) {
        openListing(nav, path, title, image)
    }
}
