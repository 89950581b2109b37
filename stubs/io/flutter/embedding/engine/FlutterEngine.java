/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (the Flutter engine is not
 * served by the project's registries). No Dart VM is started: the engine only owns the
 * DartExecutor through which the app's MethodChannel calls pass.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
