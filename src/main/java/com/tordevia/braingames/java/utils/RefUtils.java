/*
 * Dereferences a WeakReference without failing, giving null for a null reference or a cleared
 * referent.
 */
package com.tordevia.braingames.java.utils;

import java.lang.ref.WeakReference;

public class RefUtils {
	public static <T> T get(WeakReference<T> ref) {
		return ref == null ? null : ref.get();
	}
}
