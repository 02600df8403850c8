package com.stripe.android.financialconnections.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import serializers.TextSerializer

/**
 * The body of the networking link signup pane: its bullet texts.
 */
@Parcelize
@Serializable
data class NetworkingLinkSignupBody(
    val bullets: List<@Serializable(with = TextSerializer::class) String>
) : Parcelable
