/*
 * Serializable response wrapper whose data payload is nullable, so callers must null-check.
 */
package com.torrevel.buzz.clients

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPermissionResponse(
    val data: NotificationPermissionResponseData?
)
