package kz.evberel.shop.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kz.evberel.shop.EvberelApp
import kz.evberel.shop.MainActivity
import kz.evberel.shop.R

/**
 * Принимает push-сообщения магазина: показывает уведомление, нажатие на которое открывает
 * приложение на заказе (order_id) или на ремонтах (ticket_id), и сдвигает pushTick, чтобы
 * ShopVm перечитал бейджи. Новый токен сразу отправляется магазину.
 */
class PushService : FirebaseMessagingService() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val open = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // MainActivity reads both extras as strings, as the push provider delivers them.
        data["order_id"]?.let { open.putExtra("order_id", it) }
        data["ticket_id"]?.let { open.putExtra("ticket_id", it) }
        val id = (data["order_id"] ?: data["ticket_id"] ?: message.messageId ?: "").hashCode()
        val notification = Notification.Builder(this, Notifications.CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle(message.notification?.title ?: data["title"] ?: getString(R.string.app_name))
            .setContentText(message.notification?.body ?: data["body"].orEmpty())
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        getSystemService(NotificationManager::class.java)?.notify(id, notification)
        (application as EvberelApp).pushTick.update { it + 1 }
    }

    override fun onNewToken(token: String) {
        val app = application as EvberelApp
        scope.launch {
            // Без сессии сервер уведомлять некуда, как и в ShopVm.syncPush.
            if (app.prefs.token().isNotEmpty()) app.repo.registerPush(token, Token.granted(app))
        }
    }
}
