package app.auth

/**
 * Carries only a message string; no underlying cause is chained.
 */
class AuthFlowException(message: String) : Exception(message)
