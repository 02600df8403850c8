/*
 * Drives AuthenticationBridge through React Promises against the Amplify Auth pool, with the
 * Cognito flag switched through remote config. Each call returns a TestPromise holding the
 * resolved values and the last rejection code. Pool settings steer the outcomes:
 * signUpsNeedConfirmation, sessionLifetimeSeconds, failingSignOutSteps, the delivery medium and
 * removeUser. The tests cover register and login answers with the stored username and password
 * pair, sessions and tokens as the flag changes, one renewal of an expired session, logout per
 * failing sign-out step, and reset-password answers. Setup initialises SecureStorage and
 * AuthManager and turns Cognito on; each test ends by turning it off.
 */
package com.torrevel.authentication

import android.app.Application
import app.auth.AuthManager
import app.buzz.BuzzManager
import app.storage.SecureStorage
import com.amplifyframework.auth.AuthCodeDeliveryDetails.DeliveryMedium
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin.SignOutStep
import com.amplifyframework.core.Amplify
import com.auth0.android.jwt.JWT
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application: MainApplication's start would fetch the session from a background thread
// (the home page request) and could renew an expired session in the middle of a case.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticationBridgeTest {
    /**
     * Keeps every resolved value in order and only the last rejection code; reject(throwable) is
     * ignored.
     */
    private class TestPromise : Promise {
        val values = mutableListOf<Any?>()
        var code: String? = null
        override fun resolve(value: Any?) { values += value }
        override fun reject(code: String, message: String?, throwable: Throwable?) { this.code = code }
        override fun reject(throwable: Throwable) {}
    }

    private val application = RuntimeEnvironment.getApplication()
    private val bridge = AuthenticationBridge(ReactApplicationContext(application))
    /**
     * A getter, so each use reads Amplify.Auth anew.
     */
    private val pool get() = Amplify.Auth

    /**
     * Runs one bridge method with a fresh TestPromise and returns it. Results are read right after
     * the call, so the tests rely on the bridge answering before it returns.
     */
    private fun call(method: AuthenticationBridge.(Promise) -> Unit) = TestPromise().also { bridge.method(it) }
    private fun values(method: AuthenticationBridge.(Promise) -> Unit) = call(method).values
    /**
     * getSessionToken resolves exactly one value, a token string or null.
     */
    private fun token() = values { getSessionToken(it) }.single() as String?
    private fun emailIn(token: String?) = JWT(token!!).getClaim("email").asString()
    private fun register() = call { register(EMAIL, PASSWORD, it) }
    private fun login(password: String = PASSWORD) = call { login(EMAIL, password, it) }

    /**
     * Publishes the flag and then reloads BuzzManager's personalization flags, so that the bridge
     * sees the new value.
     */
    private fun cognito(enabled: Boolean) {
        FirebaseRemoteConfig.publish("isCognitoAuthEnabled", enabled)
        BuzzManager.personalizationFlags.loadFlags()
    }

    @Before
    fun start() {
        SecureStorage.init(application)
        AuthManager.initialize(application)
        cognito(true)
    }

    @After
    fun disableCognito() = cognito(false)

    @Test
    fun registerAndLoginResolveUserInfoAndStoreTheCognitoPairAsTyped() {
        val registered = register().values.single() as ReadableMap
        assertEquals("ann@shop.test", registered.getString("email"))
        assertEquals(listOf(true), values { logout(it) })

        val user = login().values.single() as ReadableMap
        assertEquals(registered.getString("customerId"), user.getString("customerId"))
        // The customerId answered matches the token's customer_id claim and is the same one that
        // register gave.
        assertEquals(JWT(user.getString("token")!!).getClaim("customer_id").asString(), user.getString("customerId"))
        // The stored pair keeps the email exactly as typed, in mixed case.
        assertEquals(EMAIL to PASSWORD, SecureStorage.cognitoUsername to SecureStorage.cognitoPassword)

        assertEquals("FailedSignIn", login("wrong").code)
        // Registering the lower-case form of an existing email is a Conflict, so emails are
        // compared regardless of case.
        assertEquals("Conflict", call { register("ann@shop.test", "other", it) }.code)
        // A sign-up that still needs its code answers as a failed one.
        pool.signUpsNeedConfirmation = true
        // try/finally puts the pool setting back even when the assertion fails, so later tests are
        // not affected.
        try {
            assertEquals("Conflict", call { register("bo@shop.test", PASSWORD, it) }.code)
        } finally {
            pool.signUpsNeedConfirmation = false
        }
    }

    @Test
    fun sessionCallsFollowTheSessionAndTheFlag() {
        register()
        // After register there is a valid session whose token carries the lower-case email.
        assertEquals(listOf(true), values { hasValidSession(it) })
        assertEquals("ann@shop.test", emailIn(token()))

        // With the flag off, there is no valid session and no token even though the user is signed
        // in.
        cognito(false)
        assertEquals(listOf(false), values { hasValidSession(it) })
        assertNull(token())
        cognito(true)

        // Signed out, the stored pair alone does not renew; a stored userCredential does.
        pool.failingSignOutSteps += SignOutStep.GLOBAL_SIGN_OUT
        // A failing global sign-out makes logout keep the stored pair, as the next line checks.
        values { logout(it) }
        assertEquals(EMAIL, SecureStorage.cognitoUsername)
        assertEquals(listOf(false), values { hasValidSession(it) })
        assertNull(token())
        // Writes a userCredential JSON entry straight into the "secure_storage" preferences, which
        // lets getSessionToken renew the session again.
        application.getSharedPreferences("secure_storage", 0).edit()
            .putString("userCredential", """{"email":"ann@shop.test","password":"$PASSWORD"}""").commit()
        assertEquals("ann@shop.test", emailIn(token()))
    }

    @Test
    fun anExpiredSessionIsRenewedOnceWithTheStoredPair() {
        register()
        // A lifetime of 0 makes every new session expire at once.
        pool.sessionLifetimeSeconds = 0
        // The renewed session is expired as well, so the chain stops with no token.
        assertEquals("FailedSignIn", login().code)
        // With a normal lifetime again, the expired session is renewed from the stored pair and a
        // token comes back.
        pool.sessionLifetimeSeconds = 3600
        assertEquals("ann@shop.test", emailIn(token()))

        pool.sessionLifetimeSeconds = 0
        login()
        pool.sessionLifetimeSeconds = 3600
        // A wrong stored password makes the renewal fail, so the token is null.
        SecureStorage.cognitoPassword = "changed"
        assertNull(token())

        // Any other session error gives null without renewing (a renewal would sign out and clear the pair).
        pool.sessionLifetimeSeconds = 0
        login()
        // Removing the user gives a session error other than expiry, so there is no renewal and
        // the stored pair stays.
        pool.removeUser("ann@shop.test")
        assertNull(token())
        assertEquals(EMAIL, SecureStorage.cognitoUsername)
    }

    @Test
    fun logoutResolvesPerSignOutResultAndClearsThePairOnlyWhenItSucceeds() {
        register()
        // Each case pairs a set of failing sign-out steps with the values logout resolves. A
        // HOSTED_UI failure alone still answers true; GLOBAL_SIGN_OUT, REVOKE_TOKEN or LOCAL
        // answer false; HOSTED_UI together with REVOKE_TOKEN resolves twice, true then false.
        for ((steps, answers) in listOf(
            setOf<SignOutStep>() to listOf(true),
            setOf(SignOutStep.HOSTED_UI) to listOf(true),
            setOf(SignOutStep.GLOBAL_SIGN_OUT) to listOf(false),
            setOf(SignOutStep.REVOKE_TOKEN) to listOf(false),
            setOf(SignOutStep.HOSTED_UI, SignOutStep.REVOKE_TOKEN) to listOf(true, false),
            setOf(SignOutStep.LOCAL) to listOf(false)
        )) {
            // Logging in again before each case restores the session and the stored pair.
            login()
            pool.failingSignOutSteps.apply { clear(); addAll(steps) }
            assertEquals(steps.toString(), answers, values { logout(it) })
            // The pair is cleared exactly when the first answer is true.
            assertEquals(steps.toString(), answers.first(), SecureStorage.cognitoUsername == null)
        }
    }

    @Test
    fun resetPasswordAnswersTheStepForTheDeliveryMediumOrTheRecoverySuggestion() {
        register()
        // resetPassword resolves a single string: the next step, or a suggestion.
        fun reset(email: String) = values { resetPassword(email, it) }.single()
        // Email is the default delivery medium.
        assertEquals("confirmCodeByEmail", reset(EMAIL))
        for ((medium, answer) in listOf(
            DeliveryMedium.SMS to "confirmCodeBySMS",
            DeliveryMedium.PHONE to "confirmCodeByPhone",
            DeliveryMedium.UNKNOWN to "confirmCodeGeneric",
            null to "confirmCodeGeneric"
        )) {
            // Sets the medium for this user in the pool; a null medium answers the generic step,
            // as UNKNOWN does.
            pool.setDeliveryMedium("ann@shop.test", medium)
            assertEquals(answer, reset(EMAIL))
        }
        // An unknown user resolves with the recovery suggestion text rather than a rejection.
        assertEquals("Check the email or sign up", reset("nobody@shop.test"))
    }

    private companion object {
        /**
         * Mixed case on purpose, to check that lookups ignore case while storage keeps the typed
         * form.
         */
        const val EMAIL = "Ann@Shop.test"
        const val PASSWORD = "secret-1"
    }
}
