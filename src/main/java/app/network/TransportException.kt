/*
 * Unchecked exception carrying only a message, with no cause attached.
 */
package app.network

class TransportException(message: String) : RuntimeException(message)
