/*
 * Turns a request object into sorted string parameters by calling its public no-argument instance
 * getters and storing each non-empty result under the property name. Only methods declared on the
 * object's own class are read, so getters inherited from a superclass are left out.
 */
package com.google.lzl.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

/**
 * 把请求对象运行时类自身声明的 getter 放入参数表，键为属性名，跳过 null 与空串
 */
public class Bean2Map {

	private static final Bean2Map INSTANCE = new Bean2Map();

	public static Bean2Map getInstance() {
		return INSTANCE;
	}

	public TreeMap<String, String> Bean2Map(Object bean, TreeMap<String, String> map) {
		// A null map gets a fresh one; otherwise the map passed in is filled and returned, so
		// callers can add to existing parameters.
		if (map == null) {
			map = new TreeMap<String, String>();
		}
		if (bean == null) {
			return map;
		}
		for (Method method : bean.getClass().getDeclaredMethods()) {
			String name = method.getName();
			// name.length() < 4 drops a bare "get"; methods that take parameters, static methods
			// and non-public methods are skipped as well.
			if (!name.startsWith("get") || name.length() < 4 || method.getParameterTypes().length != 0
					|| Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())) {
				continue;
			}
			try {
				method.setAccessible(true);
				Object value = method.invoke(bean);
				if (value == null || "".equals(value.toString())) {
					continue;
				}
				// Lower-cases only the first letter after "get": getCellPhone gives cellPhone, and
				// getURL gives uRL.
				String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				map.put(key, value.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
