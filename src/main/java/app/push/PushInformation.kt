/*
 * Pairs an FCM registration token with the notification permission status, serializable under an
 * explicit serial name.
 */
package app.push

import app.buzz.data.PermissionStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torrevel.pushnotification.PushInformation")
data class PushInformation(val token: String, val permissionStatus: PermissionStatus)
