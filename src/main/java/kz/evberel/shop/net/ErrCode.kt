package kz.evberel.shop.net

/** Error codes. */
object ErrCode {
    /**
     * Const values are inlined where used, so changing one requires recompiling every caller.
     */
    const val LOGIN = "login_required"   // user not logged in
    const val TOO_OLD = "app_too_old"    // client update required
    const val OFFLINE = "offline"
}
