package com.telnoria.squeaks.data.model.site;

import androidx.annotation.Nullable;

/**
 * Values used to describe the status of the connection between the app and the server.
 * 
 * UNSET indicates no check has been made yet.
 * NONE indicates there is no known connection.
 * LOCAL indicates that a local connection was made to the server.
 * REMOTE indicates that a remote connection has been made to the server.
 */
public enum SiteNetworkState {
    NONE(0, "No network available."),
    LOCAL(1, "Local network available."),
    REMOTE(2, "Remote network available."),
    /**
     * No state has the value 3, so fromInt(3) returns null, as does any other unlisted int.
     */
    UNSET(4, "Network in unknown state.");

    private final int _value;
    private final String _text;
    public int getValue() {
        return _value;
    }
    public String getText() {
        return _text;
    }
    SiteNetworkState(int value, String text) {
        _value = value;
        _text = text;
    }

    /** Returns the first <pre>SiteNetworkState</pre> value with a matching value to the parameter.
     *
     * @param value The desired value to match.
     * @return The first <pre>SiteNetworkState</pre> with a value that matches the parameter, or null if none match.
     */
    @Nullable
    public static SiteNetworkState fromInt(int value) {
        // All values are distinct, so at most one state can match.
        for (SiteNetworkState state: SiteNetworkState.values()) {
            if (state.getValue() == value)
                return state;
        }
        return null;
    }
}
