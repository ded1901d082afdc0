package kz.evberel.shop

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.ErrCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** Repo -> ApiClient -> the stand-in server, and ApiClient's error paths. */
@RunWith(AndroidJUnit4::class)
class ApiTest {
    private lateinit var server: StubServer

    @Before fun start() { server = freshServer() }
    @After fun stop() = server.stop()

    @Test fun metaAndCartComeFromTheServer() = runBlocking {
        val meta = app.repo.meta() as Answer.Ok
        assertEquals(listOf("Алматы", "Астана", "Шымкент"), meta.data.cities.map { it.name })
        assertEquals("Алматы", meta.data.city)
        app.repo.cartAdd(101, 2)
        val cart = app.repo.cart() as Answer.Ok
        assertEquals(listOf(101 to 2), cart.data.products.map { it.productId to it.quantity })
    }

    @Test fun errorsBecomeErrAnswers() = runBlocking {
        val taken = app.repo.register("Анна", "+7 (701) 123-45-67", "123", "test") as Answer.Err
        assertEquals(setOf("telephone", "password"), taken.fields.keys)

        app.prefs.setBaseUrl(server.url + "image/")
        assertEquals("bad_response", (app.repo.meta() as Answer.Err).code)

        app.prefs.setBaseUrl(server.url)
        server.stop()
        assertEquals(ErrCode.OFFLINE, (app.repo.meta() as Answer.Err).code)
    }
}
