// Stand-in for the host application: an estimate of an object graph's size.
package org.corebounce.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

public final class ClassUtilities {
	private static final int HEADER = 12;
	private static final int REFERENCE = 4;

	private ClassUtilities() {
	}

	/** Bytes of the objects reachable from root, each counted once; fields that cannot be opened are skipped. */
	public static long deepSizeOf(Object root) {
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		Deque<Object> todo = new ArrayDeque<>();
		long size = 0;
		if (root != null)
			todo.push(root);
		while (!todo.isEmpty()) {
			Object o = todo.pop();
			if (!seen.add(o) || o instanceof Class)
				continue;
			Class<?> type = o.getClass();
			if (type.isArray()) {
				Class<?> component = type.getComponentType();
				int length = Array.getLength(o);
				size += HEADER + 4 + (long) length * sizeOf(component);
				if (!component.isPrimitive())
					for (int i = 0; i < length; i++) {
						Object element = Array.get(o, i);
						if (element != null)
							todo.push(element);
					}
				continue;
			}
			size += HEADER;
			for (Class<?> c = type; c != null; c = c.getSuperclass())
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()))
						continue;
					size += sizeOf(field.getType());
					if (field.getType().isPrimitive())
						continue;
					try {
						field.setAccessible(true);
						Object value = field.get(o);
						if (value != null)
							todo.push(value);
					} catch (RuntimeException | IllegalAccessException e) {
						// a field of a module that is not open to us
					}
				}
		}
		return size;
	}

	private static int sizeOf(Class<?> type) {
		if (!type.isPrimitive())
			return REFERENCE;
		if (type == long.class || type == double.class)
			return 8;
		if (type == int.class || type == float.class)
			return 4;
		return type == short.class || type == char.class ? 2 : 1;
	}
}
