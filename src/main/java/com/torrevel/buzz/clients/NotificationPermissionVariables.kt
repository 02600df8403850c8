/*
 * Serializable variables sending a push token plus foreground and background permission strings.
 */
package com.torrevel.buzz.clients

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPermissionVariables(
    val pushToken: String,
    val foregroundPermission: String,
    val backgroundPermission: String
)
