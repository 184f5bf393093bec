// Stand-in for Flutter's messenger: routes the Dart side's method calls and event-channel listens
// to the handlers the platform side set, by channel name.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /**
     * The Dart side's invokeMethod: without a handler the call is not implemented; a handler's
     * exception is logged and answered with an error reply.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), null);
        }
    }

    /** The Dart side's listen on an event channel; false when the platform set no handler. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        // A second listen goes straight to onListen here, though Flutter first ends the live
        // stream with onCancel(null).
        handler.onListen(arguments, sink);
        return true;
    }

    /** The Dart side's cancel of its subscription. */
    public boolean cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onCancel(arguments);
        return true;
    }
}
