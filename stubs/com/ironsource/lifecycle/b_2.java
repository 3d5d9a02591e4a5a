// Stand-in for ironSource's app lifecycle monitor (obfuscated b_2; a = getInstance, b = add
// listener): keeps the listeners registered with it. The app feeds it no lifecycle events.
package com.ironsource.lifecycle;

import java.util.ArrayList;
import java.util.List;

import timing.PauseListener;

public final class b_2 {
    private static final b_2 instance = new b_2();
    private final List<PauseListener> listeners = new ArrayList<>();

    public static b_2 a() {
        return instance;
    }

    public synchronized void b(PauseListener listener) {
        listeners.add(listener);
    }
}
