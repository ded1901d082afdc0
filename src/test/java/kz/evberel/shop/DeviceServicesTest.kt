/*
 * Exercises ShopVm and the push service directly, without Compose, building them on the test
 * application and pumping Robolectric's main looper until a condition holds. Each test gets a new
 * StubServer in start and stops it in stop. The server's state, such as the minimum version,
 * published versions or an order's status, is set before or while the view model is driven.
 * Nothing the app posts to the main thread runs until until idles that looper, so every state
 * check goes through it.
 */
package kz.evberel.shop

import android.app.NotificationManager
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Bundle
import android.os.Looper
import android.provider.OpenableColumns
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import javax.crypto.Cipher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.net.Answer
import kz.evberel.shop.push.PushService
import kz.evberel.shop.ui.common.Biometry
import kz.evberel.shop.ui.common.askBiometry
import kz.evberel.shop.vm.ShopVm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubfingerprint.FingerSensor
import stubkeystore.AndroidKeyStore
import stubserver.StubServer

/** App update, fingerprint lock and push delivery, through ShopVm and the app's services. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [FingerSensor::class])
class DeviceServicesTest {
    /**
     * Replaced for every test in start, so no server state carries from one test to the next.
     */
    private lateinit var server: StubServer

    @Before fun start() { server = freshServer() }
    @After fun stop() = server.stop()

    @Test fun updateIsFoundDownloadedAndInstalledAndABadDownloadFails() {
        // Minimum code 2 with a published 1.1 of code 2 makes the running app too old, and a
        // manual check must then report 1.1.
        server.setMinVersion(2)
        server.publishVersion("1.1", 2)
        val shop = ShopVm(app)
        until { shop.ready.value }
        assertTrue(shop.tooOld.value)
        shop.checkUpdate(manual = true)
        until { shop.update.value != null }
        assertEquals("1.1", shop.update.value!!.version)

        // Without the install permission the settings screen opens and nothing is downloaded.
        shop.installUpdate(app)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        // Once the package-manager shadow grants install permission, the second installUpdate
        // downloads; updateBusy turning false marks the end, with the percent at 100.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shop.installUpdate(app)
        until { !shop.updateBusy.value }
        assertEquals(100, shop.updatePercent.value)
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The installer's data URI is queried through the content resolver for its
        // OpenableColumns.SIZE, which must equal the size the update announced.
        val size = app.contentResolver.query(installer.data!!, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) }
        assertEquals(shop.update.value!!.size, size)

        // A corrupt 1.2 of code 3 must first be picked up by the check (code 3). Its failed
        // download leaves the connection message and starts no installer.
        server.publishVersion("1.2", 3, corrupt = true)
        shop.checkUpdate(manual = true)
        until { shop.update.value?.code == 3 }
        shop.installUpdate(app)
        until { !shop.updateBusy.value }
        assertEquals("Не удалось скачать. Проверьте связь.", shop.updateSaid.value)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun fingerprintLockKeepsTheTokenAndOpensItAgain() {
        // The keystore provider and a biometric manager that can authenticate are set before
        // sign-in, ahead of the view model asking whether the lock is available.
        AndroidKeyStore.install()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        signIn()
        val token = runBlocking { app.prefs.token() }
        val shop = ShopVm(app)
        until { shop.customer.value != null }
        assertTrue(shop.lock.available())
        // A plain FragmentActivity hosts the prompt, since askBiometry takes one.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // forLock gives the cipher to confirm; enableLock receives it only after the finger touch
        // has confirmed it.
        shop.enableLock(confirm(activity, shop.lock.forLock()))
        until { shop.lockOn.value }

        // The next start finds only the locked token: the app starts locked, with no customer.
        app.prefs.closeOpened()
        val next = ShopVm(app)
        until { next.ready.value }
        assertTrue(next.locked.value)
        assertNull(next.customer.value)
        // forUnlock may return null, but here it must give a cipher. After confirming it, customer
        // 1 is back and the stored token equals the one from before the lock.
        next.unlock(confirm(activity, runBlocking { next.lock.forUnlock() }!!))
        until { !next.locked.value }
        assertEquals(1, next.customer.value?.id)
        assertEquals(token, runBlocking { app.prefs.token() })
    }

    @Test fun aPushPostsANotificationOpeningTheOrderAndRefreshesBadges() {
        signIn()
        val shop = ShopVm(app)
        until { shop.customer.value != null }
        val orderId = runBlocking {
            app.repo.cartAdd(101, 1)
            (app.repo.placeOrder(mapOf("firstname" to "Айгерим", "telephone" to "+7 (701) 123-45-67",
                "buyer" to "person", "shipping_method" to "post", "payment_method" to "cash", "address" to "Абая, 1")) as Answer.Ok).data.orderId
        }
        // Marked shipped and no longer cancellable on the server, the state the push then
        // announces.
        server.setOrderStatus(orderId, "shipped", canCancel = false)

        val service = Robolectric.buildService(PushService::class.java).create().get()
        // The push carries its data in the message bundle: a title and the order id as a string.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "Заказ отправлен"); putString("order_id", orderId.toString())
        }))
        // single() fails unless exactly one notification was posted; its content intent must carry
        // the order id as a string extra.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(orderId.toString(), shadowOf(posted.contentIntent).savedIntent.getStringExtra("order_id"))
        // One handled push moves pushTick to 1, and the view model's orders badge then counts the
        // shipped order.
        assertEquals(1, app.pushTick.value)
        until { shop.ordersBadge.value == 1 }

        // A new push token is sent to the shop again, after the start's own registration (an empty
        // token: no Firebase here) has reached the shop, so that it can't overwrite the new one.
        until { server.pushRegistered("+7 (701) 123-45-67") }
        service.onNewToken("fcm-2")
        until { server.pushTokenOf("+7 (701) 123-45-67") == "fcm-2" }
    }

    /**
     * The cast makes a refused login end the test with a ClassCastException.
     */
    private fun signIn() = runBlocking { app.repo.login("+7 (701) 123-45-67", "secret12", "test") as Answer.Ok }

    /** The fingerprint prompt, answered by the sensor stand-in: the cipher it confirms. */
    private fun confirm(activity: FragmentActivity, cipher: Cipher): Cipher {
        var answer: Biometry? = null
        // MainScope dispatches on the main thread, so this coroutine only starts, and the prompt
        // only opens, while until below idles the main looper.
        MainScope().launch { answer = askBiometry(activity, "Кабинет", "Подтвердите, что это вы", cipher) }
        until { FingerSensor.waiting() }
        FingerSensor.touch()
        until { answer != null }
        // Any answer other than Biometry.Ok, or a null cipher, fails the test here.
        return (answer as Biometry.Ok).cipher!!
    }

    /** Runs the main looper until [done] holds (the app's coroutines resume there). */
    private fun until(done: () -> Boolean) {
        // The deadline is 10 s from the call; past it, check throws IllegalStateException with
        // timed out. The 5 ms sleep between idles gives other threads time to run.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
