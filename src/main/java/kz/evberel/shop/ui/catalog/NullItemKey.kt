/*
 * Key function that ignores its argument and always returns null.
 */
package kz.evberel.shop.ui.catalog

object NullItemKey : (Any?) -> Nothing? {
override fun invoke(item: Any?): Nothing? {
        return null
    }
}
