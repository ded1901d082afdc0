package kz.evberel.shop.ui.account

/** Действие закрытия модалки ремонта. */
internal class RepairRequestCloseAction(private val onClose: (String) -> Unit) : () -> Unit {
    /**
     * An empty message separates closing by hand from closing after success.
     */
    override fun invoke() { onClose("") }
}
