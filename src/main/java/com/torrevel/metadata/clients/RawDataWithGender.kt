/*
 * Serializable record of three nullable strings: men, women and everything else.
 */
package com.torrevel.metadata.clients

import kotlinx.serialization.Serializable

@Serializable
data class RawDataWithGender(
    val everythingElse: String?,
    val men: String? ,
    val women: String?)
