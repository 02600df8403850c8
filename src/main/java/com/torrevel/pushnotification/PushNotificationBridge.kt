/*
 * Connects push notifications to React Native JavaScript. On construction it registers itself with
 * PushManager's observers, so onPushLink receives deep links and emits them as push_with_deeplink
 * events. It emits only while listenerCount, which addListener and removeListeners keep, is above
 * zero. getInitialDeeplink resolves PushManager's pending link instead, or null when there is
 * none. A permission request keeps its promise in permissionPromise until onPushPermission
 * resolves it.
 */
package com.torrevel.pushnotification

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import app.push.PushDeeplinkData
import app.push.PushObserver
import app.push.PushManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class PushNotificationBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), PushObserver {
	private val pushDeeplinkName: String

	private var listenerCount: Int = 0

	init {
		PushManager.observers.addObserver(this)
		pushDeeplinkName = "push_with_deeplink"
	}

	/**
	 * Builds a JavaScript map with the keys uri, source, campaignId and medium, which both the
	 * event and getInitialDeeplink use.
	 */
	private fun pushToWritable(data: PushDeeplinkData): WritableMap {
		val params: WritableMap = Arguments.createMap()
		params.putString("uri", data.uri)
		params.putString("source", data.source)
		params.putString("campaignId", data.campaignId)
		params.putString("medium", data.medium)
		return params
	}

	@ReactMethod
	fun addListener(eventName: String) {
		listenerCount++
	}

	@ReactMethod
	fun getInitialDeeplink(promise: Promise) {
		// When no link is pending, this resolves null and returns early.
		val pushDeeplink = PushManager.pendingDeeplink ?: return promise.resolve(null)
		promise.resolve(pushToWritable(pushDeeplink))
	}

	override fun getName(): String {
		return "PushNotificationBridge"
	}

	@ReactMethod
	fun hasPermission(promise: Promise) {
		val notificationManagerCompat = NotificationManagerCompat.from(reactApplicationContext.applicationContext)
		if (notificationManagerCompat.areNotificationsEnabled()) {
			// Resolves the number 1 or 0 rather than a boolean.
			promise.resolve(1)
		} else {
			promise.resolve(0)
		}
	}

	override fun onPushLink(data: PushDeeplinkData) {
		if (listenerCount > 0) {
			val rctDeviceEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
			rctDeviceEventEmitter.emit(pushDeeplinkName, pushToWritable(data))
		}
	}

	override fun onPushPermission(granted: Boolean) {
		permissionPromise?.resolve(granted)
	}

	@ReactMethod
	fun removeListeners(count: Int) {
		listenerCount -= count
	}

	@ReactMethod
	fun requestPushNotificationsPermission(promise: Promise) {
		val localActivity: Activity? = currentActivity
		// Below Android 13 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so this
		// resolves true without asking. It also resolves true when there is no current Activity.
		if (localActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return promise.resolve(true)

		// The promise is kept so that onPushPermission can later resolve it with the granted flag.
		permissionPromise = promise

		ActivityCompat.requestPermissions(localActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 42456)
	}

	private var permissionPromise: Promise? = null
}
