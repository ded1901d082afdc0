/*
 * A shared do-nothing callback for slots that require an action.
 */
package kz.evberel.shop.ui.product

internal val NoOpAction = {}
