package app.time

/**
 * The device clock a saved sync is read against when no fresh sync is had.
 */
interface FallbackClock
