/*
 * Copies bean-style properties by reflection. For each public one-argument instance setter on the
 * target, it looks for a public getX or isX on the source and copies the value when the types
 * match. Properties with no matching getter, with incompatible types or named in the ignore list
 * are skipped. A failing call is printed, and the loop goes on to the next setter.
 */
package cn.rendanix.framework.utility;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 通过 getXxx/isXxx 与 setXxx 复制对象属性
 */
public class SimpleObjectCopy {

	public static void copyProperties(Object source, Object target) {
		copyProperties(source, target, null);
	}

	/**
	 * @param ignoredProperties 不复制的属性名(方法名去掉get/set后的部分，如 "UserPass")
	 */
	public static void copyProperties(Object source, Object target, String[] ignoredProperties) {
		for (Method setter : target.getClass().getMethods()) {
			String name = setter.getName();
			if (!name.startsWith("set") || name.length() < 4 || setter.getParameterTypes().length != 1
					|| Modifier.isStatic(setter.getModifiers())) continue;
			String property = name.substring(3);
			if (isIgnored(property, ignoredProperties)) continue;
			Method getter = findGetter(source.getClass(), property);
			if (getter == null) continue;
			Class<?> type = setter.getParameterTypes()[0];
			// Types are compared boxed, so int and Integer pass both ways, but int to long does
			// not, as Integer is not a Long.
			if (!wrap(type).isAssignableFrom(wrap(getter.getReturnType()))) continue;
			try {
				Object value = getter.invoke(source);
				// A null value is never passed to a primitive setter, which would throw; a getAge
				// returning a null Integer leaves setAge(int) uncalled.
				if (value != null || !type.isPrimitive()) setter.invoke(target, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isIgnored(String property, String[] ignoredProperties) {
		if (ignoredProperties != null) {
			for (String ignored : ignoredProperties) {
				if (property.equalsIgnoreCase(ignored)) return true;
			}
		}
		return false;
	}

	private static Method findGetter(Class<?> clazz, String property) {
		for (String prefix : new String[]{"get", "is"}) {
			try {
				Method m = clazz.getMethod(prefix + property);
				if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class) return m;
			} catch (NoSuchMethodException ignored) {
			}
		}
		return null;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
