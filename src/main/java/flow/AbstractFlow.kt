/*
 * Wraps each collector in SafeContinuation, bound to the collecting coroutine's context, before
 * running collectImpl, and releases it on both normal and exceptional exit.
 */
package flow

import coroutines.context.SafeContinuation
import kotlin.coroutines.coroutineContext

internal abstract class AbstractFlow<T> : Flow<T> {

    final override suspend fun collect(collector: FlowCollector<in T>) {
        val safeCollector = SafeContinuation(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } catch (e: Throwable) {
            safeCollector.releaseIntercepted()
            throw e
        }
        safeCollector.releaseIntercepted()
    }

    abstract suspend fun collectImpl(collector: FlowCollector<in T>)
}
