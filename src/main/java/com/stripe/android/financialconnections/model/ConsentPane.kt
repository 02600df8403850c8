package com.stripe.android.financialconnections.model

/**
 * The consent pane's text.
 */
data class ConsentPane(
    val title: String,
    val body: String,
    val cta: String
)
