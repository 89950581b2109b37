/*
 * Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (not served by the project's
 * registries). A named channel over a DartExecutor: invokeMethod sends the call through the
 * executor to the Dart side listening on the same channel name.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {

    /** Receives the calls sent on the channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call);
    }

    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        if (messenger == null || name == null || name.isEmpty()) {
            throw new IllegalArgumentException("messenger and name are required");
        }
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }
}
