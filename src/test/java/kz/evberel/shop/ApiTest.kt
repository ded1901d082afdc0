/*
 * Checks that ApiClient's failures come back as Answer.Err codes instead of throwing. A base URL
 * under the stub server's image path yields bad_response, and a stopped server yields
 * ErrCode.OFFLINE. Each test gets a fresh StubServer and stops it afterwards.
 */
package kz.evberel.shop

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.ErrCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** ApiClient's error paths: an answer that is not the envelope, and no server. */
@RunWith(AndroidJUnit4::class)
class ApiTest {
    private lateinit var server: StubServer

    @Before fun start() { server = freshServer() }
    @After fun stop() = server.stop()

    @Test fun errorsBecomeErrAnswers() = runBlocking {
        app.prefs.setBaseUrl(server.url + "image/")
        assertEquals("bad_response", (app.repo.meta() as Answer.Err).code)

        app.prefs.setBaseUrl(server.url)
        server.stop()
        assertEquals(ErrCode.OFFLINE, (app.repo.meta() as Answer.Err).code)
    }
}
