/*
 * Tests that a flow built by FlowKt.flow reruns its block on each collect, passes values in order,
 * and refuses an emit from another context or after the downstream has failed. flowOf casts a
 * suspend lambda to the Function2 form flow takes, and collector turns a lambda into a
 * FlowCollector.
 */
package flow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation

class FlowTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T> flowOf(block: suspend (FlowCollector<in T>) -> Unit): Flow<T> =
        FlowKt.flow(block as Function2<FlowCollector<in T>, Continuation<Unit>, Any?>)

    private fun <T> collector(onValue: suspend (T) -> Unit) = object : FlowCollector<T> {
        override suspend fun emit(value: T) = onValue(value)
    }

    @Test
    fun everyCollectRunsTheBlockAgainAndReceivesTheValuesInOrder() = runBlocking {
        var runs = 0
        // runs counts how often the block starts, so two collects give 2.
        val numbers = flowOf<Int> { runs++; it.emit(1); it.emit(2); it.emit(3) }
        val received = mutableListOf<Int>()
        numbers.collect(collector { received.add(it) })
        // A collector that suspends is resumed through the flow's collector.
        numbers.collect(collector { yield(); received.add(it * 10) })
        assertEquals(listOf(1, 2, 3, 10, 20, 30), received)
        assertEquals(2, runs)
    }

    @Test
    fun valuesFromAnotherContextOrAfterADownstreamFailureAreRefused() = runBlocking {
        // An emit from inside withContext(Dispatchers.Default) leaves the collecting context and
        // fails with IllegalStateException.
        val elsewhere = flowOf<Int> { withContext(Dispatchers.Default) { it.emit(1) } }
        val refused = runCatching { elsewhere.collect(collector { }) }.exceptionOrNull()
        assertTrue(refused is IllegalStateException)

        val failure = IllegalArgumentException("downstream")
        var afterFailure: Throwable? = null
        val retrying = flowOf<Int> {
            try {
                it.emit(1)
            } catch (e: IllegalArgumentException) {
                // After the downstream throws, a further emit is refused, and the original failure
                // still reaches the caller unchanged.
                afterFailure = runCatching { it.emit(2) }.exceptionOrNull()
                throw e
            }
        }
        val thrown = runCatching { retrying.collect(collector { throw failure }) }.exceptionOrNull()
        assertSame(failure, thrown)
        assertTrue(afterFailure is IllegalStateException)
    }
}
