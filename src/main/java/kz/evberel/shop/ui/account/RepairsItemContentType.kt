/*
 * Maps a list index to its item's content type.
 */
package kz.evberel.shop.ui.account

class RepairsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indices outside the list's bounds throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
