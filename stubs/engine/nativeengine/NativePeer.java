/*
 * Stand-in for the native engine, the C/C++ core behind the project's native methods, which is not
 * rebuilt. Its Robolectric shadows of the native peers (listed in robolectric.properties) give each
 * peer a fresh non-zero nativePtr on createNative and record every other native call, so that the
 * example and the tests can read back what the engine received.
 */
package nativeengine;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class NativePeer {
    private static final AtomicLong lastPointer = new AtomicLong(0x1000);
    private static final Map<Long, NativePeer> peers = new ConcurrentHashMap<>();

    private Object javaObject;
    private final List<String> methods = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> arguments = Collections.synchronizedList(new ArrayList<>());

    /**
     * The peer whose createNative gave the pointer, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NativePeer> T forPointer(long nativePtr) {
        return (T) peers.get(nativePtr);
    }

    /**
     * Writes a fresh pointer into the Java object's nativePtr, as the native side does.
     */
    protected void bind(Object realObject) {
        long nativePtr = lastPointer.incrementAndGet();
        ReflectionHelpers.setField(realObject, "nativePtr", nativePtr);
        javaObject = realObject;
        peers.put(nativePtr, this);
        record("createNative");
    }

    /**
     * The Java object that createNative was called on, which the engine calls back.
     */
    public Object javaObject() {
        return javaObject;
    }

    /**
     * Arrays are copied, since the callers reuse theirs.
     */
    protected synchronized void record(String method, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof float[]) {
                args[i] = ((float[]) args[i]).clone();
            } else if (args[i] instanceof byte[]) {
                args[i] = ((byte[]) args[i]).clone();
            }
        }
        methods.add(method);
        arguments.add(args);
    }

    /**
     * The arguments of every call of the method, oldest first.
     */
    public synchronized List<Object[]> received(String method) {
        List<Object[]> calls = new ArrayList<>();
        for (int i = 0; i < methods.size(); i++) {
            if (methods.get(i).equals(method)) {
                calls.add(arguments.get(i));
            }
        }
        return calls;
    }

    /**
     * The arguments of the last call of the method, or null if it was not called.
     */
    public Object[] last(String method) {
        List<Object[]> calls = received(method);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * The names of the calls received, oldest first.
     */
    public synchronized List<String> methods() {
        return new ArrayList<>(methods);
    }
}
