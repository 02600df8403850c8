// Stand-in for Amplify Auth's reset-password steps: what the user has to do next.
package com.amplifyframework.auth.result.step

import com.amplifyframework.auth.AuthCodeDeliveryDetails

enum class AuthResetPasswordStep { CONFIRM_RESET_PASSWORD_WITH_CODE, DONE }

class AuthNextResetPasswordStep(val resetPasswordStep: AuthResetPasswordStep, val codeDeliveryDetails: AuthCodeDeliveryDetails?)
