/*
 * Lets the Braze base service handle each incoming message first, then logs it. When
 * handleBrazeRemoteMessage returns true, it passes the message's data map to
 * PushManager.handleDeeplinkData. New tokens are also logged.
 */
package com.torrevel.pushnotification

import app.push.PushManager
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.logging.Logger

class TORREVELFirebaseMessagingService : BrazeFirebaseMessagingService() {

	override fun onMessageReceived(remoteMessage: RemoteMessage) {
		super.onMessageReceived(remoteMessage)
		Logger.info("onMessageReceived")

		if (handleBrazeRemoteMessage(this, remoteMessage)) {
			PushManager.handleDeeplinkData(remoteMessage.data)
		}
	}

	override fun onNewToken(newToken: String) {
		super.onNewToken(newToken)
		Logger.info("FCM Token $newToken")
	}

}
