/*
 * Keeps observers in registration order and forwards each of three event kinds to every one,
 * synchronously on the calling thread.
 */
package app.api

import com.torrevel.metadata.clients.BrandsCategories

class ObserverRegistry {
    private val observers = mutableListOf<EventObserver>()

    fun addObserver(observer: EventObserver) {
        // Duplicates are kept, so an observer added twice gets each event twice.
        observers.add(observer)
    }

    fun dispatchMetadata(data: BrandsCategories) {
        observers.forEach {
            it.onMetadataEventReceived(data)
        }
    }

    fun dispatchHomePage(data: String) {
        observers.forEach {
            it.onHomePageEventReceived(data)
        }
    }

    fun dispatchFeatureFlagReload() {
        observers.forEach {
            it.onFeatureFlagReloadReceived()
        }
    }
}
