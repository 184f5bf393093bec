/*
 * Flutter plugin that opens a method channel named sqlite3_flutter_libs and answers each call by
 * loading the native sqlite3 library. The handler is installed on attach; on detach it is removed
 * and the channel reference is dropped.
 */
package app.sqlite;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SqlitePlugin implements FlutterPlugin {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine (FlutterPluginBinding binding) {
            channel = new MethodChannel(
            binding.getBinaryMessenger(), "sqlite3_flutter_libs");
        channel.setMethodCallHandler(
            new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    try{
                        // The call's method name and arguments are ignored; every call triggers
                        // the same load.
                        System.loadLibrary("sqlite3");
                        result.success(null);
                    } catch (Throwable thr){
                        result.error(thr.toString(), null, null);
                    }
                }
            }
        );
    }

    @Override
    public void onDetachedFromEngine (FlutterPluginBinding binding) {
            if(channel != null){
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

}
