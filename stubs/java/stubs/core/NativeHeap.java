/*
 * Stand-in for the native core's memory (stubs/): the objects that the Robolectric shadows of
 * coreJNI and scan_controllerJNI create, under the pointers that the Java side holds.
 */
package stubs.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHeap {
    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private NativeHeap() {
    }

    static long add(Object object) {
        long pointer = next.getAndIncrement();
        objects.put(pointer, object);
        return pointer;
    }

    static void put(long pointer, Object object) {
        objects.put(pointer, object);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long pointer) {
        return (T) objects.get(pointer);
    }

    static void delete(long pointer) {
        objects.remove(pointer);
    }
}
