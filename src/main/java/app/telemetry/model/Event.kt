package app.telemetry.model

/**
 * A telemetry event; a [app.telemetry.serializer.Serializer] turns it into text.
 */
interface Event
