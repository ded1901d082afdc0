package kz.evberel.shop.ui.catalog

/** Zero-arg action that does nothing. */
private class NoOpAction : () -> Unit {
    /**
     * Empty body, so repeated calls are harmless and just return Unit.
     */
    override fun invoke() {}
}
