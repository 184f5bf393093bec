/*
 * Starts a one-argument suspending block directly on the calling thread. The completion's
 * thread-context elements stay installed during that first run, and the outcome is sent to the
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.launch

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal object UndispatchedCoroutineStarter {
    fun startCoroutine(
        emitter: suspend (Any?) -> Any?,
        value: Any?,
        completion: Continuation<Any?>
    ) {
        // Every result goes to the continuation returned here.
        val actualCompletion = probeCoroutineCreated(completion)
        // Runs the block directly in the caller's thread, without dispatching
        val result = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                emitter.startCoroutineUninterceptedOrReturn(value, actualCompletion)
            } finally {
                // Runs in finally, so the thread context is reverted even when the block throws.
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the block resumes the completion later itself; any other value
        // is delivered now.
        if (result !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(result))
        }
    }
}
