// Stand-in for Amplify Auth's Cognito plugin and its session: an in-memory user pool and one
// signed-in session whose id token, a JWT signed at sign-in, carries email, customer_id and exp.
// Console side: sessionLifetimeSeconds, signUpsNeedConfirmation, setDeliveryMedium, removeUser, failingSignOutSteps
// (LOCAL fails a sign-out, each other step makes it partial).
package com.amplifyframework.auth.cognito

import com.amplifyframework.auth.*
import com.amplifyframework.auth.AuthCodeDeliveryDetails.DeliveryMedium
import com.amplifyframework.auth.cognito.options.*
import com.amplifyframework.auth.cognito.result.AWSCognitoAuthSignOutResult.*
import com.amplifyframework.auth.exceptions.SessionExpiredException
import com.amplifyframework.auth.result.*
import com.amplifyframework.auth.result.step.*
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class AWSCognitoUserPoolTokens(val idToken: String)

class AWSCognitoAuthSession(isSignedIn: Boolean, val userPoolTokensResult: AuthSessionResult<AWSCognitoUserPoolTokens>) : AuthSession(isSignedIn)

class AWSCognitoAuthPlugin {
    enum class SignOutStep { LOCAL, HOSTED_UI, GLOBAL_SIGN_OUT, REVOKE_TOKEN }

    private class User(val password: String, val customerId: String, var deliveryMedium: DeliveryMedium? = DeliveryMedium.EMAIL)

    private val users = mutableMapOf<String, User>()
    private val signingKey = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")
    private var signedInUsername: String? = null
    private var idToken = ""
    private var sessionExpiry = 0L

    var sessionLifetimeSeconds = 3600L
    var signUpsNeedConfirmation = false
    val failingSignOutSteps = mutableSetOf<SignOutStep>()

    fun setDeliveryMedium(username: String, deliveryMedium: DeliveryMedium?) {
        users.getValue(username).deliveryMedium = deliveryMedium
    }

    fun removeUser(username: String) {
        users.remove(username)
    }

    fun signUp(username: String, password: String, options: AWSCognitoAuthSignUpOptions, onSuccess: (AuthSignUpResult) -> Unit, onError: (AuthException) -> Unit) {
        if (username in users) return onError(AuthException("User exists", "Sign in instead"))
        users[username] = User(password, UUID.randomUUID().toString())
        onSuccess(AuthSignUpResult(!signUpsNeedConfirmation))
    }

    fun signIn(username: String, password: String, options: AWSCognitoAuthSignInOptions, onSuccess: (AuthSignInResult) -> Unit, onError: (AuthException) -> Unit) {
        val user = users[username]
        if (user?.password != password) return onError(AuthException("Wrong username or password", "Check them"))
        signedInUsername = username
        sessionExpiry = System.currentTimeMillis() / 1000 + sessionLifetimeSeconds
        val claims = JSONObject(mapOf("email" to username, "customer_id" to user.customerId, "exp" to sessionExpiry))
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val unsigned = listOf("""{"alg":"HS256","typ":"JWT"}""", "$claims").joinToString(".") { encoder.encodeToString(it.toByteArray()) }
        // Signed with HS256 and a key made per plugin instance, unlike Cognito, whose id tokens
        // are RS256-signed.
        idToken = unsigned + "." + encoder.encodeToString(Mac.getInstance("HmacSHA256").apply { init(signingKey) }.doFinal(unsigned.toByteArray()))
        onSuccess(AuthSignInResult(true))
    }

    fun fetchAuthSession(onSuccess: (AuthSession) -> Unit, onError: (AuthException) -> Unit) {
        val username = signedInUsername
        val tokens: AuthSessionResult<AWSCognitoUserPoolTokens> = when {
            // Signed out gives neither value nor error here, whereas Amplify fails
            // userPoolTokensResult with SignedOutException.
            username == null -> AuthSessionResult(null, null)
            // Tokens are never refreshed in this stub: once past expiry the session errs, where
            // Amplify would get new tokens with the refresh token.
            System.currentTimeMillis() / 1000 < sessionExpiry -> AuthSessionResult(AWSCognitoUserPoolTokens(idToken), null)
            // An expired session can't be refreshed for a user no longer in the pool.
            username !in users -> AuthSessionResult(null, AuthException("User removed", "Sign up"))
            else -> AuthSessionResult(null, SessionExpiredException())
        }
        onSuccess(AWSCognitoAuthSession(username != null, tokens))
    }

    fun signOut(onComplete: (AuthSignOutResult) -> Unit) {
        if (SignOutStep.LOCAL in failingSignOutSteps) return onComplete(FailedSignOut(AuthException("Could not sign out", "Try again")))
        signedInUsername = null
        fun error(step: SignOutStep) = if (step in failingSignOutSteps) SignOutError(AuthException("$step failed", "Try again")) else null
        onComplete(
            if (failingSignOutSteps.isEmpty()) CompleteSignOut
            else PartialSignOut(error(SignOutStep.HOSTED_UI), error(SignOutStep.GLOBAL_SIGN_OUT), error(SignOutStep.REVOKE_TOKEN))
        )
    }

    fun resetPassword(username: String, options: AWSCognitoAuthResetPasswordOptions, onSuccess: (AuthResetPasswordResult) -> Unit, onError: (AuthException) -> Unit) {
        val user = users[username] ?: return onError(AuthException("No such user", "Check the email or sign up"))
        val step = AuthNextResetPasswordStep(AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, user.deliveryMedium?.let(::AuthCodeDeliveryDetails))
        onSuccess(AuthResetPasswordResult(step))
    }
}
