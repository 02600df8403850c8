/*
 * Reports an internal failure with its message and exception.
 */
package app.telemetry

interface InternalLogger {
  fun error(message: String, throwable: Throwable)
}
