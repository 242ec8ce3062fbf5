package com.telnoria.squeaks.data.model;

import android.util.Log;

import com.telnoria.squeaks.data.model.site.Site;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    INFO BASE: A base class which provides methods for serializing and deserializing itself to/from JSON.
 */

public abstract  class InfoBase {
    /**
     * A null array yields an empty, modifiable list rather than null, so callers can iterate
     * without a check.
     */
    protected List<String> parseStringList(JSONArray jsonArray) {
        List<String> outList = new ArrayList<>();
        if (jsonArray == null) return outList;

        for (int i = 0; i < jsonArray.length(); i++) {
            outList.add(jsonArray.optString(i));
        }
        return outList;
    }
    protected JSONArray serializeStringList(List<String> list) {
        JSONArray outJSONArray = new JSONArray();
        for (String str : list) {
            outJSONArray.put(str);
        }
        return outJSONArray;
    }
    /**
     * Only null and blank or whitespace-only strings count as unset. A Boolean false, a zero or an
     * empty list still count as set and get serialized.
     */
    protected boolean isFieldSet(Object field) {
        if (field == null) return false;
        if (field instanceof String && ((String)field).trim().equals("")) return false;
        return true;
    }

    /**
     * @return JSONObject representing the current instance
     */
    public abstract JSONObject toJSONObject();


    /**
     * Builds subclasses reflectively through a public constructor with exactly the requested
     * signature. A subclass without one logs an error and yields null.
     */
    public static class Factory {
        /**
         * Get an instance of a sub-type of infobase given the JSONObject and sub-type class
         *
         * @param jsonObject JSONObject with which to create an instance of the sub-type passed in
         * @param classType The class of the sub-type
         * @param <T> The class of the sub-type passed in
         * @return An instance of the sub-type from the JSONObject
         */
        public static <T extends InfoBase> T getInstance(JSONObject jsonObject, Class<T> classType) {
            // Every failure is logged and swallowed, so the result is null whenever construction
            // fails, including when the constructor itself throws.
            T outInstance = null;
            try {
                // getConstructor only sees public constructors, so a subclass constructor taking
                // (JSONObject) must be public.
                outInstance = classType.getConstructor(JSONObject.class).newInstance(jsonObject);
            } catch (NoSuchMethodException methodException) {
                Log.e("InfoBaseFactory", "Reflection Oops; " + methodException.getMessage(), methodException);
            } catch (InstantiationException instantiationException) {
                Log.e("InfoBaseFactory", "Instantiation Oops; " + instantiationException.getCause() + "; " + instantiationException.getMessage(), instantiationException);
            } catch (IllegalAccessException illegalAccessException) {
                Log.e("InfoBaseFactory", "Access Oops; " + illegalAccessException.getMessage(), illegalAccessException);
            } catch (InvocationTargetException invocationTargetException) {
                Log.e("InfoBaseFactory", "Invocation Oops; " + invocationTargetException.getCause() + "; " + invocationTargetException.getMessage(), invocationTargetException);
            } catch (Exception e) {
                Log.e("InfoBaseFactory", "General Oops; " + e.getMessage(), e);
            }
            return outInstance;

        }


        /**
         * Get an instance of a sub-type of infobase given the jsonobject, parent site and sub-type class
         *
         * @param site parent site
         * @param jsonObject JSONObject with which to create an instance of the sub-type passed in
         * @param classType The class of the sub-type
         * @param <T> The class of the sub-type passed in
         * @return An instance of the sub-type from the JSONObject
         */
        public static <T extends InfoBase> T getInstance(Site site, JSONObject jsonObject, Class<T> classType) {
            // Same contract as the overload above, for types with a public (Site, JSONObject)
            // constructor such as Principal and Reference.
            T outInstance = null;
            try {
                outInstance = classType.getConstructor(Site.class, JSONObject.class).newInstance(site, jsonObject);
            } catch (NoSuchMethodException methodException) {
                Log.e("InfoBaseFactory", "Reflection Oops; " + methodException.getMessage(), methodException);
            } catch (InstantiationException instantiationException) {
                Log.e("InfoBaseFactory", "Instantiation Oops; " + instantiationException.getCause() + "; " + instantiationException.getMessage(), instantiationException);
            } catch (IllegalAccessException illegalAccessException) {
                Log.e("InfoBaseFactory", "Access Oops; " + illegalAccessException.getMessage(), illegalAccessException);
            } catch (InvocationTargetException invocationTargetException) {
                Log.e("InfoBaseFactory", "Invocation Oops; " + invocationTargetException.getCause() + "; " + invocationTargetException.getMessage(), invocationTargetException);
            } catch (Exception e) {
                Log.e("InfoBaseFactory", "General Oops; " + e.getMessage(), e);
            }
            return outInstance;

        }
    }
}
