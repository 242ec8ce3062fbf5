package com.telnoria.squeaks.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    JSON SERIALIZABLE: Helpers for classes which contain JSON parsing and serializing logic
 */

public class JSONSerializable {

    /**
     * Check if a field within a JSONObject is both accessible, and has a value for the passed in key
     * @param jsonObject JSONObject to check
     * @param key key to check on the passed in JSONObject
     * @return boolean letting us know if the field is accessible or not in situations where isNull and optString fails
     */
    protected static boolean isFieldSafe(final JSONObject jsonObject, final String key) {
        // True only when the object is non-null and the key exists with a non-null value. A key
        // mapped to JSON null counts as absent.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }


    /**
     * Safe getter for a value by key with a fallback value in case of an error or if a value doesnt exist at the key
     * @param jsonObject JSONObject to check
     * @param key key to check on the passed in JSONObject
     * @param fallbackValue value to return in case of an error or if a value doesnt exist
     * @param <T> type of value to fetch from the JSONObject
     * @return the fetched value or the fallback value
     */
    protected static <T> T safeGetField(final JSONObject jsonObject, final String key, T fallbackValue) {
        // A null object, an absent key and a JSON null value all return the fallback without
        // reading the object.
        if (!isFieldSafe(jsonObject, key))
            return fallbackValue;

        T outValue;
        try {
            // The stored value is returned as it is, with no conversion between JSON types, when it
            // matches the fallback's type; any number matches a number fallback.
            Object value = jsonObject.get(key);
            outValue = fallbackValue == null || fallbackValue.getClass().isInstance(value)
                    || (fallbackValue instanceof Number && value instanceof Number) ? (T)value : fallbackValue;
        } catch (ClassCastException | JSONException e) {
            outValue = fallbackValue;
        }
        return outValue;
    }


    /**
     * Safe getter for a value inside of a JSONArray by index with a fallback value in case of an error or if a value doesnt exist at the index
     * @param jsonArray JSONArray to check
     * @param index key to check on the passed in JSONArray
     * @param fallbackValue value to return in case of an error or if a value doesnt exist
     * @param <T> type of value to fetch from the JSONArray
     * @return the fetched value or the fallback value
     */
    protected static <T> T safeGetArrayField(final JSONArray jsonArray, final int index, T fallbackValue) {
        // An index at or past the end, or a JSON null slot, returns the fallback. For example,
        // index 3 on a three-element array.
        if (index >= jsonArray.length() || jsonArray.isNull(index))
            return fallbackValue;

        T outValue;
        try {
            Object value = jsonArray.get(index);
            outValue = fallbackValue == null || fallbackValue.getClass().isInstance(value) ? (T)value : fallbackValue;
        } catch (ClassCastException | JSONException e) {
            outValue = fallbackValue;
        }
        return outValue;
    }
}
