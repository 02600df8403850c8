// Stand-in for the shop's GraphQL API (GetHomeWidgets, GetFilters, SetNotificationPermissions), its
// short-link redirects and the ip-api.com country lookup: an in-process HTTP server on localhost that
// answers from the request and the data in stubs/shopserver/shop-data.json (read from the project root).
// The country lookup arrives through the JVM's http.proxyHost/http.proxyPort as `GET http://ip-api.com/json?...`.
package shopserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Of the services imitated here only ip-api.com is public, and its lookup answers only callers
 * whose exact address text is a key of the countries object in shop-data.json.
 */
object ShopServer {
    private var server: HttpServer? = null
    private val data: JsonObject by lazy {
        Json.parseToJsonElement(File("stubs/shopserver/shop-data.json").readText()).jsonObject
    }

    /** The SetNotificationPermissions variables kept per caller, keyed "<x-client-id>/<token subject>". */
    val notificationPermissions = ConcurrentHashMap<String, JsonObject>()

    @Synchronized
    fun start(port: Int = 8089) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/graphql", ::graphql)
            createContext("/s/", ::shortLink)
            createContext("/landing") { send(it, 200, "<html><body>Shop</body></html>", "text/html") }
            createContext("/json", ::countryLookup)
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun graphql(exchange: HttpExchange) {
        val (status, answer) = try {
            val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            val variables = request.path("variables").jsonObject
            when (request["operationName"]?.jsonPrimitive?.content) {
                "GetHomeWidgets" -> 200 to result("getHomeWidgets", homeWidgets(variables))
                "GetFilters" -> 200 to result("getFilters", filters(variables))
                "SetNotificationPermissions" -> 200 to result("setNotificationPermissions", setNotificationPermissions(exchange, variables))
                else -> 400 to errors("Unknown operation")
            }
        } catch (e: IllegalArgumentException) {
            400 to errors(e.message)
        }
        send(exchange, status, answer.toString(), "application/json")
    }

    private fun homeWidgets(variables: JsonObject): JsonObject {
        val gender = variables.text("gender")
        val country = variables.text("countryCode")
        val language = variables.text("languageCode")
        val products = data.path("products").jsonArray.associateBy { it.path("id").jsonPrimitive.int }
        val viewed = variables.path("recentlyViewedProductsIds").jsonArray
            .mapNotNull { products[it.jsonPrimitive.int]?.let { product -> JsonObject(localized(product.jsonObject, language)) } }
        val widgets = data.path("homeWidgets").jsonArray.map { it.jsonObject }
            .filter { it.allows("genders", gender) && it.allows("countries", country) }
            .mapNotNull { widget ->
                val shown = localized(widget, language, "title") - "genders" - "countries"
                when {
                    widget.text("type") != "RECENTLY_VIEWED" -> JsonObject(shown)
                    viewed.isEmpty() -> null
                    else -> JsonObject(shown + ("products" to JsonArray(viewed)))
                }
            }
        return JsonObject(mapOf(
            "countryCode" to JsonPrimitive(country),
            "gender" to JsonPrimitive(gender),
            "languageCode" to JsonPrimitive(language),
            "widgets" to JsonArray(widgets)
        ))
    }

    private fun filters(variables: JsonObject): JsonObject {
        val language = variables.text("language")
        val gender = variables.path("where", "gender").jsonObject.text("equals")
        fun forGender(key: String) = JsonArray(data.path(key).jsonArray.map { it.jsonObject }
            .filter { it.allows("genders", gender) }
            .map { nameIn(it, language) })
        return JsonObject(mapOf("metadata" to JsonObject(mapOf("brands" to forGender("brands"), "categories" to forGender("categories")))))
    }

    /** A brand or category with its name as {language: text}, children likewise. */
    private fun nameIn(item: JsonObject, language: String): JsonObject {
        val name = item.path("name").jsonObject
        val shown = item - "genders" + ("name" to JsonObject(mapOf(language to (name[language] ?: name.path("en")))))
        val children = item["children"]?.jsonArray ?: return JsonObject(shown)
        return JsonObject(shown + ("children" to JsonArray(children.map { nameIn(it.jsonObject, language) })))
    }

    private fun setNotificationPermissions(exchange: HttpExchange, variables: JsonObject): JsonPrimitive {
        val headers = exchange.requestHeaders
        val token = headers.getFirst("x-torrevel-authorization")?.removePrefix("Bearer ") ?: headers.getFirst("token")
        val claims = token?.let(::unexpiredClaims)
        val subject = (claims?.get("sub") ?: claims?.get("customer_id"))?.jsonPrimitive?.content
            ?: return JsonPrimitive(false)
        notificationPermissions["${headers.getFirst("x-client-id")}/$subject"] = variables
        return JsonPrimitive(true)
    }

    /** The claims of a well-formed JWT whose exp is still ahead, else null. */
    private fun unexpiredClaims(jwt: String): JsonObject? {
        val parts = jwt.split(".")
        if (parts.size != 3) return null
        return try {
            val (header, claims) = parts.take(2).map {
                Json.parseToJsonElement(Base64.getUrlDecoder().decode(it).decodeToString()).jsonObject
            }
            val expiry = claims["exp"]?.jsonPrimitive?.longOrNull ?: 0
            claims.takeIf { header.containsKey("alg") && expiry > System.currentTimeMillis() / 1000 }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun shortLink(exchange: HttpExchange) {
        val location = data.path("shortLinks").jsonObject[exchange.requestURI.path.removePrefix("/s/")]
            ?: return send(exchange, 404, "Unknown link", "text/plain")
        exchange.responseHeaders.add("Location", location.jsonPrimitive.content)
        send(exchange, 302, "", "text/plain")
    }

    private fun countryLookup(exchange: HttpExchange) {
        val record = data.path("countries").jsonObject[exchange.remoteAddress.address.hostAddress]?.jsonObject
            ?: return send(exchange, 200, """{"status":"fail","message":"reserved range"}""", "application/json")
        // Only fields is read, so lang, with which ip-api.com translates names, is ignored. A
        // numeric fields value, which ip-api.com reads as a bit mask, matches no key here and
        // yields an empty object: fields=66846719 splits to ["66846719"] and filterKeys keeps
        // nothing.
        val fields = exchange.requestURI.query?.split("&")
            ?.firstOrNull { it.startsWith("fields=") }?.removePrefix("fields=")?.split(",")
        val answer = if (fields == null) record else JsonObject(record.filterKeys { it in fields })
        send(exchange, 200, answer.toString(), "application/json")
    }

    private fun send(exchange: HttpExchange, status: Int, body: String, contentType: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun result(field: String, value: JsonElement) =
        JsonObject(mapOf("data" to JsonObject(mapOf(field to value))))

    private fun errors(message: String?) =
        JsonObject(mapOf("errors" to JsonArray(listOf(JsonObject(mapOf("message" to JsonPrimitive(message)))))))

    private fun JsonElement.path(vararg keys: String): JsonElement =
        keys.fold(this) { element, key -> element.jsonObject[key] ?: throw IllegalArgumentException("Missing $key") }

    private fun JsonObject.text(key: String) = path(key).jsonPrimitive.content

    /** True when the item has no such list or the list holds the value (ignoring case). */
    private fun JsonObject.allows(key: String, value: String) =
        this[key]?.jsonArray?.any { it.jsonPrimitive.content.equals(value, ignoreCase = true) } ?: true

    /** The item with its translated field (title or name) as plain text, English when the language is missing. */
    private fun localized(item: JsonObject, language: String, field: String = "name"): Map<String, JsonElement> {
        val texts = item.path(field).jsonObject
        return item + (field to (texts[language] ?: texts.path("en")))
    }
}
