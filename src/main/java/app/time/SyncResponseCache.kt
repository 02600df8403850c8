package app.time

/**
 * Storage for the last sync, handed in by the caller.
 */
interface SyncResponseCache {
    var timestamp: Long
    var count: Long
    var version: Long

    fun clear()
}
