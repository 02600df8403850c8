// Stand-in for Amplify Auth's results: sign-in, sign-up, sign-out, reset password, session tokens.
package com.amplifyframework.auth.result

import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep

class AuthSignInResult(val isSignedIn: Boolean)

class AuthSignUpResult(val isSignUpComplete: Boolean)

abstract class AuthSignOutResult

class AuthResetPasswordResult(val nextStep: AuthNextResetPasswordStep)

class AuthSessionResult<T>(val value: T?, val error: AuthException?)
