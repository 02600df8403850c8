// Stand-in for Amplify Auth's shared types: its exception, the session and code delivery details.
package com.amplifyframework.auth

import com.amplifyframework.AmplifyException

open class AuthException(message: String, recoverySuggestion: String) : AmplifyException(message, recoverySuggestion)

open class AuthSession(val isSignedIn: Boolean)

class AuthCodeDeliveryDetails(val deliveryMedium: DeliveryMedium) {
    enum class DeliveryMedium { EMAIL, SMS, PHONE, UNKNOWN }
}
