/*
 * Saves, returns and clears a stored SyncSnapshot; get gives null when none is kept.
 */
package app.network

interface ResponseCache {
    fun save(response: SyncSnapshot)

    fun clear()

    fun get(): SyncSnapshot?
}
