/*
 * Wraps a suspending block as a flow, where collecting runs the block with the collector and
 * continuation. If the block returns COROUTINE_SUSPENDED, that marker is passed up so the caller
 * suspends too; any other return value is replaced by Unit.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class FlowBlock<T> extends AbstractFlow<T> {
    private final Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block;

    public FlowBlock(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.block = block;
    }

    @Override
    public Object collectImpl(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        Object result = this.block.invoke(collector, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
