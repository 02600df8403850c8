/*
 * Logs request, response and action events as one-line info messages through Logger, via a single
 * shared instance.
 */
package analytics

import app.logging.Logger

enum class RequestMethod { GET, POST }

enum class ClientSource { NATIVE }

enum class ActionType { CUSTOM }

/**
 * Records network and action events through the app's Logger once started.
 */
class Analytics private constructor() {
    fun logRequest(url: String, method: RequestMethod, origin: String, metadata: Map<String, Any?>) {
        Logger.info("Analytics request $method $url from $origin $metadata")
    }

    fun logResponse(url: String, statusCode: Int, durationMs: Long, source: ClientSource, metadata: Map<String, Any?>) {
        Logger.info("Analytics response $statusCode $url (${durationMs}ms, $source) $metadata")
    }

    fun logAction(type: ActionType, name: String, attributes: Map<String, Any?>) {
        Logger.info("Analytics action $type $name $attributes")
    }

    companion object {
        /**
         * Created eagerly with the companion, so getInstance always returns this one object.
         */
        private val instance = Analytics()

        /**
         * Only start changes it, and only to true; none of the log methods read it.
         */
        var isStarted = false
            private set

        fun start() {
            isStarted = true
        }

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
