package io.flutter.plugins;

import app.sqlite.SqlitePlugin;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine; the Flutter host calls it when it creates the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        // Each call adds a new SqlitePlugin instance to the given engine.
        flutterEngine.getPlugins().add(new SqlitePlugin());
    }
}
