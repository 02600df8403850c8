// Stand-in for the PerimeterX (bot defence) OkHttp interceptor: passes each request on unchanged.
package com.perimeterx.mobile_sdk.main

import okhttp3.Interceptor
import okhttp3.Response

class PXInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
