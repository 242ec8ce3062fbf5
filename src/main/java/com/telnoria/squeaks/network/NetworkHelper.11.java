package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.utility.Common;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    public enum FailReason {
        NO_NETWORK_CONNECTION,
        NOT_FOUND,
        UNKNOWN_HOST,
        NOT_LOGGED_IN,
        NOT_AUTHORIZED,
        MALFORMED_URL,
        TIMEOUT,
        OTHER,
        SERVER_ERROR,
        JSON_ERROR,
        CANCELLED,
        CONFLICT,
        CONNECT_ERROR,
        REFUSED,
    }

    public static void getJsonFromExternal(final URL url, final SingleJsonCallback callback, final String authToken) {
        // The callback is held weakly so the running task does not keep it alive. If it has been
        // collected by the time the result arrives, the result is dropped without notice.
        final WeakReference<SingleJsonCallback> callbackRef = new WeakReference<>(callback);

        // With no network, onFail is called at once on the caller's thread, and no task is started
        // or spinner shown.
        if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            if (callbackRef.get() != null) {
                callbackRef.get().onFail(FailReason.NO_NETWORK_CONNECTION, "No network connection was found.");
            }
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            private JSONObject _result;
            private String _failDetails;
            private FailReason _failReason;

            // These fields are written in doInBackground and read in onPostExecute. AsyncTask
            // makes the background writes visible on the main thread.
            private void setVariables(JSONObject result, FailReason failReason, String failDetails) {
                _result = result;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                InputStream in = null;

                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    urlConnection.setRequestProperty("charset", "utf-8");

                    // The token is sent exactly as given, so any scheme prefix must already be
                    // included. A null token sends no Authorization header.
                    if (authToken != null) {
                        urlConnection.setRequestProperty("Authorization", authToken);
                    }

                    // Both timeouts are in milliseconds: 5 s to connect and 30 s between reads.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(30000);

                    in = urlConnection.getInputStream();

                    try {
                        JSONObject result = new JSONObject(Common.getStringFromWebInputStream(in));

                        setVariables(result, null, null);
                        return true;
                    } catch (JSONException e) {
                        Log.e("NetworkHelper", "getJSONFromExternal: JSON ERROR", e);

                        setVariables(null, FailReason.JSON_ERROR, "An error occurred while attempting to parse the server's response.");
                        return false;
                    }
                } catch (IOException ex) {
                    try {
                        if (urlConnection != null) {
                            // getInputStream throws IOException for error statuses such as 404, so
                            // the status is read here to classify the failure. If no response was
                            // ever received, getResponseCode throws, and the catches below handle
                            // that.
                            switch (urlConnection.getResponseCode()) {
                                case 401:
                                    setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                    return false;
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    return false;
                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    return false;
                                default:
                                    // Every other status becomes OTHER, with the server's error
                                    // body as the detail, either raw text or the JSON
                                    // re-serialised.
                                    ServerResponse serverResponse = new ServerResponse(urlConnection.getErrorStream());
                                    if (serverResponse.getResultType() == ServerResponse.ResultType.STRING) {
                                        setVariables(null, FailReason.OTHER, serverResponse.getResultAsString());
                                    }
                                    else {
                                        setVariables(null, FailReason.OTHER, serverResponse.getResultAsJSONObject().toString());
                                    }

                                    return false;
                            }
                        }

                        // This is reached only when openConnection itself threw, leaving
                        // urlConnection null.
                        setVariables(null, FailReason.OTHER, ex.getMessage());
                        return false;
                    } catch (UnknownHostException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: Unknown host.");

                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (SocketTimeoutException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: Connection timeout.");

                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (ConnectException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: A connection exception occurred: " + e.getMessage(), e);

                        if (e.getMessage().contains("ECONNREFUSED")) {
                            setVariables(null, FailReason.REFUSED, "Connection was refused.");
                        }
                        else {
                            setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                        }

                        return false;
                    } catch (IOException e) {
                        Log.e("NetworkHelper", "What the hell; " + e.getMessage(), e);
                        setVariables(null, FailReason.OTHER, e.getMessage());
                        return false;
                    }
                } finally {
                    // The finally block runs on every return path above, so each request is
                    // disconnected.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);

                // The spinner is hidden before either callback runs, on success and on failure
                // alike.
                hideActivityViewSpinner();

                if (isSuccess) {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(_result);
                    }
                } else {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onFail(_failReason, _failDetails);
                    }
                }
            }
        }.execute();

        // execute() only queues the task, and onPostExecute runs later on the main thread. So the
        // spinner is shown before it is hidden.
        showActivityViewSpinner();
    }

    public static void getJsonFromSite(final Site site, final String urlFragment, final SingleJsonCallback callback, final boolean needsAuth) {
        getJsonFromSite(site, urlFragment, callback, needsAuth, true);
    }

    /**
     * For getJsonFromExternal, exactly one of these runs per call, unless the callback has been
     * collected.
     */
    public interface SingleJsonCallback {
        void onSuccess(JSONObject resultObject);
        void onFail(FailReason reason, String errorMessage);
    }
}
