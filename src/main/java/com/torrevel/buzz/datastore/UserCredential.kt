/*
 * Holds an email and password pair as a kotlinx-serializable value.
 */
package com.torrevel.buzz.datastore

import kotlinx.serialization.Serializable

@Serializable
data class UserCredential(val email: String, val password: String)
