/*
 * Creates a UDP socket and the packets to receive into a buffer or to send to a host and port.
 */
package app.network

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

interface PacketFactory {
    fun createSocket(): DatagramSocket

    fun createReceivePacket(buffer: ByteArray): DatagramPacket

    fun createSendPacket(buffer: ByteArray, address: InetAddress, port: Int): DatagramPacket
}
