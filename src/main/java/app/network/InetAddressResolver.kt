/*
 * Resolves a host name or literal address through the system resolver.
 */
package app.network

import java.net.InetAddress

class InetAddressResolver : HostResolver {
    override fun resolve(host: String): InetAddress = InetAddress.getByName(host)
}
