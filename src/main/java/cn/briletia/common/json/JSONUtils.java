/*
 * Turns JSON text into beans by reflection. parseJSONToObject reads the top-level value, then
 * convert chooses a mapping by the target type and recurses through fillFields, fillCollection and
 * the map branch, with a field's generic type supplying list item and map value types. No state is
 * shared; each call builds fresh objects. Numbers, booleans and strings convert into each other
 * where they can, and an error from a nested field carries the path of fields that led to it.
 */
package cn.briletia.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.briletia.common.exception.JSONParseException;

/**
 * Maps JSON onto beans by reflection: each JSON key fills the field of the same name (snake_case, as the
 * server names it), private fields included. Static, final and transient fields are skipped; a key that is
 * absent or null keeps the field's initial value. A JSON array fills a {@link JSONArrayBean} (or an array or
 * List field) element by element, a JSON object a bean or a Map field. Every failure is a {@link JSONParseException}.
 */
public class JSONUtils {

    public static <T> T parseJSONToObject(Class<T> cls, String json) throws JSONParseException {
        if (cls == null) {
            throw new JSONParseException("no class to parse into");
        }
        // A null, empty or blank text fails here, before the tokener is reached.
        if (json == null || json.trim().length() == 0) {
            throw new JSONParseException("empty json for " + cls.getName());
        }
        try {
            // The top level must be an object or an array, so a bare "5" fails even when cls is
            // Integer.
            Object value = new JSONTokener(json.trim()).nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                throw new JSONParseException("not a json object or array: " + cls.getName());
            }
            // cls.cast turns a mismatched result into a ClassCastException, which the
            // RuntimeException branch below wraps.
            return cls.cast(convert(value, cls, cls));
        } catch (JSONParseException e) {
            throw e;
        } catch (JSONException e) {
            throw new JSONParseException("bad json for " + cls.getName(), e);
        } catch (RuntimeException e) {
            throw new JSONParseException("cannot map json onto " + cls.getName(), e);
        }
    }

    /**
     * Picks the mapping by target class in this order: String, the six number types, boolean,
     * Object, then by the JSON shape. Every caller passes a value that is neither null nor
     * JSONObject.NULL.
     */
    private static Object convert(Object value, Class<?> type, Type generic) throws JSONParseException {
        if (type == String.class) {
            // Any value becomes its text: the number 12 gives "12", and an object gives its JSON
            // text.
            return String.valueOf(value);
        }
        // Values are narrowed as Java casts narrow them, so 2.9 for an int becomes 2.
        if (type == int.class || type == Integer.class) {
            return toNumber(value, type).intValue();
        }
        if (type == long.class || type == Long.class) {
            return toNumber(value, type).longValue();
        }
        if (type == double.class || type == Double.class) {
            return toNumber(value, type).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return toNumber(value, type).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return toNumber(value, type).shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return toNumber(value, type).byteValue();
        }
        // A number is true when it is not zero. A string is true when it is "true" in any case, or
        // when it is non-blank and neither "false" nor "0": "yes" gives true, while "0" and ""
        // give false.
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            String s = String.valueOf(value).trim();
            return "true".equalsIgnoreCase(s) || (s.length() > 0 && !"false".equalsIgnoreCase(s) && !"0".equals(s));
        }
        // An Object target keeps the value, but turns org.json objects and arrays into maps and
        // lists.
        if (type == Object.class) {
            return plain(value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (type.isArray()) {
                Class<?> component = type.getComponentType();
                Object result = Array.newInstance(component, array.length());
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    // A JSON null leaves the element at its default: 0 in an int[] and null in a
                    // String[].
                    if (item != null && item != JSONObject.NULL) {
                        Array.set(result, i, convert(item, component, component));
                    }
                }
                return result;
            }
            // A list bean is created empty and filled with the item class it names; the generic
            // type is not used.
            if (JSONArrayBean.class.isAssignableFrom(type) && Collection.class.isAssignableFrom(type)) {
                JSONArrayBean<?> bean = (JSONArrayBean<?>) newInstance(type);
                Class<?> itemClass = bean.getGenericClass();
                fillCollection(array, (Collection<Object>) bean, itemClass, itemClass);
                return bean;
            }
            // Matches targets that an ArrayList can be assigned to, such as List or Collection;
            // without a type argument, the items are kept as plain values.
            if (type.isAssignableFrom(ArrayList.class)) {
                Type itemType = Object.class;
                if (generic instanceof ParameterizedType) {
                    itemType = ((ParameterizedType) generic).getActualTypeArguments()[0];
                }
                Class<?> itemClass = rawClass(itemType);
                List<Object> list = new ArrayList<Object>();
                fillCollection(array, list, itemClass, itemType);
                return list;
            }
            throw new JSONParseException("json array does not fit " + type.getName());
        }
        if (value instanceof JSONObject) {
            // A JSON object never fills a collection or array target.
            if (Collection.class.isAssignableFrom(type) || type.isArray()) {
                throw new JSONParseException("json object does not fit list " + type.getName());
            }
            // Map targets get a LinkedHashMap in the order JSONObject.keys yields; values use the
            // second type argument, and a JSON null becomes a null entry.
            if (type.isAssignableFrom(LinkedHashMap.class)) {
                Type valueType = Object.class;
                if (generic instanceof ParameterizedType) {
                    valueType = ((ParameterizedType) generic).getActualTypeArguments()[1];
                }
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                JSONObject json = (JSONObject) value;
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    Object item = json.opt(key);
                    map.put(key, item == JSONObject.NULL ? null : convert(item, rawClass(valueType), valueType));
                }
                return map;
            }
            // Any other class is treated as a bean, whether or not it implements JSONBean.
            Object bean = newInstance(type);
            fillFields((JSONObject) value, bean);
            return bean;
        }
        // Reached when a scalar is given where a bean, list or map is expected, such as the number
        // 5 for a Brand field.
        throw new JSONParseException("value " + value + " does not fit " + type.getName());
    }

    /** org.json values as plain Java ones: objects as maps, arrays as lists. */
    private static Object plain(Object value) throws JSONParseException {
        // Map.class and List.class carry no type arguments, so nested values are made plain again,
        // recursively.
        if (value instanceof JSONObject) {
            return convert(value, Map.class, Map.class);
        }
        if (value instanceof JSONArray) {
            return convert(value, List.class, List.class);
        }
        return value;
    }

    /**
     * Each element is added in order, with a JSON null added as null, so the collection grows by
     * exactly the array's length.
     */
    private static void fillCollection(JSONArray array, Collection<Object> target, Class<?> itemClass,
            Type itemType) throws JSONParseException {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            target.add(item == null || item == JSONObject.NULL ? null : convert(item, itemClass, itemType));
        }
    }

    private static void fillFields(JSONObject json, Object bean) throws JSONParseException {
        // Walks from the bean's class up through its superclasses until it reaches a java., javax.
        // or android. class. Inherited fields, such as Notice's in NoticeMessage, are filled too,
        // with subclass fields first.
        for (Class<?> c = bean.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
                        || field.isSynthetic()) {
                    continue;
                }
                Object value = json.opt(field.getName());
                // For a missing key or a JSON null, the field keeps whatever the constructor gave
                // it.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                // An empty string skips wrapper, bean, map and list fields, but not primitives,
                // where it converts as blank: "" leaves an Integer at its initial value but sets
                // an int to 0.
                if (value instanceof String && ((String) value).length() == 0 && field.getType() != String.class
                        && !field.getType().isPrimitive()) {
                    continue;
                }
                Object converted;
                try {
                    converted = convert(value, field.getType(), field.getGenericType());
                } catch (JSONParseException e) {
                    throw new JSONParseException("field " + c.getSimpleName() + "." + field.getName() + ": "
                            + e.getMessage(), e);
                }
                try {
                    // setAccessible lets private fields be set; without it, they would fail with
                    // IllegalAccessException.
                    field.setAccessible(true);
                    field.set(bean, converted);
                } catch (IllegalAccessException e) {
                    throw new JSONParseException("cannot set " + field.getName(), e);
                }
            }
        }
    }

    /**
     * org.json numbers pass through as they are; true counts as 1 and false as 0.
     */
    private static Number toNumber(Object value, Class<?> type) throws JSONParseException {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.length() == 0) {
                return 0;
            }
            try {
                // Without a dot or an exponent, the string is read as a long, otherwise as a
                // double: " 42 " gives 42, "1.5" gives 1.5, "1e3" gives 1000.0, and "12abc" fails.
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    return Long.parseLong(s);
                }
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new JSONParseException("\"" + s + "\" is not a number for " + type.getName(), e);
            }
        }
        // Objects and arrays are not numbers.
        throw new JSONParseException(value.getClass().getSimpleName() + " is not a number");
    }

    private static Object newInstance(Class<?> type) throws JSONParseException {
        // Non-static inner classes are rejected because their constructors take the outer
        // instance, so no no-argument constructor exists.
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers()) || type.isPrimitive()
                || (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers()))) {
            throw new JSONParseException("cannot create " + type.getName());
        }
        try {
            // A no-argument constructor is required, though it may be private.
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new JSONParseException("cannot create " + type.getName(), e);
        }
    }

    /**
     * Wildcards, type variables and generic array types fall back to Object, whose values are made
     * plain.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /**
     * Ends the field walk so that platform base classes and Object are never written into.
     */
    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }
}
