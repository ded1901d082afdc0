package kz.evberel.shop

// Вызывает ask без последующего действия.
internal suspend fun askWithNull(ask: ((() -> Unit)?) -> Unit) {
    // Nothing here suspends; ask runs directly on the caller's coroutine.
    ask(null)
}
