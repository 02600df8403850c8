/*
 * Adapts OkHttp's async callback to one lambda that gets the body text, or null on network
 * failure.
 */
package app.api

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ResponseCallback(
    private val callback: (String?) -> Unit
) : Callback {
    override fun onFailure(
        call: Call,
        e: IOException
    ) {
        callback(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // Status isn't checked, so error responses pass their body too.
        callback(response.body?.string())
    }
}
