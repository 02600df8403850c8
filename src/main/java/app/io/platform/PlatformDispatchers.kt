/*
 * Supplies the coroutine dispatcher for I/O work, here Dispatchers.IO.
 */
package app.io.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object PlatformDispatchers {
  fun io(): CoroutineDispatcher = Dispatchers.IO
}
