// Stand-in for Amplify Auth's SessionExpiredException: the signed-in session is past its expiry.
package com.amplifyframework.auth.exceptions

import com.amplifyframework.auth.AuthException

class SessionExpiredException : AuthException("The session has expired", "Sign in again")
