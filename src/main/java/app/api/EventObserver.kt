/*
 * Receives loaded metadata, home page text and flag-reload signals.
 */
package app.api

import com.torrevel.metadata.clients.BrandsCategories

interface EventObserver {
    fun onMetadataEventReceived(data: BrandsCategories)

    fun onHomePageEventReceived(data: String)

    fun onFeatureFlagReloadReceived()
}
