/*
 * Provides one shared continuation, reachable only as INSTANCE, whose context is the empty
 * coroutine context and whose resumeWith discards every result, success or failure.
 */
package coroutines.context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext context = EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
