// Stand-in for the Cognito plugin's options, each its own builder. The in-memory user pool has
// one sign-in flow and no use for metadata, so nothing is kept.
package com.amplifyframework.auth.cognito.options

enum class AuthFlowType { USER_PASSWORD_AUTH }

class AWSCognitoAuthSignInOptions {
    fun authFlowType(authFlowType: AuthFlowType) = this
    fun build() = this
    companion object { fun builder() = AWSCognitoAuthSignInOptions() }
}

class AWSCognitoAuthSignUpOptions {
    fun clientMetadata(clientMetadata: Map<String, String>) = this
    fun build() = this
    companion object { fun builder() = AWSCognitoAuthSignUpOptions() }
}

class AWSCognitoAuthResetPasswordOptions {
    fun metadata(metadata: Map<String, String>) = this
    fun build() = this
    companion object { fun builder() = AWSCognitoAuthResetPasswordOptions() }
}
