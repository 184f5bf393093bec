// Stand-in for Flutter's engine: one Dart executor and the plugins added to it, detached when it
// is destroyed.
package io.flutter.embedding.engine;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Unlike Flutter's engine, destroy here only detaches the plugins, and adding one plugin twice
 * attaches it again, where Flutter skips an already registered class.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }

    public class Plugins {
        private final Map<FlutterPlugin, FlutterPlugin.FlutterPluginBinding> added = new LinkedHashMap<>();

        public void add(FlutterPlugin plugin) {
            FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(dartExecutor.getBinaryMessenger());
            added.put(plugin, binding);
            plugin.onAttachedToEngine(binding);
        }

        void removeAll() {
            for (Map.Entry<FlutterPlugin, FlutterPlugin.FlutterPluginBinding> entry : added.entrySet()) {
                entry.getKey().onDetachedFromEngine(entry.getValue());
            }
            added.clear();
        }
    }
}
