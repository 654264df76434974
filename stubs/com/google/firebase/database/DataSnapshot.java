// Stand-in for the Firebase Realtime Database client, written for this project: the data at one
// path at one moment. Tree nodes are never changed once stored, so holding them is a fixed copy.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final boolean byValue;

    DataSnapshot(String key, Object value, boolean byValue) {
        this.key = key;
        this.value = value;
        this.byValue = byValue;
    }

    public String getKey() {
        return key;
    }

    /** Children by key, or for orderByValue: null, false, true, numbers, strings, objects; ties by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), false));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int result = byValue ? compareValues(a.value, b.value) : 0;
                // Keys compare here as plain strings, so "10" sorts before "9". Firebase instead
                // puts keys that parse as 32-bit integers first, in numeric order, and then the
                // other keys by string.
                return result != 0 ? result : a.key.compareTo(b.key);
            }
        });
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) convert(value, valueType);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int compareValues(Object a, Object b) {
        int result = rank(a) - rank(b);
        if (result == 0 && a instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (result == 0 && a instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return result;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** The instance fields that are stored: this class and its superclasses, no static/transient/synthetic. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Tree value -> the asked type; null when absent or when the value does not fit. */
    private static Object convert(Object v, Type type) throws ReflectiveOperationException {
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        Class<?> c = raw instanceof Class ? (Class<?>) raw : Object.class;
        if (v == null) return null;
        if (c == Object.class) return v;
        // Here a number or a boolean becomes its text and a map gives null, where the Firebase
        // mapper throws a DatabaseException on such a type mismatch.
        if (c == String.class) return v instanceof Map ? null : String.valueOf(v);
        if (c == Boolean.class || c == boolean.class) return v instanceof Boolean ? v : null;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            if (c == Date.class) return new Date(n.longValue());
            return null;
        }
        if (!(v instanceof Map)) return null;
        Map<?, ?> children = (Map<?, ?>) v;
        Type[] args = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] {Object.class, Object.class};
        if (List.class.isAssignableFrom(c)) {
            TreeMap<Integer, Object> byIndex = new TreeMap<>();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                byIndex.put(Integer.valueOf((String) entry.getKey()), convert(entry.getValue(), args[0]));
            }
            return new ArrayList<>(byIndex.values());
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), args[1]));
            }
            return map;
        }
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        // Each stored field, private ones too, is filled straight from the child with the same
        // name. The Firebase mapper works through public fields and getter/setter pairs instead.
        for (Field field : fields(c)) {
            Object fieldValue = convert(children.get(field.getName()), field.getGenericType());
            if (fieldValue != null) {
                field.set(object, fieldValue);
            }
        }
        return object;
    }
}
