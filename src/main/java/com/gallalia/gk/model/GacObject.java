/*
 * Gives typed views over org.json data. Factory.create wraps a JSONObject in a dynamic proxy whose
 * ObjectHandler maps interface getters and setters onto its keys, and createList wraps a JSONArray
 * as a java.util.List. The proxies and lists copy nothing: they read and write the wrapped JSON,
 * so every view of one object sees the same changes. On reads, coerce turns stored values into the
 * declared type and nests further views; on writes, unwrap stores the JSON inside such views.
 */
package com.gallalia.gk.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model backed by a JSONObject. Getters and setters of a sub-interface read and write its keys:
 * getFooBar <-> "foo_bar" (or the name given by {@link PropertyName}).
 */
public interface GacObject {

	public JSONObject getInnerJSONObject();

	public void setProperty(String name, Object value);

	public static final class Factory {

		public static <T extends GacObject> T create(Class<T> clazz) {
			return create(new JSONObject(), clazz);
		}

		@SuppressWarnings("unchecked")
		public static <T extends GacObject> T create(JSONObject json, Class<T> clazz) {
			return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz },
					new ObjectHandler(json));
		}

		public static <T> GacObjectList<T> createList(Class<T> clazz) {
			return createList(new JSONArray(), clazz);
		}

		public static <T> GacObjectList<T> createList(JSONArray array, Class<T> clazz) {
			return new ObjectList<T>(array, clazz);
		}

		/**
		 * Drops the three-letter get or set prefix and puts an underscore at each lower-to-upper
		 * boundary: getAwardId gives award_id, but a run of capitals is not split, so getURLPath
		 * gives urlpath.
		 */
		static String keyOf(Method method) {
			PropertyName name = method.getAnnotation(PropertyName.class);
			if (name != null) {
				return name.value();
			}
			return method.getName().substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
		}

		static Object unwrap(Object value) {
			if (value instanceof GacObject) {
				return ((GacObject) value).getInnerJSONObject();
			}
			if (value instanceof GacObjectList) {
				return ((GacObjectList<?>) value).getInnerJSONArray();
			}
			// Null is stored as JSONObject.NULL because org.json's put with a plain null removes
			// the key instead.
			return value == null ? JSONObject.NULL : value;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		static Object coerce(Object value, Class<?> type, Type genericType) {
			// JSON null counts as missing, so primitives read as 0 or false and boxed types as
			// null.
			if (value == JSONObject.NULL) {
				value = null;
			}
			if (type == int.class || type == Integer.class) {
				// Numbers pass through double and are cut toward zero: 3.9 or "3.9" gives 3, and
				// true gives 1.
				return value == null ? (type == int.class ? 0 : null) : (Integer) (int) toDouble(value);
			}
			if (type == long.class || type == Long.class) {
				return value == null ? (type == long.class ? 0L : null) : (Long) (long) toDouble(value);
			}
			if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
				// Unlike the other boxed types, a missing Double or Float reads as 0, not null.
				double d = value == null ? 0 : toDouble(value);
				return type == float.class || type == Float.class ? (Object) (float) d : (Object) d;
			}
			if (type == boolean.class || type == Boolean.class) {
				// Non-zero numbers are true; strings are true only for "true" in any case or "1",
				// so "yes" reads as false.
				if (value instanceof Boolean) {
					return value;
				}
				if (value instanceof Number) {
					return ((Number) value).intValue() != 0;
				}
				return value == null ? (type == boolean.class ? false : null)
						: Boolean.valueOf("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
			}
			if (value == null) {
				return null;
			}
			if (type == String.class) {
				// A whole-valued double prints without its fraction: 5.0 gives "5", not "5.0".
				if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
					return String.valueOf(((Double) value).longValue());
				}
				return value.toString();
			}
			// Nested objects and arrays become views over the same JSON, so writes through them
			// change this object too.
			if (GacObject.class.isAssignableFrom(type) && value instanceof JSONObject) {
				return create((JSONObject) value, (Class<GacObject>) type);
			}
			if (GacObjectList.class.isAssignableFrom(type) && value instanceof JSONArray) {
				Class<?> item = Object.class;
				// The element type comes from the declared generic argument, as in
				// GacObjectList<AwardItem>; when that is not a plain class, elements come back
				// uncoerced as Object.
				if (genericType instanceof ParameterizedType) {
					Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
					if (arg instanceof Class) {
						item = (Class<?>) arg;
					}
				}
				return createList((JSONArray) value, item);
			}
			return value;
		}

		private static double toDouble(Object value) {
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof Boolean) {
				return (Boolean) value ? 1 : 0;
			}
			String s = value.toString().trim();
			// Blank text counts as 0; any other non-numeric text makes parseDouble throw
			// NumberFormatException.
			return s.length() == 0 ? 0 : Double.parseDouble(s);
		}
	}

	static final class ObjectHandler implements InvocationHandler {
		private final JSONObject json;

		ObjectHandler(JSONObject json) {
			this.json = json;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// Two views are equal only when they wrap the very same JSONObject instance; toString
			// gives its JSON text.
			if (method.getDeclaringClass() == Object.class) {
				if (name.equals("equals")) {
					return args[0] instanceof GacObject
							&& ((GacObject) args[0]).getInnerJSONObject() == json;
				}
				return name.equals("hashCode") ? (Object) json.hashCode() : json.toString();
			}
			if (name.equals("getInnerJSONObject")) {
				return json;
			}
			if (name.equals("setProperty")) {
				json.put((String) args[0], Factory.unwrap(args[1]));
				return null;
			}
			// Any no-argument method starting with get is a getter, and any one-argument method
			// starting with set is a setter; every other method throws
			// UnsupportedOperationException.
			if (name.startsWith("get") && (args == null || args.length == 0)) {
				return Factory.coerce(json.opt(Factory.keyOf(method)), method.getReturnType(),
						method.getGenericReturnType());
			}
			if (name.startsWith("set") && args != null && args.length == 1) {
				json.put(Factory.keyOf(method), Factory.unwrap(args[0]));
				return null;
			}
			throw new UnsupportedOperationException(name);
		}
	}

	static final class ObjectList<T> extends AbstractList<T> implements GacObjectList<T> {
		private final JSONArray array;
		private final Class<?> itemType;

		ObjectList(JSONArray array, Class<?> itemType) {
			this.array = array;
			this.itemType = itemType;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(int index) {
			// Checked here because JSONArray.opt returns null out of range instead of throwing.
			if (index < 0 || index >= array.length()) {
				throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
			}
			return (T) Factory.coerce(array.opt(index), itemType, itemType);
		}

		@Override
		public int size() {
			return array.length();
		}

		@Override
		public void add(int index, T element) {
			if (index < 0 || index > array.length()) {
				throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
			}
			try {
				// Appends a placeholder, shifts each later element one place right starting from
				// the end, then writes the new one: inserting X at 1 into [a,b] goes [a,b,NULL],
				// [a,b,b], [a,X,b].
				array.put(JSONObject.NULL);
				for (int i = array.length() - 1; i > index; i--) {
					array.put(i, array.opt(i - 1));
				}
				array.put(index, Factory.unwrap(element));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <U extends GacObject> GacObjectList<U> castToListOf(Class<U> clazz) {
			// Reads the same array with a new element type; nothing is copied or checked until
			// get.
			return (GacObjectList<U>) Factory.createList(array, clazz);
		}

		@Override
		public JSONArray getInnerJSONArray() {
			return array;
		}
	}
}
