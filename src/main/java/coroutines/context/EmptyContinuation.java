package coroutines.context;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

/**
 * Continuation with an empty context that ignores every result, for cases where nothing waits on
 * completion.
 */
final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext context = EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {
    }

    @Override // coroutines.Continuation
    public CoroutineContext getContext() {
        return context;
    }

    @Override // coroutines.Continuation
    public void resumeWith(Object result) {
    }
}
