// Stand-in for the LaunchDarkly Android client's FeatureFlagChangeListener.
package com.launchdarkly.sdk.android

fun interface FeatureFlagChangeListener {
    fun onFeatureFlagChange(flagKey: String)
}
