/*
 * Maps between objects and JSON by field name through reflection. parseObject creates the object
 * with its no-argument constructor and fills each declared non-static field from the key of the
 * same name, parsing nested objects recursively. toJSON does the reverse, writing each non-static
 * field under its own name.
 */
package cn.belrira.kysdanysdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按字段名在对象和JSON之间转换
 */
public class JSONHelper {

	/**
	 * 按字段名把服务器返回的json解析成对象，嵌套的对象一并解析
	 */
	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		return parseObject(new JSONObject(json), clazz);
	}

	private static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		try {
			// The class needs an accessible no-argument constructor; any reflection failure is
			// rethrown as JSONException.
			T object = clazz.getDeclaredConstructor().newInstance();
			// Only the class's own fields are filled; fields inherited from a superclass are left
			// alone.
			for (Field field : clazz.getDeclaredFields()) {
				String name = field.getName();
				// Missing keys and JSON null are skipped, so the field keeps its default of null
				// or 0; for example, TokenResult without data keeps data null.
				if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				// Only int and String are read directly. Every other type, including long, boolean
				// and Integer, is treated as a nested object, and a non-object value then throws
				// JSONException.
				if (field.getType() == int.class) {
					field.setInt(object, json.getInt(name));
				} else if (field.getType() == String.class) {
					// getString turns a number into text, so an answer of "status":1 would give
					// "1" in a String field.
					field.set(object, json.getString(name));
				} else {
					field.set(object, parseObject(json.getJSONObject(name), field.getType()));
				}
			}
			return object;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(e.toString());
		}
	}

	/**
	 * 把对象的字段转成json
	 */
	public static String toJSON(Object object) {
		JSONObject json = new JSONObject();
		try {
			for (Field field : object.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					// On Android, put with a null value removes the key, so null fields are left
					// out of the output.
					json.put(field.getName(), field.get(object));
				}
			}
		} catch (IllegalAccessException | JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
