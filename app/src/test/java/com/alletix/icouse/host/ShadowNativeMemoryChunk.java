package com.alletix.icouse.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host part: Fresco keeps encoded images in native memory through a library built for Android,
 * which the JVM can't load. This shadow keeps that memory on the Java heap instead. A pointer is a
 * block's base (a multiple of 2^32) plus an offset into it, as Fresco adds offsets to pointers.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> blocks = new ConcurrentHashMap<>();
    private static long nextBase = 1L << 32;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long base = nextBase;
        nextBase += 1L << 32;
        blocks.put(base, new byte[size]);
        return base;
    }

    @Implementation
    protected static void nativeFree(long pointer) {
        blocks.remove(pointer);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long pointer, byte[] to, int offset, int count) {
        System.arraycopy(block(pointer), (int) pointer, to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long pointer, byte[] from, int offset, int count) {
        System.arraycopy(from, offset, block(pointer), (int) pointer, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(block(from), (int) from, block(to), (int) to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long pointer) {
        return block(pointer)[(int) pointer];
    }

    private static byte[] block(long pointer) {
        return blocks.get(pointer & ~0xFFFFFFFFL);
    }
}
