/*
 * Supplies plain UDP sockets and packets: receive packets span the whole buffer, and send packets
 * carry the whole buffer to the given address and port.
 */
package app.network

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class DatagramSocketFactory : PacketFactory {
    /**
     * The no-argument socket binds to a free local port.
     */
    override fun createSocket(): DatagramSocket = DatagramSocket()

    override fun createReceivePacket(buffer: ByteArray): DatagramPacket = DatagramPacket(buffer, buffer.size)

    override fun createSendPacket(buffer: ByteArray, address: InetAddress, port: Int): DatagramPacket =
        DatagramPacket(buffer, buffer.size, address, port)
}
