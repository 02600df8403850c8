package app.api

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private lateinit var server: HttpServer
    private val userAgents = mutableListOf<String?>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            userAgents += exchange.requestHeaders.getFirst("User-Agent")
            val body = exchange.requestURI.path.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ok") 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun request(path: String) =
        Request.Builder().url("http://localhost:${server.address.port}$path").header("User-Agent", "other").build()

    @Test
    fun fetchCallAndUserAgent() = runBlocking {
        assertEquals(ApiResult.Success("/ok"), fetchCall(request("/ok")))
        assertEquals(ApiResult.Failure, fetchCall(request("/missing")))
        assertEquals(List(2) { "shopclient/4.1.4 (android; rv:1622)" }, userAgents)
        val closed = request("/ok")
        server.stop(0)
        assertEquals(ApiResult.Failure, fetchCall(closed))
    }

    @Test
    fun intListJsonKeepsTheLastElementsLastFirst() {
        assertEquals(listOf(5, 4), IntListJson.parseIntList("[1,2,3,4,5]", 2))
        assertEquals(emptyList<Int>(), IntListJson.parseIntList("[\"x\",2,3]", 1))
        assertEquals(emptyList<Int>(), IntListJson.parseIntList("not json", 1))
        assertEquals("[1,2]", IntListJson.toJsonString(listOf(1, 2)))
    }

    @Test
    fun emailDomainsSplitAtTheFirstAt() {
        assertEquals("b@shop.com", EmailDomains.extractDomain("a@b@shop.com"))
        assertNull(EmailDomains.extractDomain("no-at-sign"))
    }

    @Test
    fun supportedLanguageFallsBackToEnglish() {
        RuntimeEnvironment.setQualifiers("ja")
        assertEquals("ja", SupportedLanguage.resolveLanguage(RuntimeEnvironment.getApplication()))
        RuntimeEnvironment.setQualifiers("de")
        assertEquals("en", SupportedLanguage.resolveLanguage(RuntimeEnvironment.getApplication()))
    }
}
