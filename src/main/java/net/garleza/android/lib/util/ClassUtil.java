/*
 * Reduces a class to its simple name, without the package, for tagging log lines.
 */
package net.garleza.android.lib.util;

public class ClassUtil {

	/**
	 * The simple name of the class, used as a log tag, e.g. "MainActivity".
	 */
	public static String getClassName(Class<?> cls) {
		return cls.getSimpleName();
	}
}
