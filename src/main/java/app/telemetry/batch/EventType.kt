/*
 * The kind passed with each written event; only DEFAULT exists.
 */
package app.telemetry.batch

enum class EventType {
  DEFAULT
}
