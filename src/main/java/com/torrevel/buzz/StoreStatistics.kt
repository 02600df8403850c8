/*
 * Serializable record holding a last-update string alongside an integer update counter.
 */
package com.torrevel.buzz

import kotlinx.serialization.Serializable

@Serializable
data class StoreStatistics (
    val lastUpdate: String,
    val updateCounter: Int
)
