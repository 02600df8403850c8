// Stand-in for Amplify's entry point: Amplify.Auth is the Cognito plugin last added.
package com.amplifyframework.core

import android.content.Context
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin

object Amplify {
    lateinit var Auth: AWSCognitoAuthPlugin
        private set

    fun addPlugin(plugin: AWSCognitoAuthPlugin) {
        Auth = plugin
    }

    fun configure(context: Context) {}
}
