package tracking

import analytics.Analytics

object Tracking {
    /** Tracking is on once Analytics has been started. */
    fun isEnabled(): Boolean = Analytics.isStarted
}
