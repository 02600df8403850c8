/*
 * Turns a telemetry Event into its text form.
 */
package app.telemetry.serializer

import app.telemetry.model.Event

interface Serializer {
  fun serialize(event: Event): String
}
