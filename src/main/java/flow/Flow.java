/*
 * Declares a stream whose collect pushes values into the given collector and may suspend.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}
