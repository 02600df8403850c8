/*
 * Drives BuzzBridge against ShopServer, reached through an HTTP proxy on localhost:8089, and
 * against a local server, made for each test, that records request headers and answers with a
 * redirect. settle waits for one Promise answer and turns maps into plain ones. Events sent to JS
 * are collected through jsEventListener, and waitFor polls for answers that arrive on other
 * threads. The tests cover the country and region lookup and its cache, the home page fetch and
 * refresh events, HomePageRequest headers and token choice, feature flags and the reload event,
 * the LaunchDarkly identity context, and checks on redirect locations.
 */
package com.torrevel.buzz

import app.auth.AuthManager
import app.buzz.BuzzManager
import app.buzz.LaunchDarklyClient
import app.buzz.data.CountryRegionRepository
import app.buzz.data.HomePageRequest
import app.storage.SecureStorage
import com.facebook.react.bridge.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import com.torrevel.buzz.clients.CountryRegion
import java.net.*
import java.util.Base64
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class BuzzBridgeTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun startServer() {
      // The JDK proxy properties route plain-HTTP requests to localhost:8089, the port the tests
      // also call directly for shop requests.
      ShopServer.start()
      System.setProperty("http.proxyHost", "localhost")
      System.setProperty("http.proxyPort", "8089")
    }
  }

  private val application = RuntimeEnvironment.getApplication()
  /**
   * Events can arrive on background threads while the test polls, hence a copy-on-write list.
   */
  private val events = CopyOnWriteArrayList<Pair<String, Any?>>()
  private val bridge = BuzzBridge(ReactApplicationContext(application).apply { jsEventListener = { name, data -> events += name to data } })

  // Records headers; redirects to the query.
  private val heard = LinkedBlockingQueue<Headers>()
  private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
    createContext("/") {
      heard += it.requestHeaders
      // The Location header is the URL-decoded query; with no query, no Location is sent.
      it.requestURI.rawQuery?.let { query -> it.responseHeaders.add("Location", URLDecoder.decode(query, "UTF-8")) }
      // A length of -1 means a response with no body.
      it.sendResponseHeaders(302, -1)
      it.close()
    }
    start()
  }

  @After
  fun stopServer() = server.stop(0)

  private fun settle(call: (Promise) -> Unit): Any? {
    val answer = CompletableFuture<Any?>()
    // Resolve and reject both complete the future with their first argument, so a rejection comes
    // back as its code and message map and is compared through rejection().
    call(PromiseImpl({ answer.complete(it[0]) }, { answer.complete(it[0]) }))
    // A ReadableMap becomes a HashMap so it can equal plain maps; an answer not received within 30
    // seconds fails the test.
    return answer.get(30, TimeUnit.SECONDS).let { (it as? ReadableMap)?.toHashMap() ?: it }
  }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    // Polls every 20 ms for up to 30 s, then asserts once more, so a timeout fails on the final
    // state.
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertTrue(condition())
  }

  private fun rejection(code: String, message: String) = mapOf("code" to code, "message" to message)

  private fun remoteConfig(key: String, value: Boolean) {
    FirebaseRemoteConfig.publish(key, value)
    BuzzManager.personalizationFlags.loadFlags()
  }

  @Test
  fun getCountryAndRegionLooksUpOrAnswersTheCache() {
    val canada = mapOf("countryCode" to "CA", "region" to "QC")
    fun countryAndRegion(cached: CountryRegion?): Any? {
      CountryRegionRepository.setCachedRegion(cached)
      return settle { bridge.getCountryAndRegion(it) }
    }
    // Uncached, the first lookup goes to the server; once the server is stopped, uncached lookups
    // fail with FETCH_FAILED while a cached region is still answered.
    assertEquals(canada, countryAndRegion(null))
    ShopServer.stop()
    try {
      // Retried: the repository's first lookup may land late.
      waitFor { countryAndRegion(null) == rejection("FETCH_FAILED", "Failed to fetch country and region") }
      waitFor { countryAndRegion(CountryRegion("CA", "QC")) == canada }
    } finally {
      ShopServer.start()
    }
  }

  @Test
  fun getHomePageAndRefreshHomePage() {
    // The home page needs BuzzManager to know the country first.
    waitFor { BuzzManager.country != null }
    assertTrue((settle { bridge.getHomePage(it) } as String).contains("hero-women"))
    bridge.addListener("HomePageContent")
    // With a listener registered, a refresh emits HomePageContent with the new content.
    bridge.refreshHomePage("us")
    waitFor { events.any { (name, data) -> name == "HomePageContent" && (data as String).contains("free-shipping") } }
    // After the only listener is removed, a refresh still runs, as its log shows, but emits no
    // event.
    bridge.removeListeners(1)
    events.clear()
    ShadowLog.clear()
    bridge.refreshHomePage("us")
    waitFor { ShadowLog.getLogsForTag("Buzz").any { it.msg == "Home Page Refreshed" } }
    assertEquals(listOf<Any>(), events)
  }

  @Test
  fun homePageRequestHeadersAndTokenChoice() {
    val request = HomePageRequest("http://localhost:${server.address.port}/", "query", "client")
    // Builds a JWT-shaped string whose payload sets exp to expiresIn seconds from now; a negative
    // value means it has already expired.
    fun jwt(expiresIn: Long) = "e30." + Base64.getUrlEncoder().encodeToString("""{"exp":${System.currentTimeMillis() / 1000 + expiresIn}}""".toByteArray()) + ".signature"
    fun sent(token: String?, tags: String, vararg names: String): List<String?> {
      // Each call makes one request and reads the named headers from the next set the server
      // records.
      request.loadHomeWidgets(token, null, null, "CA", "en", tags, "visitor", true, false, true, false) {}
      return heard.poll(30, TimeUnit.SECONDS)!!.let { headers -> names.map { headers.getFirst(it) } }
    }
    val valid = jwt(3600)
    // A valid token is sent in the token header, the boolean arguments become header strings, and
    // empty tags send no saleseligibilitytags header.
    assertEquals(listOf(valid, "true", "false", "true", null), sent(valid, "", "token", "x-brand-gender-category",
      "x-homepage-category-personalization-enabled", "x-home-personalized-enabled", "saleseligibilitytags"))
    // An expired token is left out, while the tags are passed through as given.
    assertEquals(listOf(null, "vip,staff"), sent(jwt(-60), "vip,staff", "token", "saleseligibilitytags"))

    // With Cognito on and a signed-in user, the id token goes out as "Bearer ..." in
    // x-torrevel-authorization and the token header is dropped.
    remoteConfig("isCognitoAuthEnabled", true)
    try {
      AuthManager.signUp("bea@shop.test", "secret") {}
      var idToken: String? = null
      AuthManager.fetchAuthSession(false) { idToken = it }
      assertEquals(listOf("Bearer $idToken", null), sent(valid, "", "x-torrevel-authorization", "token"))
    } finally {
      remoteConfig("isCognitoAuthEnabled", false)
    }
  }

  @Test
  fun getFeatureFlagsAndFeatureFlagReload() {
    LDClient.publish("pciHostname", LDValue.of("pci.example"))
    remoteConfig("isMobile2ColumnPLPEnabled", true)
    // Merges the nested flags map into the top level so every key can be looked up in one map.
    val answer = (settle { bridge.getFeatureFlags(it) } as Map<*, *>).let { it + (it["flags"] as Map<*, *>) }
    remoteConfig("isMobile2ColumnPLPEnabled", false)
    // The PLP flag was read while it was true; notification store answers true and saved filters
    // false here.
    assertEquals(listOf(true, "pci.example", true, true, false),
      listOf("isInitialized", "pciHostname", "isMobile2ColumnPLPEnabled", "isMobileNotificationStoreEnabled", "isSavedFiltersEnabled").map { answer[it] })
    bridge.addListener("FeatureFlagReload")
    LDClient.publish("pciHostname", LDValue.of("v${System.nanoTime()}"))
    LDClient.publish("unlisted", LDValue.of("v${System.nanoTime()}"))
    // Only the change to a listed flag emits FeatureFlagReload, with an empty string; the unlisted
    // change emits nothing.
    assertEquals(listOf("FeatureFlagReload" to ""), events.filter { it.first == "FeatureFlagReload" })
  }

  @Test
  fun updateIdentitySwitchesLaunchDarklyContext() {
    // Reflection reads the private LDClient so the test can inspect its current context.
    val client = LaunchDarklyClient::class.java.getDeclaredField("client").apply { isAccessible = true }
    fun identify(id: String?, country: String?): List<Any?> {
      val answer = settle { bridge.updateIdentity(id, country, it) }
      val context = (client.get(BuzzManager.launchDarklyClient) as LDClient).context
      return listOf(answer, context.key, context.isAnonymous, "${context.getValue("country")}", "${context.getValue("internalUser")}")
    }
    val storage = application.getSharedPreferences("secure_storage", 0)
    storage.edit().putString("customerEmail", "ann@shop.example").putString("country", "us").commit()
    // An id gives a non-anonymous context keyed by it, with the country upper-cased. internalUser
    // is true for the stored shop.example email. Values print as JSON, hence the quotes.
    assertEquals(listOf(null, "42", false, "\"CA\"", "true"), identify("42", "ca"))
    storage.edit().putString("customerEmail", "ann@other.example").commit()
    // A null, empty or "0" id all count as logged out. The context then uses the stored logout
    // key, is anonymous, takes the stored "us" as "US", and has internalUser false for the other
    // domain.
    for (id in listOf(null, "", "0")) assertEquals(listOf(null, SecureStorage.getOrCreateLaunchDarklyLogoutKey(), true, "\"US\"", "false"), identify(id, null))
  }

  @Test
  fun getRedirectionResolvesOnlyAnAllowedLocation() {
    fun redirection(url: String) = settle { bridge.getRedirection(url, it) }
    // /s/summer redirects to the sale page, /landing answers without a redirect, and an
    // unreachable port 1 gives UNEXPECTED_ERROR.
    assertEquals("https://www.shop.example/women/sale?campaign=summer", redirection("http://localhost:8089/s/summer"))
    assertEquals(rejection("NO_REDIRECT_ANDROID", "This url is not performing redirection"), redirection("http://localhost:8089/landing"))
    assertEquals("UNEXPECTED_ERROR", (redirection("http://localhost:1/s/summer") as Map<*, *>)["code"])
    assertTrue(ShadowLog.getLogsForTag("Torrevel").any { it.msg.startsWith("Analytics response 302") })

    // Allowed locations are shop.example hosts with a query or fragment, and the storeapp scheme.
    // They resolve unchanged, while other hosts, a lookalike suffix and a userinfo trick are
    // rejected with INVALID_URL and the location as the message.
    val allowed = listOf("https://www.shop.example", "https://qa.shop.example?tab=1", "https://shop.example#top", "storeapp://product/12")
    val refused = listOf("https://elsewhere.example/promo", "https://shop.example.evil.example", "https://shop.example@evil.example")
    for (location in allowed + refused) {
      val expected = if (location in allowed) location else rejection("INVALID_URL", location)
      assertEquals(expected, redirection("http://localhost:${server.address.port}/?" + URLEncoder.encode(location, "UTF-8")))
    }
  }
}
