/*
 * Tests for CoroutineStarter and UndispatchedCoroutineStarter, which start suspend blocks given in
 * raw Function2 form against a hand-made completion. Each completion stores the block's Result in
 * a CompletableFuture, so the tests can check which thread the block ran on, which thread locals
 * it saw and where a failure went.
 */
package coroutines.launch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

class CoroutineStarterTest {
    /**
     * A single worker thread named dispatcher, so a block's thread name shows whether it was
     * dispatched there.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { Thread(it, "dispatcher") }.asCoroutineDispatcher()

    /**
     * Completion whose context decides dispatching; it completes the future with the block's value
     * or failure.
     */
    private fun <T> completion(context: CoroutineContext, result: CompletableFuture<Result<T>>) = object : Continuation<T> {
        override val context = context
        override fun resumeWith(value: Result<T>) {
            result.complete(value)
        }
    }

    /**
     * Casts a suspend lambda to the Function2 shape that takes the argument value and a
     * continuation.
     */
    @Suppress("UNCHECKED_CAST")
    private fun block(body: suspend (String) -> Any?) = body as Function2<String, Continuation<Unit>, Any?>

    @Test
    fun startCoroutineRunsTheBlockOnTheCompletionsDispatcher() {
        val result = CompletableFuture<Result<Any?>>()
        // Trace: the block gets block as it and runs on the worker, so the result is block on
        // dispatcher.
        CoroutineStarter.startCoroutine(block { "$it on ${Thread.currentThread().name}" }, "block", completion(dispatcher, result), null)
        assertEquals("block on dispatcher", result.get(5, TimeUnit.SECONDS).getOrThrow())

        val resumed = CompletableFuture<Result<Any?>>()
        val created = suspend { Thread.currentThread().name }.createCoroutineUnintercepted(completion(dispatcher, resumed))
        // runCoroutine resumes an already created coroutine, which also runs on the completion's
        // dispatcher.
        CoroutineStarter.runCoroutine(created as Continuation<Unit>, completion<Any?>(dispatcher, CompletableFuture()))
        assertEquals("dispatcher", resumed.get(5, TimeUnit.SECONDS).getOrThrow())
    }

    @Test
    fun aFailureWhileDispatchingGoesToTheCompletionAndIsThrownOn() {
        val refusing = object : CoroutineDispatcher() {
            // A dispatcher that throws on every dispatch.
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("refused")
        }
        val result = CompletableFuture<Result<Any?>>()
        // The dispatch failure is handed to the completion and also rethrown, as the very same
        // object.
        val thrown = assertThrows(IllegalStateException::class.java) {
            CoroutineStarter.startCoroutine(block { it }, "block", completion(refusing, result), null)
        }
        assertSame(thrown, result.getNow(null).exceptionOrNull())
    }

    @Test
    fun startCoroutine2RunsAtOnceWithTheContextsThreadLocalsAndHandsOnAThrow() {
        val local = ThreadLocal<String>()
        val result = CompletableFuture<Result<Any?>>()
        // The block runs at once on the calling thread with the thread local set to installed, and
        // the value is gone again afterwards.
        UndispatchedCoroutineStarter.startCoroutine({ "${local.get()} on ${Thread.currentThread().name}" }, null,
            completion(local.asContextElement("installed"), result))
        assertEquals("installed on ${Thread.currentThread().name}", result.getNow(null).getOrThrow())
        assertNull(local.get())

        val failed = CompletableFuture<Result<Any?>>()
        val failure = IllegalStateException("thrown")
        // A throwing block reaches the completion as a failure instead of escaping the call.
        UndispatchedCoroutineStarter.startCoroutine({ throw failure }, null, completion(EmptyCoroutineContext, failed))
        assertSame(failure, failed.getNow(null).exceptionOrNull())
    }
}
