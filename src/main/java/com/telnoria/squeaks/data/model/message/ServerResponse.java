/*
 * Parses the server's standard JSON reply into status flags, a raw result value, and lists of
 * error and warning strings. Both constructors end in initializeFromJsonObject. The stream
 * constructor first reads the body into text and parses it, falling back to an empty object when
 * the JSON is malformed. ResultType sorts the raw result so that the typed getters can return null
 * rather than fail a cast.
 */
package com.telnoria.squeaks.data.model.message;

import android.util.Log;

import com.telnoria.squeaks.utility.Common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    /**
     * Key names read from the top level of the reply.
     */
    protected final static String ERRORS_FIELD = "errors";
    protected final static String RESULT_FIELD = "result";
    protected final static String SUCCESS_FIELD = "success";
    protected final static String FAILED_FIELD = "failed";
    protected final static String HAS_WARNINGS_FIELD = "hasWarnings";
    protected final static String HAS_ERRORS_FIELD = "hasErrors";
    protected final static String WARNINGS_FIELD = "warnings";
    protected final static String REQUIRED_ADMIN_RIGHTS_FIELD = "adminRightsRequired";

    private boolean _success;
    private boolean _failed;
    private boolean _hasWarnings;
    private boolean _hasErrors;
    private boolean _requiredAdminRights;

    /**
     * Raw value of the result key; it may be a JSONObject, a String or something else such as a
     * number or array, which ResultType classifies as FAIL.
     */
    private Object _result;

    /**
     * These lists are created here and never replaced, so they are empty rather than null when
     * nothing is reported; the getters return these same lists.
     */
    private ArrayList<String> _warnings = new ArrayList<String>();
    private ArrayList<String> _errors = new ArrayList<String>();

    /**
     * Only JSON parse errors are recovered; an IOException from reading the stream reaches the
     * caller.
     */
    public ServerResponse(InputStream responseStream) throws IOException {
        JSONObject baseObject;

        try {
            baseObject = new JSONObject(Common.getStringFromWebInputStream(responseStream));
        } catch (JSONException e) {
            Log.e(ServerResponse.class.getSimpleName(), e.getMessage(), e);
            // With an empty object every flag takes its default: failed is true and the rest are
            // false, the result is null and both lists stay empty.
            baseObject = new JSONObject();
        }

        initializeFromJsonObject(baseObject);

    }


    public ServerResponse(JSONObject responseObject) {
        initializeFromJsonObject(responseObject);
    }


    /**
     * Returns null unless the result is a JSONObject; a string result yields null here.
     */
    public JSONObject getResultAsJSONObject() {

        JSONObject jsonObject = null;

        if (getResultType() == ResultType.JSON) {
            jsonObject = (JSONObject) _result;
        }

        return(jsonObject);
    }

    /**
     * Returns null unless the result is a String; for example a numeric result of 42 makes both
     * typed getters return null.
     */
    public String getResultAsString() {
        String resultAsString = null;

        if (getResultType() == ResultType.STRING) {
            resultAsString = (String) _result;
        }

        return(resultAsString);
    }



    public ResultType getResultType() {
        return(ResultType.fromObject(_result));
    }

    public boolean getSuccess() {
        return(_success);
    }

    public boolean getFailed() {
        return(_failed);
    }

    public boolean getHasWarnings() {
        return(_hasWarnings);
    }

    public boolean getHasErrors() {
        return(_hasErrors);
    }

    public boolean getRequiredAdminRights() { return(_requiredAdminRights); }

    public List<String> getErrors() {
        return(_errors);
    }

    public List<String> getWarnings() {
        return(_warnings);
    }


    private void initializeFromJsonObject(JSONObject baseObject) {
        JSONArray jsonArray;
        String value;

        // A missing key gives null, and an explicit JSON null gives JSONObject.NULL; both are
        // classified as FAIL.
        _result = baseObject.opt(RESULT_FIELD);

        _success = baseObject.optBoolean(SUCCESS_FIELD, false);
        // The failure default is true while the success default is false, so a reply with neither
        // key reads as failed and not successful.
        _failed = baseObject.optBoolean(FAILED_FIELD, true);
        _hasWarnings = baseObject.optBoolean(HAS_WARNINGS_FIELD, false);
        _hasErrors = baseObject.optBoolean(HAS_ERRORS_FIELD, false);
        _requiredAdminRights = baseObject.optBoolean(REQUIRED_ADMIN_RIGHTS_FIELD, false);
        
        // The errors array is read only when hasErrors is true; errors sent without that flag are
        // ignored. The same rule applies to warnings below.
        if (_hasErrors) {
            jsonArray = baseObject.optJSONArray(ERRORS_FIELD);
            
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index ++) {
                    // Each entry is read as text, with an empty string as the fallback, so entries
                    // are added in array order.
                    value = jsonArray.optString(index, "");
                    _errors.add(value);
                }
            }
        }
        
        if (_hasWarnings) {
            jsonArray = baseObject.optJSONArray(WARNINGS_FIELD);
            
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index ++) {
                    value = jsonArray.optString(index, "");
                    _warnings.add(value);
                }
            }
        }
  }


    public enum ResultType {
        JSON, STRING, FAIL;


        /**
         * Classifies by runtime type: null becomes FAIL, JSONObject becomes JSON, String becomes
         * STRING, and anything else, such as a number, boolean, array or JSONObject.NULL, becomes
         * FAIL.
         */
        public static ResultType fromObject(Object object) {
            ResultType resultType;

            if (object == null) {
                resultType = FAIL;
            } else if (object instanceof JSONObject) {
                    resultType = JSON;
            } else if (object instanceof String) {
                resultType = STRING;
            } else {
                resultType = FAIL;
            }

            return(resultType);
        }

    }


}
