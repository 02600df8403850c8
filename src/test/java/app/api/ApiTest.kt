/*
 * Exercises app.api helpers under Robolectric: fetchCall against a local HTTP server, IntListJson
 * parsing, EmailDomains splitting and SupportedLanguage resolution. The server records each
 * request's User-Agent and answers with the request path as the body. Only "/ok" gets status 200,
 * so the test can check both a Success and a Failure from the same server.
 */
package app.api

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiTest {
    @Test
    fun fetchCallAndUserAgent() = runBlocking {
        val userAgents = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which the requests read back from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            userAgents += exchange.requestHeaders.getFirst("User-Agent")
            val body = exchange.requestURI.path.toByteArray()
            // The body is the path, so a success carries "/ok"; any other path gets 404, which
            // fetchCall is expected to turn into Failure.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ok") 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val ok = Request.Builder().url("http://localhost:${server.address.port}/ok").header("User-Agent", "other").build()
        assertEquals(ApiResult.Success("/ok"), fetchCall(ok))
        assertEquals(ApiResult.Failure, fetchCall(ok.newBuilder().url(ok.url.resolve("/missing")!!).build()))
        // The first request set User-Agent to "other", yet both recorded agents are the fixed app
        // string, so fetchCall is expected to replace that header.
        assertEquals(List(2) { "shopclient/4.1.4 (android; rv:1622)" }, userAgents)
        server.stop(0)
        // With the server stopped the connection fails, and fetchCall is expected to answer
        // Failure rather than throw.
        assertEquals(ApiResult.Failure, fetchCall(ok))
    }

    @Test
    fun intListJsonKeepsTheLastElementsLastFirst() {
        // Keeps the last two elements in reverse order: [1,2,3,4,5] with 2 gives [5,4].
        assertEquals(listOf(5, 4), IntListJson.parseIntList("[1,2,3,4,5]", 2))
        // One non-number element empties the whole result, and so does text that is not JSON.
        assertEquals(emptyList<Int>(), IntListJson.parseIntList("[\"x\",2,3]", 1))
        assertEquals(emptyList<Int>(), IntListJson.parseIntList("not json", 1))
    }

    @Test
    fun emailDomainsSplitAtTheFirstAt() {
        assertEquals("b@shop.com", EmailDomains.extractDomain("a@b@shop.com"))
        assertNull(EmailDomains.extractDomain("no-at-sign"))
    }

    @Test
    fun supportedLanguageFallsBackToEnglish() {
        // "ja" is a supported language and is kept, while "de" falls back to "en".
        RuntimeEnvironment.setQualifiers("ja")
        assertEquals("ja", SupportedLanguage.resolveLanguage(RuntimeEnvironment.getApplication()))
        RuntimeEnvironment.setQualifiers("de")
        assertEquals("en", SupportedLanguage.resolveLanguage(RuntimeEnvironment.getApplication()))
    }
}
