package com.stripe.android.financialconnections.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import serializers.TextSerializer

/**
 * The legal details notice.
 */
@Parcelize
@Serializable
data class LegalDetailsNotice(
    @Serializable(with = TextSerializer::class) val title: String,
    @Serializable(with = TextSerializer::class) val body: String,
    @Serializable(with = TextSerializer::class) val cta: String
) : Parcelable
