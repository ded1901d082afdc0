/*
 * A single shared callback with an empty body, for places that require a () -> Unit.
 */
package kz.evberel.shop

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
