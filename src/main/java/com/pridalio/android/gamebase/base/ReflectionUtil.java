/*
 * Loads a class by name through Class.forName and creates an instance with its no-argument
 * constructor; the generic cast is unchecked, so a type mismatch surfaces at the caller.
 */
package com.pridalio.android.gamebase.base;

/**
 * Tools for reflection.
 *
 */
public class ReflectionUtil {
    public static <T> T createInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        final Class<?> clazz = loadClass(className);
        return (T)clazz.newInstance();
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
