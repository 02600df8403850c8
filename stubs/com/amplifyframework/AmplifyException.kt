// Stand-in for Amplify's base exception: a message plus a suggestion of what to do about it.
package com.amplifyframework

open class AmplifyException(message: String, val recoverySuggestion: String) : Exception(message)
