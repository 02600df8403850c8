// Stand-in for React Native's bridge (host side): contexts, native modules, promises and callbacks.
// The JS side is whoever holds the context: it sets currentActivity and receives events through jsEventListener.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule

interface JavaScriptModule

interface NativeModule {
    fun getName(): String
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

fun interface Callback {
    fun invoke(vararg args: Any?)
}

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?, throwable: Throwable?)

    fun reject(throwable: Throwable)
}

/** Settles a JS promise: resolve gets the value, reject gets a map with code and message. */
class PromiseImpl(private val resolve: Callback, private val reject: Callback) : Promise {
    override fun resolve(value: Any?) = resolve.invoke(value)

    override fun reject(code: String, message: String?, throwable: Throwable?) =
        reject.invoke(Arguments.createMap().apply {
            putString("code", code)
            putString("message", message ?: throwable?.message)
        })

    override fun reject(throwable: Throwable) = reject("EUNSPECIFIED", throwable.message, throwable)
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    var currentActivity: Activity? = null
    var jsEventListener: (eventName: String, data: Any?) -> Unit = { _, _ -> }

    private val eventEmitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) = jsEventListener(eventName, data)
    }

    fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(eventEmitter)
}

class ReactApplicationContext(context: Context) : ReactContext(context)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity
}
