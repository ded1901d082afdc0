package kz.evberel.shop.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/** Разрешение на уведомления и push-токен этого телефона (Firebase Cloud Messaging). */
object Token {
    fun granted(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Пустая строка — Firebase недоступен (нет сервисов Google, нет связи). */
    suspend fun fetch(): String =
        runCatching { FirebaseMessaging.getInstance().token.await() }.getOrDefault("")
}
