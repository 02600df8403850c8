/*
 * An Exception subclass that carries only a message string.
 */
package app.auth

import android.content.Context
import android.util.Log
import app.buzz.BuzzManager
import app.storage.SecureStorage
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.AuthCodeDeliveryDetails
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.cognito.options.AWSCognitoAuthResetPasswordOptions
import com.amplifyframework.auth.cognito.options.AWSCognitoAuthSignInOptions
import com.amplifyframework.auth.cognito.options.AWSCognitoAuthSignUpOptions
import com.amplifyframework.auth.cognito.options.AuthFlowType
import com.amplifyframework.auth.cognito.result.AWSCognitoAuthSignOutResult
import com.amplifyframework.auth.exceptions.SessionExpiredException
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignOutResult
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.core.Amplify
import com.torrevel.buzz.datastore.UserCredential
import java.util.Locale

object AuthManager {
  fun initialize(context: Context) {
    try {
      Amplify.addPlugin(AWSCognitoAuthPlugin())
      Amplify.configure(context)
      // The token is dropped here, but any renewal this fetch triggers still runs.
      fetchAuthSession(false) { it }
      Log.d(
        "Authentication",
        "Authentication is ready"
      )
    } catch (error: AmplifyException) {
      Log.e(
        "Authentication",
        "Authentication initialization error",
        error
      )
      // A configuration failure is logged, then rethrown unchecked, so the caller must handle it
      // or crash.
      throw RuntimeException(error)
    }
  }

  /**
   * retried is passed through to onSessionFetched so an expired session is renewed at most once
   * per chain.
   */
  fun fetchAuthSession(retried: Boolean, callback: (String?) -> Unit){
    if (BuzzManager.personalizationFlags.isEnabled("isCognitoAuthEnabled")) {
      Amplify.Auth.fetchAuthSession(
        { result -> onSessionFetched(callback, retried, result) },
        { error -> onSessionError(callback, error) }
      )
    } else {
      callback.invoke(null)
    }
  }

  fun resetPassword(email: String, callback: (String) -> Unit) {
    // The email is lowercased with Locale.ROOT so the result does not depend on the device locale.
    val authResetPasswordOptions = AWSCognitoAuthResetPasswordOptions.builder()
      .metadata(mapOf("group" to "member"))
      .build()

    Amplify.Auth.resetPassword(
      email.lowercase(Locale.ROOT),
      authResetPasswordOptions,
      { result -> onResetPasswordResult(callback, result) },
      {
        error -> onResetPasswordError(callback, error)
      }
    )
  }

  fun signIn(username: String, password: String, callback: (Boolean) -> Unit) {
    val signInOptions = AWSCognitoAuthSignInOptions.builder()
      .authFlowType(AuthFlowType.USER_PASSWORD_AUTH)
      .build()

    Amplify.Auth.signIn(
      username.lowercase(Locale.ROOT),
      password,
      signInOptions,
      { result -> onSignInResult(username, password, callback, result) },
      { error -> onSignInError(callback, error) }
    )
  }

  fun signOut(callback: (Boolean) -> Unit) {
    Amplify.Auth.signOut { result -> onSignOutResult(callback, result) }
  }

  fun signUp(username: String, password: String, callback: (Boolean) -> Unit) {
    val authSignUpOptions = AWSCognitoAuthSignUpOptions.builder()
      .clientMetadata(mapOf("group" to "member"))
      .build()

    Amplify.Auth.signUp(
      username.lowercase(Locale.ROOT),
      password,
      authSignUpOptions,
      { result -> onSignUpResult(username, password, callback, result) },
      { error -> onSignUpError(callback, error) }
    )
  }

  /**
   * Uses the Cognito pair saved by onSignInResult only when both parts are present; otherwise it
   * falls back to SecureStorage.userCredential, which may itself be null.
   */
  private val currentCredential: UserCredential?
    get() {
      val username = SecureStorage.cognitoUsername
      val password = SecureStorage.cognitoPassword
      return if (username != null && password != null) UserCredential(username, password)
      else SecureStorage.userCredential
    }

  private fun onSessionFetched(
    callback: (String?) -> Unit,
    retried: Boolean,
    result: AuthSession
  ) {
    // The cast holds for sessions from the Cognito plugin added in initialize; any other
    // AuthSession type would throw here.
    result as AWSCognitoAuthSession

    // Branches in order: a present ID token wins, then a signed-out session tries
    // stored-credential renewal, then an expired session renews once, and anything else logs the
    // token error and yields null.
    val token = result.userPoolTokensResult.value?.idToken
    if (token != null) {
      callback(token)
    } else if (!result.isSignedIn) {
      Log.d("Authentication", "Check if the account can be migrated")
      renewIfStored { callback(it) }
    } else if (result.userPoolTokensResult.error is SessionExpiredException) {
      // retried is true only on the fetch issued by renewSession, so a session still expired after
      // one renewal yields null instead of looping.
      if (retried) {
        callback(null)
      } else {
        renewSession {callback(it)}
      }
    } else {
      Log.e("Authentication",
        "Error:",
        result.userPoolTokensResult.error
      )
      callback(null)
    }
  }

  private fun onSessionError(callback: (String?) -> Unit, error: AuthException) {
    Log.e("Authentication",
      "Failed to Fetch auth session", error
    )
    callback(null)
  }

  private fun onResetPasswordResult(callback: (String) -> Unit, result: AuthResetPasswordResult) {
    // Any step other than the two handled returns early, and the callback is not called.
    val response = when (result.nextStep.resetPasswordStep) {
      AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE -> {
        when (result.nextStep.codeDeliveryDetails?.deliveryMedium) {
          AuthCodeDeliveryDetails.DeliveryMedium.EMAIL -> "confirmCodeByEmail"
          AuthCodeDeliveryDetails.DeliveryMedium.PHONE -> "confirmCodeByPhone"
          AuthCodeDeliveryDetails.DeliveryMedium.SMS -> "confirmCodeBySMS"
          AuthCodeDeliveryDetails.DeliveryMedium.UNKNOWN, null -> "confirmCodeGeneric"
        }
      }
      AuthResetPasswordStep.DONE -> "done"
      else -> return
    }

    callback(response)
  }

  private fun onResetPasswordError(callback: (String) -> Unit, error: AuthException) {
    // The same callback gets either a step code from onResetPasswordResult or this recovery text,
    // so callers must tell the two apart.
    callback(error.recoverySuggestion)
  }

  private fun onSignInResult(username: String, password: String, callback: (Boolean) -> Unit, result: AuthSignInResult) {
    // Credentials are saved only on success; renewSession later replays them through
    // currentCredential.
    if (result.isSignedIn) {
      SecureStorage.cognitoUsername = username
      SecureStorage.cognitoPassword = password
    }

    callback(result.isSignedIn)
  }

  private fun onSignInError(callback: (Boolean) -> Unit, error: AuthException) {
    Log.e("Authentication", "Failed to sign in", error)
    callback(false)
  }

  private fun onSignOutResult(callback: (Boolean) -> Unit, result: AuthSignOutResult) {
    // Only a complete sign-out, or a partial one with a hosted UI error, clears the stored Cognito
    // pair and reports true. In a partial sign-out, each error present invokes the callback in
    // turn, and global sign-out or revoke-token errors report false.
    when (result) {
      AWSCognitoAuthSignOutResult.CompleteSignOut -> {
        Log.i("Authentication", "Signed out successfully")
        SecureStorage.clearCognitoCredentials()
        callback(true)
      }

      is AWSCognitoAuthSignOutResult.PartialSignOut -> {
        result.hostedUIError?.let { hostedUIError ->
          Log.e("Authentication",
            "HostedUI Error", hostedUIError.exception
          )
          SecureStorage.clearCognitoCredentials()
          callback(true)
        }

        result.globalSignOutError?.let { signOutError ->
          Log.e("Authentication",
            "GlobalSignOut Error", signOutError.exception
          )
          callback(false)
        }

        result.revokeTokenError?.let { revokeTokenError ->
          Log.e("Authentication",
            "RevokeToken Error", revokeTokenError.exception
          )
          callback(false)
        }
      }

      is AWSCognitoAuthSignOutResult.FailedSignOut -> {
        Log.e("Authentication",
          "Sign out Failed", result.exception
        )
        callback(false)
      }
    }
  }

  private fun onSignUpResult(username: String, password: String, callback: (Boolean) -> Unit, result: AuthSignUpResult) {
    Log.d("Authentication", "Signup $result")
    // A completed sign-up signs in at once; the callback gets the sign-in outcome. One that still
    // needs confirmation reports false.
    if (result.isSignUpComplete) signIn(username, password) { callback(it) } else callback(false)
  }

  private fun onSignUpError(callback: (Boolean) -> Unit, error: AuthException) {
    Log.e("Authentication", "Failed to sign up", error)
    callback(false)
  }

  private fun renewIfStored(callback: (String?) -> Unit) {
    // This check looks only at the userCredential entry, but renewSession may still sign in with
    // the Cognito pair if one is stored.
    if (SecureStorage.userCredential != null) renewSession(callback)
    else callback(null)
  }

  private fun renewSession(callback: (String?) -> Unit) {
    Log.d("Authentication", "Renewing session")
    // Credentials are read before signOut because a complete sign-out clears the stored Cognito
    // pair.
    val credentials = currentCredential
    if (credentials != null) {
      // The sign-out outcome is ignored. For example, an expired session with retried false goes
      // through signOut, signIn and fetchAuthSession(true), and if that fetch is expired again the
      // callback gets null.
      signOut {
        signIn(credentials.email, credentials.password) { success ->
          if (success) fetchAuthSession(true) { callback(it) }
          else callback(null)
        }
      }
    } else {
      Log.d("Authentication", "No credentials found")
      callback(null)
    }
  }
}
