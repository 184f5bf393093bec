/*
 * Receives one value per emit call, which may suspend before returning.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface FlowCollector<T> {
    Object emit(T value, Continuation<? super Unit> continuation);
}
