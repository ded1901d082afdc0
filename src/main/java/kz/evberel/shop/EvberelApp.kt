/*
 * Builds app-wide objects once at process start: one Prefs shared by Repo and its ApiClient, the
 * notification channel, and a reference to this Application stored in Updater.
 */
package kz.evberel.shop

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kz.evberel.shop.data.Prefs
import kz.evberel.shop.data.Repo
import kz.evberel.shop.data.Updater
import kz.evberel.shop.net.ApiClient
import kz.evberel.shop.push.Notifications

class EvberelApp : Application() {
    /**
     * Both are lateinit, so reading prefs or repo before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: Prefs
        private set
    lateinit var repo: Repo
        private set

    val pushTick = MutableStateFlow(0)

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        repo = Repo(ApiClient(this, prefs), prefs)
        Notifications.ensureChannel(this)
        Updater.app = this
    }
}
