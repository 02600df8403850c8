/*
 * Exposes sign-in, sign-up, sign-out, password reset and session queries to React Native, with
 * each method settling its Promise from inside an AuthManager callback. After a successful sign-in
 * or sign-up, retrieveUserInfo fetches the session string, decodes it as a JWT and reads its
 * claims. The Promise resolves with a map of the customer id, the email and the raw token. It
 * rejects when the session or either claim is missing. The listener count is kept only to serve
 * the addListener and removeListeners calls that the JS event emitter makes.
 */
package com.torrevel.authentication

import android.util.Log
import app.auth.AuthFlowException
import app.auth.AuthManager
import com.auth0.android.jwt.JWT
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class AuthenticationBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Calls onComplete with a map of customerId, email and the raw token, or with null when there
     * is no session or either claim is missing; login and register resolve or reject on this
     * result alone.
     */
    private fun retrieveUserInfo(onComplete: (WritableMap?) -> Unit) {
        AuthManager.fetchAuthSession(false) { sessionStr ->
            if (sessionStr != null) {
                Log.d( "Authentication", "success found a session" )
                val decoder = JWT(sessionStr)
                // A claim that is absent yields null here, which sends the flow to the null branch
                // below.
                val customerId = decoder.getClaim("customer_id").asString()
                val email = decoder.getClaim("email").asString()

                if (customerId != null && email != null) {
                    val userInfo = Arguments.createMap().apply {
                        putString("customerId", customerId)
                        putString("email", email)
                        putString("token", sessionStr)
                    }
                    onComplete(userInfo)
                } else {
                    Log.e("Authentication", "Didn't find user info")
                    onComplete(null)
                }

            } else {
                Log.e("Authentication", "No tokens")
                onComplete(null)
            }

        }
    }

    private var listenerCount = 0

    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // The count never goes below zero, so removing 3 with a count of 1 leaves 0.
        listenerCount -= count
        if (listenerCount < 0) {
            listenerCount = 0
        }
    }

    override fun getName(): String {
        return "AuthenticationBridge"
    }

    @ReactMethod
    fun login(email: String, password: String, promise: Promise) {
        Log.d("Authentication", "TRY LOGIN")
        // A true result does not resolve on its own: the promise resolves only after the session's
        // claims are read, so a sign-in whose token lacks customer_id or email still rejects with
        // FailedSignIn.
        AuthManager.signIn(email, password) { success ->
            if (success) {
                Log.d("Authentication", "success sign in")
                retrieveUserInfo( onComplete = { payload ->
                    if (payload != null) {
                        promise.resolve(payload)
                    } else {
                        promise.reject("FailedSignIn", "Failed Sign In", AuthFlowException("FailedSignIn"))
                    }
                })
            } else {
                Log.d("Authentication", "Login failed")
                promise.reject("FailedSignIn", "Failed Sign In", AuthFlowException("FailedSignIn"))
            }
        }
    }

    @ReactMethod
    fun register(email: String, password: String, promise: Promise) {
        AuthManager.signUp(email, password) { success ->
            if (success) {
                retrieveUserInfo(onComplete = { payload ->
                    if (payload != null) {
                        promise.resolve(payload)
                    } else {
                        promise.reject("FailedSignUp", "Failed Sign Up", AuthFlowException("FailedSignUp"))
                    }
                })
            } else {
                // Every unsuccessful sign-up reported by AuthManager is rejected as Conflict,
                // whatever its cause.
                promise.reject("Conflict", "Conflict", AuthFlowException("Conflict"))
            }
        }
    }

    @ReactMethod
    fun hasValidSession(promise: Promise) {
        // Resolves true for any non-null session string, without decoding it or checking its
        // claims.
        AuthManager.fetchAuthSession(false) { sessionStr ->
            if (sessionStr != null) {
                promise.resolve(true)
            } else {
                promise.resolve(false)
            }
        }
    }


    @ReactMethod
    fun getSessionToken(promise: Promise) {
        // Resolves null rather than rejecting when there is no session.
        AuthManager.fetchAuthSession(false) { sessionStr ->
            promise.resolve(sessionStr)
        }
    }



    @ReactMethod
    fun logout(promise: Promise) {
        AuthManager.signOut { success ->
            promise.resolve(success)
        }
    }


    @ReactMethod
    fun resetPassword(email: String, promise: Promise) {
        // This promise only ever resolves, so the JS side must read the message to tell what
        // happened.
        AuthManager.resetPassword(email) { message ->
            promise.resolve(message)
        }
    }
}
