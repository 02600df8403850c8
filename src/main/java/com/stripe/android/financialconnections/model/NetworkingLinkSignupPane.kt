/*
 * Holds the text shown on a sign-up pane: a title, a body, a line above the call to action, the
 * main and skip action labels, and an optional legal notice.
 */
package com.stripe.android.financialconnections.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.TextSerializer

/**
 * Each text field goes through TextSerializer, and SerialName maps the snake_case JSON keys.
 * Parcelize lets the pane be passed in a Bundle.
 */
@Parcelize
@Serializable
data class NetworkingLinkSignupPane(
    @Serializable(with = TextSerializer::class) val title: String,
    val body: NetworkingLinkSignupBody,
    @SerialName("above_cta") @Serializable(with = TextSerializer::class) val aboveCta: String,
    @Serializable(with = TextSerializer::class) val cta: String,
    @SerialName("skip_cta") @Serializable(with = TextSerializer::class) val skipCta: String,
    @SerialName("legal_details_notice") val legalDetailsNotice: LegalDetailsNotice? = null
) : Parcelable
