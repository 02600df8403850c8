/*
 * Pairs a match string with an untyped list of propagator types.
 */
package telemetry

data class JSONFirstPartyHost(
  val match: String,
  val propagatorTypes: List<Any?>,
)
