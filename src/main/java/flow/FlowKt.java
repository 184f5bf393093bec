/*
 * Public entry point for building a flow from a block, delegating straight to
 * FlowBuilderKt.createFlow.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public abstract class FlowKt {
    public static final <T> Flow<T> flow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowBuilderKt.createFlow(block);
    }
}
