/*
 * Starts coroutines by intercepting them with their context's dispatcher and resuming them with
 * Unit as cancellable. runCoroutine resumes an existing continuation, while startCoroutine first
 * builds an unintercepted coroutine from a block and receiver. If starting throws, the error goes
 * to the completion as a failure and is then rethrown to the caller.
 */
package coroutines.launch;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {
    /**
     * Resumes the completion with a failure and then throws the same Throwable. If resumeWith
     * throws instead, that throwable is the one rethrown, unchecked, through rethrow.
     */
    private static final void failResume(Continuation<?> continuation, Throwable exception) {
        try {
            continuation.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final void runCoroutine(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE, null);
        } catch (Throwable exception) {
            failResume(completion, exception);
        }
    }

    public static final <T> void startCoroutine(Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> block, T receiver, Continuation<? super Unit> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)), Unit.INSTANCE, onCancellation);
        } catch (Throwable exception) {
            failResume(completion, exception);
        }
    }

    public static void startCoroutineDefault$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
        // When mask has the 4 bit set, as in mask 4 or 6, onCancellation becomes null; with mask 0
        // the given value is used.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutine(block, receiver, completion, onCancellation);
    }

    // Lets a checked Throwable pass without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
