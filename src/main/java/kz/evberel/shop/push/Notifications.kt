package kz.evberel.shop.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** The channel the app's notifications are posted on. */
object Notifications {
    const val CHANNEL = "shop"

    fun ensureChannel(context: Context) {
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(CHANNEL, "Заказы и ремонт", NotificationManager.IMPORTANCE_DEFAULT))
    }
}
