// Stand-in for the platform's hidden com.android.internal.util.Predicate (gone from android-all 15,
// not served by any registry): Fresco 0.12.0 needs the interface when it initializes.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
