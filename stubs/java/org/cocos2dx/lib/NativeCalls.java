/*
 * The Java end of the game's native side (stubs/native/game_native.c stands in for the C++ game):
 * every native method the Java layer calls lands here with its arguments, is printed and kept in
 * order, so the start, runs and tests can read what the native game received.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    private static final List<String[]> calls = new ArrayList<>();

    private NativeCalls() {
    }

    /** Called from C: the native method's name followed by its arguments as text. */
    public static void record(String method, String[] args) {
        String[] call = new String[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        Log.i("NativeGame", method + Arrays.toString(args));
        System.out.println("native " + method + Arrays.toString(args));
    }

    /** Every call so far, oldest first; each is {method, arg1, arg2, ...}. */
    public static List<String[]> all() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
