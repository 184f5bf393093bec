package coroutines.context

import flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The collector a flow's block emits to: it hands each value to the downstream collector, with
 * itself as that call's continuation, and refuses values emitted from another coroutine context
 * than the collection's, or after the downstream collector threw.
 */
class SafeContinuation<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T>, Continuation<Any?> {
    /**
     * Holds the context of the last emit, or a CoroutineContextWrapper once downstream threw; it
     * also serves as this continuation's context.
     */
    private var lastEmissionContext: CoroutineContext? = null
    private var completion: Continuation<Any?>? = null

    override val context: CoroutineContext
        get() = lastEmissionContext ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        // A failure resumed into this continuation marks the collector as failed before the
        // suspended emit is resumed.
        result.exceptionOrNull()?.let { lastEmissionContext = CoroutineContextWrapper(it, context) }
        completion?.resumeWith(result)
    }

    /**
     * Returns COROUTINE_SUSPENDED when downstream suspends; the emit then resumes later through
     * resumeWith.
     */
    override suspend fun emit(value: T) = suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
        try {
            emit(uCont, value)
        } catch (e: Throwable) {
            // Records the failure, so any later emit throws the exception transparency error.
            lastEmissionContext = CoroutineContextWrapper(e, uCont.context)
            throw e
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun emit(uCont: Continuation<Unit>, value: T): Any? {
        val currentContext = uCont.context
        val previousContext = lastEmissionContext
        if (previousContext is CoroutineContextWrapper) {
            throw IllegalStateException("Flow exception transparency is violated: ${previousContext.exception} was thrown downstream and then a value was emitted")
        }
        // Any difference from the collecting context fails, even when it runs on the same thread.
        if (currentContext != collectContext) {
            throw IllegalStateException("Flow invariant is violated: emitted in $currentContext, collected in $collectContext")
        }
        lastEmissionContext = currentContext
        // Kept while downstream is suspended, so resumeWith can pass its result on to the emitting
        // coroutine.
        completion = uCont as Continuation<Any?>
        val result = EmitterHolder.emitter.invoke(collector as FlowCollector<Any?>, value, this as Continuation<Unit>)
        // Downstream finished without suspending, so its result goes straight back and no resume
        // will follow.
        if (result !== COROUTINE_SUSPENDED) completion = null
        return result
    }

    /**
     * Ends the collection: a late resume of this continuation reaches nobody.
     */
    fun releaseIntercepted() {
        completion = EmptyContinuation.INSTANCE
    }
}
