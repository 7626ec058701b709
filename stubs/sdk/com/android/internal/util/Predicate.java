// A copy of the interface that Fresco 0.9.0 needs and that newer Android dropped.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
