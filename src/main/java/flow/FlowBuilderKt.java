/*
 * Builds a flow from a suspending block by wrapping it in a FlowBlock, so no work runs until
 * collection.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

abstract class FlowBuilderKt {
    public static final <T> Flow<T> createFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return new FlowBlock<>(block);
    }
}
