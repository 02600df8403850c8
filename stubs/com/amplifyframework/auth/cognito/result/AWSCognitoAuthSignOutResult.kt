// Stand-in for the Cognito plugin's sign-out results: complete, partial (a remote step failed) or failed.
package com.amplifyframework.auth.cognito.result

import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.result.AuthSignOutResult

sealed class AWSCognitoAuthSignOutResult : AuthSignOutResult() {
    class SignOutError(val exception: AuthException)

    object CompleteSignOut : AWSCognitoAuthSignOutResult()

    class PartialSignOut(val hostedUIError: SignOutError?, val globalSignOutError: SignOutError?, val revokeTokenError: SignOutError?) : AWSCognitoAuthSignOutResult()

    class FailedSignOut(val exception: AuthException) : AWSCognitoAuthSignOutResult()
}
