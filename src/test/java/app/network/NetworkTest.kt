/*
 * Checks the app.network helpers: DatagramSocketFactory builds packets that span their whole
 * buffer, and InetAddressResolver resolves literal addresses and throws for unknown names.
 * SyncResponseCacheAdapter stores a SyncSnapshot into a SyncResponseCache and reads it back.
 */
package app.network

import app.time.FallbackClock
import app.time.SyncResponseCache
import java.net.InetAddress
import java.net.UnknownHostException
import org.junit.Assert.*
import org.junit.Test

class NetworkTest {
    @Test
    fun packetsSpanTheirBuffer() {
        val factory = DatagramSocketFactory()
        val buffer = ByteArray(48)
        val receive = factory.createReceivePacket(buffer)
        assertEquals(48, receive.length)

        val address = InetAddress.getLoopbackAddress()
        val send = factory.createSendPacket(buffer, address, 123)
        assertEquals(48, send.length)
        assertEquals(address, send.address)
        assertEquals(123, send.port)
    }

    @Test
    fun resolverResolvesLiteralsAndRejectsUnknownNames() {
        val resolver = InetAddressResolver()
        assertEquals("127.0.0.1", resolver.resolve("127.0.0.1").hostAddress)
        // The .invalid domain is reserved and never resolves, so this lookup must throw.
        assertThrows(UnknownHostException::class.java) { resolver.resolve("no-such-host.invalid") }
    }

    @Test
    fun cacheAdapterSavesGetsAndClears() {
        val stored = object : SyncResponseCache {
            override var timestamp = 0L
            override var count = 0L
            override var version = 0L
            // This fake clear only zeroes count, and that alone is enough for get to answer null.
            override fun clear() {
                count = 0L
            }
        }
        val clock = object : FallbackClock {}
        val adapter = SyncResponseCacheAdapter(stored, clock)

        adapter.save(SyncSnapshot(100L, 3L, 7L, clock))
        assertEquals(SyncSnapshot(100L, 3L, 7L, clock), adapter.get())
        adapter.clear()
        assertNull(adapter.get())
        // A snapshot with count 0 reads back as null, just as after clear.
        adapter.save(SyncSnapshot(100L, 0L, 7L, clock))
        assertNull(adapter.get())
    }
}
