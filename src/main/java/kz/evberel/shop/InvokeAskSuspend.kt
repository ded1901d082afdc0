package kz.evberel.shop

// Coroutine body that runs the ask callback without a follow-up action.
private class InvokeAskSuspend(private val ask: ((() -> Unit)?) -> Unit) {
    /**
     * Marked suspend to fit a coroutine body; ask itself never suspends.
     */
    suspend operator fun invoke() {
        ask(null)
    }
}
