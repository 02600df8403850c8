/*
 * Holds a serialized event's bytes for a Writer.
 */
package app.telemetry.batch

class Payload(val data: ByteArray)
