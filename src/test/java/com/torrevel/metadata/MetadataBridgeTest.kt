/*
 * Tests MetadataBridge's loading of brands and categories against ShopServer through the 8089
 * proxy. updateMetadata stores the result in MetadataCache and emits MetadataContent and
 * RawMetadataContent, and the initial calls answer from the cache. A failed load answers empty and
 * leaves the cache alone. The server stays down for the whole class and is started only inside the
 * tests that need it, and each test first waits until startup has logged "Metadata is empty".
 */
package com.torrevel.metadata

import app.api.ApiClient
import app.buzz.BuzzManager
import app.storage.MetadataCache
import com.facebook.react.bridge.*
import com.torrevel.metadata.clients.*
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import metadata.MetadataClient
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class MetadataBridgeTest {
  // With the server down, starts write no metadata.
  companion object {
    @BeforeClass
    @JvmStatic
    fun stopServer() {
      ShopServer.stop()
      System.setProperty("http.proxyHost", "localhost")
      System.setProperty("http.proxyPort", "8089")
    }
  }

  private val application = RuntimeEnvironment.getApplication()
  private val events = CopyOnWriteArrayList<Pair<String, Any?>>()
  private val bridge = MetadataBridge(ReactApplicationContext(application).apply { jsEventListener = { name, data -> events += name to data } })

  /**
   * Both initial calls are expected to resolve before returning; answers are kept as strings.
   */
  private fun initial(): List<String> {
    val answers = mutableListOf<String>()
    bridge.initialMetadata(PromiseImpl({ answers += "${it[0]}" }, {}))
    bridge.initialRawMetadata(PromiseImpl({ answers += "${it[0]}" }, {}))
    return answers
  }

  /**
   * Answers may be added later from another thread, so a copy-on-write list is used and polled.
   */
  private fun update(languageCode: String, countryCode: String) =
    CopyOnWriteArrayList<Any?>().also { bridge.updateMetadata(languageCode, countryCode, PromiseImpl({ answer -> it += answer[0] }, {})) }

  private fun logged(message: String) = ShadowLog.getLogsForTag("Torrevel").count { it.msg == message }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertTrue(condition())
  }

  @Before
  fun awaitStart() = waitFor { logged("Metadata is empty") > 0 }

  @Test
  fun updateMetadataCachesAndSendsEventsAndInitialCallsResolveTheCache() {
    val started = BuzzManager.dataStore
    // Clears the stored preferences and swaps in a fresh cache; the started one is put back in
    // finally.
    application.getSharedPreferences("metadata_cache", 0).edit().clear().commit()
    BuzzManager.dataStore = MetadataCache(application)
    try {
      ShopServer.start()
      // An empty cache resolves null for both initial calls.
      assertEquals(listOf("null", "null"), initial())
      bridge.addListener("MetadataContent")
      val updated = update("fr", "CA")
      // A completed update gives two events and one answer.
      waitFor { events.size == 2 && updated.size == 1 }
      // A stored code that starts with the requested one answers at once.
      assertEquals(listOf(null), update("f", "C"))
      // The event payloads equal what the initial calls now return, in the same order.
      assertEquals(listOf("MetadataContent", "RawMetadataContent").zip(initial()), events.map { it.first to "${it.second}" })
      val cached = BuzzManager.dataStore.categories!!
      // The fr and CA request yields the French category names, with their nested children.
      assertEquals(listOf(Category(40, "Maison", SEOKeyword("home", "maison"), listOf(Category(41, "Bougies", SEOKeyword("candles", "bougies"))))), cached.categories.everythingElse)
      // hasEmptyData: one empty list is enough.
      assertEquals(listOf(false, true), listOf(cached, cached.copy(categories = cached.categories.copy(men = listOf()))).map { it.hasEmptyData() })
      // A new MetadataCache over the same preferences reads back the categories and both codes, so
      // they persist.
      val restarted = MetadataCache(application)
      assertEquals(listOf(cached, "fr", "CA"), listOf(restarted.categories, restarted.languageCode, restarted.countryCode))
    } finally {
      ShopServer.stop()
      BuzzManager.dataStore = started
    }
  }

  @Test
  fun aFailedLoadAnswersEmptyAndKeepsTheCache() {
    val cached = BuzzManager.dataStore.categories
    val before = logged("Metadata is empty")
    bridge.addListener("MetadataContent")
    val none = listOf<Nothing>()
    // With the server down, the fetch answers all-empty lists and null raw data rather than
    // throwing.
    assertEquals(BrandsCategories(BrandsWithGender(none, none, none), CategoriesWithGender(none, none, none), RawDataWithGender(null, null, null)),
      runBlocking { MetadataClient("http://localhost:8089/graphql", "query", "client").fetchBrandsCategories("fr", "CA") })
    val updated = update("ja", "JP")
    waitFor { logged("Metadata is empty") > before && updated.size == 1 }
    // The same cache instance is kept, and no event is sent.
    assertSame(cached, BuzzManager.dataStore.categories)
    assertEquals(listOf<Any>(), events)
    // An error status answers empty too, and its connection goes back to the pool.
    ShopServer.start()
    try {
      // The /s/none path answers with an error status, and brands come back empty.
      assertEquals(none, runBlocking { MetadataClient("http://localhost:8089/s/none", "query", "client").fetchBrandsCategories("fr", "CA") }.brands.men)
      // Every pooled connection is idle, so the failed response was released.
      assertEquals(ApiClient.client.connectionPool.idleConnectionCount(), ApiClient.client.connectionPool.connectionCount())
    } finally {
      ShopServer.stop()
    }
  }
}
