package kz.evberel.shop

// Callback that does nothing.
internal object EmptyAction : () -> Unit {
    /**
     * Stateless singleton, so every use shares one instance without allocation.
     */
    override fun invoke() {}
}
