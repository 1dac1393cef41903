/*
 * Static conversion helpers shared by the app: date strings become Date objects with an epoch
 * sentinel on failure, JSON text maps to and from model objects through one shared Gson instance,
 * objects travel through an Android Bundle as a class name plus JSON, and org.json arrays become
 * Java arrays or lists. Each method stands alone, and the only shared state is the Gson held by
 * the private singleton.
 */
package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.obvomex.ObvoMex.utils.logs.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper object for independent conversion operations
 */
public final class ConversionHelper {

	/**
	 * Private singleton that exists only to own the Gson instance used by every JSON method below.
	 */
	private static final ConversionHelper INSTANCE = new ConversionHelper();

	private Gson mGson = new Gson();

	private ConversionHelper() {
	}

	/**
	 * Synchronized because DATE_FORMAT is one shared SimpleDateFormat, which is not safe for
	 * parallel parsing. A trailing "Z" is rewritten to "+0000" so the numeric zone pattern accepts
	 * UTC stamps. Null or unparseable input yields DateUtils.NULL_DATE rather than null, so
	 * callers test it with DateUtils.isEmptyDate.
	 */
	public static final synchronized Date parseAffinityDate(String date) {
		Date result;
		if (date == null) {
			result = DateUtils.NULL_DATE;
		} else {
			try {
				result = DateUtils.DATE_FORMAT.parse(date.replace("Z", "+0000"));
			} catch (ParseException e) {
				result = DateUtils.NULL_DATE;
			}
		}
		return result;
	}

	/**
	 * Same contract as parseAffinityDate, but it uses the zone-less OBVOMEX_DATE_FORMAT, so a
	 * string must match yyyy-MM-dd'T'HH:mm:ss.
	 */
	public static final Date parseObvomexDate(String date) {
		Date result;
		if (date == null) {
			result = DateUtils.NULL_DATE;
		} else {
			try {
				result = DateUtils.OBVOMEX_DATE_FORMAT.parse(date);
			} catch (ParseException e) {
				result = DateUtils.NULL_DATE;
			}
		}
		return result;
	}

	/**
	 * Needs a public no-argument constructor, because getConstructor() finds only public ones.
	 * Every reflection failure is rethrown as an unchecked JsonParseException, so callers see one
	 * exception type.
	 */
	public static final <T> T createEmtyObject(Class<T> clasz) {
		try {
			return clasz.getConstructor().newInstance();
		} catch (InstantiationException e) {
			throw new JsonParseException(e);
		} catch (IllegalAccessException e) {
			throw new JsonParseException(e);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException(e);
		} catch (InvocationTargetException e) {
			throw new JsonParseException(e);
		} catch (NoSuchMethodException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Null input returns null without calling Gson. The JSONObject is serialized back to text
	 * first because Gson parses strings, not org.json trees.
	 */
	public static final <T> T objectFromJson(JSONObject response, Class<T> clasz) {
		return response == null ? null : INSTANCE.mGson.fromJson(response.toString(), clasz);
	}

	public static final <T> T objectFromJson(String jsonString, Class<T> clasz) {
		return jsonString == null ? null : INSTANCE.mGson.fromJson(jsonString, clasz);
	}

	/**
	 * Type overload for generic targets such as List<Foo>, where a Class object cannot carry the
	 * element type.
	 */
	public static final <T> T objectFromJson(String jsonString, Type type) {
		return jsonString == null ? null : INSTANCE.mGson.<T>fromJson(jsonString, type);
	}

	public static final String objectToJson(Object object) {
		return object == null ? null : INSTANCE.mGson.toJson(object);
	}

	public static final String BUNDLE_CONVERTING_CLASS_NAME = "BundleConverting_className";

	/**
	 * Writes two entries: the class name under BUNDLE_CONVERTING_CLASS_NAME, and the JSON stored
	 * under that class name as its key. If serialization overflows the stack, the error is logged
	 * and the bundle carries only the class name. A null object throws NullPointerException.
	 */
	public static final Bundle bundleFromObject(Object object) {
		Bundle bundle = new Bundle(2);
		bundle.putString(BUNDLE_CONVERTING_CLASS_NAME, object.getClass().getName());
		try {
			bundle.putString(object.getClass().getName(), INSTANCE.mGson.toJson(object));
		} catch (StackOverflowError e) {
			L.e("StackOverflowError %s", object.getClass().getName());
		}
		return bundle;
	}

	/**
	 * Reverses bundleFromObject: it reads the class name, fetches the JSON stored under that name
	 * and loads the class by reflection. A null bundle, malformed JSON or an unknown class each
	 * make it return null. The cast to T is unchecked, so a wrong T fails at the caller's
	 * assignment.
	 */
	public static final <T> T objectFromBundle(Bundle bundle) {
		T result = null;
		try {
			String className = bundle.getString(BUNDLE_CONVERTING_CLASS_NAME);
			result = INSTANCE.mGson.fromJson(bundle.getString(className), (Class<T>) Class.forName(className));
		} catch (NullPointerException e) {
		} catch (JsonSyntaxException e) {
		} catch (ClassNotFoundException e) {
		}
		return result;
	}

	/**
	 * Entries that are not numbers become 0, so [1,"x",3] gives {1,0,3}. A null array throws.
	 */
	public static final int[] intArrayFromJSON(JSONArray numsData) {
		int[] nums = new int[numsData.length()];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = numsData.optInt(i, 0);
		}
		return nums;
	}

	/**
	 * Joins the elements with newlines, so {"a","b"} gives "a\nb". A null or empty array returns
	 * null, not "".
	 */
	public static String stringArrayToString(String[] array) {
		String s = null;

		if (array != null && array.length > 0) {
			StringBuilder text = new StringBuilder(50);
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					text.append("\n");
				}
				text.append(array[i]);
			}
			s = text.toString();
		}

		return s;
	}

	/**
	 * Shared zero-length result. Callers must not rely on identity, and it cannot be written to.
	 */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Returns EMPTY_STRING_ARRAY when the object is null, when the key is missing or JSON null,
	 * when the value is not an array, or when the array is empty. Otherwise each entry is coerced
	 * to a string.
	 */
	public static final String[] stringArrayFromJSON(String key, JSONObject object) {
		String[] strings;
		if (object != null && !object.isNull(key)) {
			JSONArray stringsData = object.optJSONArray(key);
			if (stringsData != null && stringsData.length() > 0) {
				strings = new String[stringsData.length()];
				for (int i = 0; i < strings.length; i++) {
					strings[i] = stringsData.optString(i, null);
				}
			} else {
				strings = EMPTY_STRING_ARRAY;
			}
		} else {
			strings = EMPTY_STRING_ARRAY;
		}
		return strings;
	}

	/**
	 * Boxes each int in order. A null array throws NullPointerException.
	 */
	public static List<Integer> asList(int[] ints) {
		List<Integer> intList = new ArrayList<Integer>(ints.length);
		for (int index = 0; index < ints.length; index++) {
			intList.add(ints[index]);
		}
		return intList;
	}

	/**
	 * Any failure, including null or "abc", returns 0, so a result of 0 cannot tell bad input
	 * apart from "0".
	 */
	public static int stringToInt(String value){
		int result = 0;
		try {
			result = Integer.parseInt(value);
		}catch (Exception e){
		}

		return result;
	}
}
