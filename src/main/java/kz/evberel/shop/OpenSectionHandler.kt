/*
 * Function object that passes a section tile tap's path, name and image to openSection with the
 * held controller.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

/** Тап по плитке секции на стартовой. */
internal class OpenSectionHandler(
    private val nav: NavHostController,
) : (String, String, String) -> Unit {

    override fun invoke(path: String, name: String, image: String) {
        openSection(nav, path, name, image)
    }
}
