package coroutines.context

import flow.FlowCollector
import kotlin.coroutines.Continuation

abstract class EmitterHolder {
    /**
     * The cast lets callers supply the continuation that emit's suspend signature normally hides.
     */
    companion object {
        // FlowCollector.emit as a plain three-argument function, called with an explicit continuation
        val emitter = FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
    }
}
