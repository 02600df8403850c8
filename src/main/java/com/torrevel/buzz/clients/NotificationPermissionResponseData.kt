/*
 * Serializable payload carrying the boolean result of the setNotificationPermissions field.
 */
package com.torrevel.buzz.clients

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPermissionResponseData(
    val setNotificationPermissions: Boolean
)
