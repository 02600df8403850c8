/*
 * Turns a host name into an address for network code.
 */
package app.network

import java.net.InetAddress

interface HostResolver {
    fun resolve(host: String): InetAddress
}
