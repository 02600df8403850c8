/*
 * Bridges a ResponseCache onto a SyncResponseCache store: save copies a snapshot's timestamp,
 * count and version, clear empties the store, and get rebuilds a snapshot with the device clock as
 * its base time.
 */
package app.network

import app.time.FallbackClock
import app.time.SyncResponseCache

class SyncResponseCacheAdapter(
    private val syncResponseCache: SyncResponseCache,
    private val deviceClock: FallbackClock
) : ResponseCache {

    override fun save(response: SyncSnapshot) {
        synchronized(this) {
            syncResponseCache.timestamp = response.timestamp
            syncResponseCache.count = response.count
            syncResponseCache.version = response.version
        }
    }

    override fun clear() {
        synchronized(this) {
            syncResponseCache.clear()
        }
    }

    override fun get(): SyncSnapshot? {
        val savedTimestamp = syncResponseCache.timestamp
        val savedCount = syncResponseCache.count
        val savedVersion = syncResponseCache.version

        // A stored count of 0 means nothing is cached, so a snapshot saved with count 0 reads back
        // as null.
        return if (savedCount == 0L) {
            null
        } else {
            SyncSnapshot(
                timestamp = savedTimestamp,
                count = savedCount,
                version = savedVersion,
                baseTime = deviceClock
            )
        }
    }
}
