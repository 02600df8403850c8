package app.network

import app.time.FallbackClock

/**
 * A saved time sync: its timestamp, count and version, read against [baseTime].
 */
data class SyncSnapshot(
    val timestamp: Long,
    val count: Long,
    val version: Long,
    val baseTime: FallbackClock
)
