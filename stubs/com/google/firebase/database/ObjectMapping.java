/*
 * Converts Java values to and from the nested maps and leaves of the in-memory database by reading
 * and writing each declared field directly. The Firebase SDK goes through public getters, setters
 * and public fields. Here private fields are mapped too, and getters and setters are never called.
 */
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the Firebase Realtime Database stand-in: turns Java values into the tree of
 * {@link FirebaseDatabase} and back. Objects map field by field under their Java field names
 * (non-static, non-transient declared fields, superclasses included), the same way both ways;
 * numbers are kept as Long or Double and converted to the field's type on reading; lists are
 * stored as children "0", "1", ...; null fields and empty objects are left out.
 */
final class ObjectMapping {

    private ObjectMapping() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(e.getKey()), toTree(e.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), toTree(list.get(i)));
            }
        } else {
            try {
                for (Field f : fields(value.getClass())) {
                    putChild(map, f.getName(), toTree(f.get(value)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class || type.isInterface()) {
            return toRaw(node);
        }
        if (!(node instanceof Map)) {
            return leaf(node, type);
        }
        try {
            Object object = newInstance(type);
            Map<?, ?> map = (Map<?, ?>) node;
            for (Field f : fields(type)) {
                Object value = convert(map.get(f.getName()), f.getType());
                if (value != null) {
                    f.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName() + " from the database", e);
        }
    }

    private static Object leaf(Object node, Class<?> type) {
        if (type == String.class) {
            return node.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            return (Boolean) node;
        }
        Number n = (Number) node;
        if (type == Integer.class || type == int.class) {
            return n.intValue();
        }
        if (type == Long.class || type == long.class) {
            return n.longValue();
        }
        if (type == Double.class || type == double.class) {
            return n.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return n.floatValue();
        }
        if (type == Short.class || type == short.class) {
            return n.shortValue();
        }
        // The SDK reports a failed conversion as a DatabaseException. This stub throws
        // IllegalArgumentException here instead, and a String node read into a number field
        // already fails with ClassCastException at the cast above.
        throw new IllegalArgumentException("Cannot convert " + node + " to " + type.getName());
    }

    /** Plain Java form for Object/Map/List targets: maps, lists (children "0".."n-1"), leaves. */
    private static Object toRaw(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        List<Object> list = new ArrayList<>();
        for (int i = 0; map.containsKey(String.valueOf(i)); i++) {
            list.add(toRaw(map.get(String.valueOf(i))));
        }
        if (list.size() == map.size()) {
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toRaw(e.getValue()));
        }
        return out;
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Mapped fields, the class's own first; a superclass field hidden by a same-named one is skipped. */
    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !names.add(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    /** Uses the no-arg constructor, else the first one with default arguments (fields are set after). */
    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        // The Firebase SDK refuses to read a class without a no-argument constructor. Here any
        // class can be read: the first constructor that reflection returns is called with zeros,
        // false and nulls, and the fields are set afterwards.
        Constructor<?> chosen = null;
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (chosen == null || c.getParameterTypes().length == 0) {
                chosen = c;
            }
        }
        Class<?>[] params = chosen.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i].isPrimitive()) {
                args[i] = Array.get(Array.newInstance(params[i], 1), 0);
            }
        }
        chosen.setAccessible(true);
        return chosen.newInstance(args);
    }
}
