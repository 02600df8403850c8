/*
 * Holds a push token, a permission value and an optional customer id as a serializable value.
 */
package com.torrevel.buzz.datastore

import kotlinx.serialization.Serializable

@Serializable
data class UserNotificationPermission(val customerId: String?, val pushToken: String, val notificationPermission: String)
