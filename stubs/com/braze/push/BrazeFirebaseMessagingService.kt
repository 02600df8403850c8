// Stand-in for Braze's BrazeFirebaseMessagingService. Its rule: a message is Braze's when its
// data carries the marker "_ab" with the value "true"; anything else is left to the app.
package com.braze.push

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class BrazeFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        fun handleBrazeRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean =
            remoteMessage.data["_ab"] == "true"
    }
}
