/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (not served by the
 * project's registries). No Dart code runs. The executor is the messenger the app's
 * MethodChannels use: every call sent on a channel is recorded (getCalls) and handed on, on the
 * caller's thread, to the handler listening on that channel name (set with
 * MethodChannel.setMethodCallHandler; it stands for the Dart side), if any.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor {

    /** The Dart function to run: only the default entrypoint (main) is used. */
    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        private DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    private boolean executandoDart = false;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> chamadas = new HashMap<>();

    public synchronized void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (entrypoint == null) {
            throw new IllegalArgumentException("entrypoint is null");
        }
        if (executandoDart) {
            return;
        }
        executandoDart = true;
    }

    /** Stand-in only: the calls sent on the channel so far, oldest first. */
    public synchronized List<MethodCall> getCalls(String channel) {
        List<MethodCall> l = chamadas.get(channel);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            chamadas.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
            handler = handlers.get(channel);
        }
        if (handler != null) {
            handler.onMethodCall(call);
        }
    }
}
