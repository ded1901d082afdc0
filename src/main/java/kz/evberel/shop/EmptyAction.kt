package kz.evberel.shop

// Callback that does nothing.
internal object EmptyAction : Function0<Unit> {
    /**
     * Stateless singleton, so every use shares one instance without allocation.
     */
    override fun invoke() {}
}
