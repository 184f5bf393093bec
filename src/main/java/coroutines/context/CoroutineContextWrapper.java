/*
 * Pairs a Throwable with a coroutine context, forwarding get, fold, plus and minusKey unchanged to
 * the wrapped context. Because plus and minusKey return the wrapped context's own results, the
 * exception is not carried into any context derived from this one.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class CoroutineContextWrapper implements CoroutineContext {
    private final CoroutineContext context;
    public final Throwable exception;

    public CoroutineContextWrapper(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this.context.minusKey(key);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return this.context.plus(other);
    }
}
