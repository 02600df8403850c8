/*
 * Holds one push-delivered link with its source, campaign ID and medium.
 */
package app.push

data class PushDeeplinkData(
  val uri: String,
  val source: String,
  var campaignId: String,
  var medium: String
)
