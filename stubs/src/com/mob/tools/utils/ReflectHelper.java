package com.mob.tools.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Stand-in for the SDK's reflection helper: plain java.lang.reflect calls; a missing class or method throws. */
public class ReflectHelper {

	public static Class<?> importClass(String name) throws Throwable {
		return Class.forName(name);
	}

	public static Object invokeInstanceMethod(Object target, String name, Object[] args, Class<?>[] types) throws Throwable {
		return invoke(target.getClass().getMethod(name, types), target, args);
	}

	public static Object invokeInstanceMethod(Object target, String name, Object... args) throws Throwable {
		return invoke(find(target.getClass(), name, args.length), target, args);
	}

	public static Object invokeStaticMethod(Class<?> clazz, String name, Object... args) throws Throwable {
		return invoke(find(clazz, name, args.length), null, args);
	}

	/** The first public method with this name and number of parameters. */
	private static Method find(Class<?> clazz, String name, int count) throws NoSuchMethodException {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == count) {
				return m;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name);
	}

	private static Object invoke(Method m, Object target, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
