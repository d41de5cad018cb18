/*
 * Stand-in for the native RTC core (libqndroid_rtc), which cannot be had here. Robolectric shadows
 * (listed in src/test/resources/robolectric.properties) route the project's native methods to this
 * registry: every handle the "native" side hands to Java resolves to one record here. 0 means none.
 */
package com.qiniu.droid.rtc.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {
    /** Error codes of the stand-in core; 10053 (invalid parameter) is the code the Java side uses too. */
    public static final int ERR_INVALID_TOKEN = 10001;
    public static final int ERR_INVALID_STATE = 10002;
    public static final int ERR_NO_PERMISSION = 10003;
    public static final int ERR_INVALID_PARAMETER = 10053;
    public static final int ERR_NO_LOG_FILE = 10004;
    public static final int ERR_LOG_UPLOAD = 10005;

    /** One lock for clients and the room server; track getters and media paths do not take it. */
    public static final Object LOCK = new Object();

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> RECORDS = new ConcurrentHashMap<>();
    private static final Deque<Object[]> EVENTS = new ArrayDeque<>();
    private static ScheduledExecutorService worker;

    private Engine() {
    }

    public static long put(Object record) {
        long handle = NEXT.getAndIncrement();
        RECORDS.put(handle, record);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        return handle == 0 ? null : (T) RECORDS.get(handle);
    }

    public static void remove(long handle) {
        RECORDS.remove(handle);
    }

    /** A live, read-only view; iterating it while records come and go is safe. */
    static Map<Long, Object> records() {
        return Collections.unmodifiableMap(RECORDS);
    }

    static void clear() {
        RECORDS.clear();
    }

    /** The single engine thread: periodic events, frame feeds and work that must not block the caller. */
    public static synchronized ScheduledExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "engine");
                t.setDaemon(true);
                return t;
            });
        }
        return worker;
    }

    /** Runs task every periodMs on the engine thread, holding LOCK when locked. */
    static java.util.concurrent.Future<?> every(long periodMs, boolean locked, Runnable task) {
        return worker().scheduleAtFixedRate(() -> {
            try {
                if (locked) {
                    synchronized (LOCK) {
                        task.run();
                    }
                } else {
                    task.run();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** Platform events as handed in (type, data); the last 256 are kept. */
    static void recordEvent(Object type, Object data) {
        synchronized (EVENTS) {
            if (EVENTS.size() == 256) {
                EVENTS.removeFirst();
            }
            EVENTS.addLast(new Object[]{type, data});
        }
    }

    public static List<Object[]> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    static void clearEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    /** Peak level (0..1) of 16-bit little-endian PCM. */
    public static float level(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < Math.min(length, pcm.length); i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return Math.min(1f, peak / 32767f);
    }

    /** Calls a method that only native code calls (JNI ignores access); target may be a Class for statics. */
    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return (T) m.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }

    @SuppressWarnings("unchecked")
    static <T> T create(Class<T> type, Object... args) {
        for (Constructor<?> k : type.getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) {
                try {
                    k.setAccessible(true);
                    return (T) k.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(type.getName(), e);
                }
            }
        }
        throw new IllegalStateException("no constructor " + type.getName());
    }
}
