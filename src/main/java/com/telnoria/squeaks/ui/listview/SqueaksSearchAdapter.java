/*
 * Runs text searches against a site's /search endpoint and shows the results as list rows.
 * setSearchText picks the callback by server version: servers above Common.VERSION_1_0_5_0 return
 * a bare array handled by _newSearchCallback, which drops metrics, and others return an object
 * with "total" and "results" handled by _oldSearchCallback, which keeps them. Both callbacks build
 * the entries on a worker thread, then post the list swap and notifyDataSetChanged back to the
 * looper of the thread that delivered the callback. Failures on either path go through one handler
 * that sets _errorText and shows it in the list or in an alert. The flags _isSearching and
 * _hasSearched, together with _errorText, let bindEmptyHolder choose the message in the single row
 * shown when there are no results.
 */
package com.telnoria.squeaks.ui.listview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for Squeaks list view for search results.
 */

public class SqueaksSearchAdapter extends SqueaksViewAdapterOld
{
    /**
     * Site to search; may be null until setSite is called or setSearchText falls back to the
     * active site.
     */
    private Site _site;
    /**
     * The worker threads fill a separate list and only the reference is swapped on the looper
     * thread, so the view never reads a list while it is half built.
     */
    private List<SqueakEntry> _squeakEntries = new ArrayList<>();
    /**
     * True from the moment a request is sent until either callback runs; while true, the empty row
     * shows a progress bar.
     */
    private boolean _isSearching = false;
    /**
     * Lets bindEmptyHolder tell "No results found." apart from the initial prompt.
     */
    private boolean _hasSearched = false;
    /**
     * Any non-blank text here wins over every other empty-row message; it is cleared when a
     * non-blank search starts.
     */
    private String _errorText = "";

    /**
     * Used for servers whose search response is a JSON array of messages.
     */
    private NetworkHelper.ArrayJsonCallback _newSearchCallback = new NetworkHelper.ArrayJsonCallback()
    {
        @Override
        public void onSuccess(final JSONArray squeaks)
        {
            _isSearching = false;
            _hasSearched = true;

            // Captured before the thread starts so the results can be handed back to the thread
            // that is delivering callbacks.
            final Looper looper = Looper.myLooper();

            // Turning up to 100 JSON results (pageSize=100) into Squeak objects runs here, away
            // from the callback thread.
            new Thread(() ->
            {
                List<SqueakEntry> squeakEntries = new ArrayList<>();

                for (int i = 0; i < squeaks.length(); ++i)
                {
                    JSONObject jsonSqueak = squeaks.optJSONObject(i);

                    // Skip any metrics.
                    if (MessageBase.Type.fromInt(jsonSqueak.optInt("type")) == MessageBase.Type.METRIC)
                    {
                        continue;
                    }

                    // Each entry starts in the INITIALIZED state and keeps a reference to this
                    // adapter.
                    squeakEntries.add(new SqueakEntry(new Squeak(_site, jsonSqueak), SqueakState.INITIALIZED, SqueaksSearchAdapter.this));
                }

                // The field is replaced and the view refreshed on the captured looper's thread,
                // not on the worker thread.
                new Handler(looper).post(() ->
                {
                    _squeakEntries = squeakEntries;
                    notifyDataSetChanged();
                });
            }).start();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            _isSearching = false;
            _hasSearched = true;

            // The failure is reported the same way as for the older endpoint.
            _oldSearchCallback.onFail(failReason, failDetails);
        }
    };

    /**
     * Used for servers whose search response is an object carrying "total" and a "results" array.
     */
    private NetworkHelper.SingleJsonCallback _oldSearchCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(final JSONObject search)
        {
            _isSearching = false;
            _hasSearched = true;

            // A missing or zero total empties the list at once, without a worker thread; the empty
            // row then reads "No results found." because _hasSearched is now true and _errorText
            // was cleared when the search began.
            if (search.optInt("total", 0) == 0)
            {
                _squeakEntries.clear();
                notifyDataSetChanged();
                return;
            }

            final JSONArray squeaks = search.optJSONArray("results");
            final Looper looper = Looper.myLooper();

            new Thread(() ->
            {
                List<SqueakEntry> squeakEntries = new ArrayList<>();

                for (int i = 0; i < squeaks.length(); ++i)
                {
                    JSONObject jsonSqueak = squeaks.optJSONObject(i);

                    // On this path metrics are kept as Metric entries, so getItemViewType can give
                    // them metric row types.
                    if (MessageBase.Type.fromInt(jsonSqueak.optInt("type")) == MessageBase.Type.METRIC)
                    {
                        squeakEntries.add(new SqueakEntry(new Metric(_site, jsonSqueak), SqueakState.INITIALIZED, SqueaksSearchAdapter.this));
                    }
                    else
                    {
                        squeakEntries.add(new SqueakEntry(new Squeak(_site, jsonSqueak), SqueakState.INITIALIZED, SqueaksSearchAdapter.this));
                    }
                }

                new Handler(looper).post(() ->
                {
                    _squeakEntries = squeakEntries;
                    notifyDataSetChanged();
                });
            }).start();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            _isSearching = false;
            _hasSearched = true;

            // Each FailReason maps to a fixed message, with SERVER_ERROR and CONFLICT sharing one;
            // any reason not listed shows failDetails after the same prefix.
            switch (failReason)
            {
                case NO_NETWORK_CONNECTION:
                    _errorText = "Failed to get Squeaks; there is no network connection.";
                    break;

                case NOT_FOUND:
                    _errorText = "Failed to get Squeaks; SQUEAKS server was not found.";
                    break;

                case NOT_LOGGED_IN:
                    _errorText = "Failed to get Squeaks; user is not logged in.";
                    break;

                case NOT_AUTHORIZED:
                    _errorText = "Failed to get Squeaks; user's credentials are invalid.";
                    break;

                case SERVER_ERROR:
                case CONFLICT:
                    _errorText = "Failed to get Squeaks; the SQUEAKS server had an internal error.";
                    break;

                case JSON_ERROR:
                    _errorText = "Failed to get Squeaks; the SQUEAKS server's response was malformed.";
                    break;

                case CANCELLED:
                    _errorText = "Failed to get Squeaks; the request was cancelled.";
                    break;

                case CONNECT_ERROR:
                    _errorText = "Failed to get Squeaks; unable to connect to the SQUEAKS server.";
                    break;

                case REFUSED:
                    _errorText = "Failed to get Squeaks; the SQUEAKS server refused the connection.";
                    break;

                case UNKNOWN_HOST:
                    _errorText = "Failed to get Squeaks; the hostname of the SQUEAKS server could not be resolved.";
                    break;

                case MALFORMED_URL:
                    _errorText = "Failed to get Squeaks; SQUEAKS server endpoint URL is malformed.";
                    break;

                case TIMEOUT:
                    _errorText = "Failed to get Squeaks; connection with SQUEAKS server timed out.";
                    break;

                default:
                    _errorText = "Failed to get Squeaks; " + failDetails;
                    break;
            }

            // Only display error in the list if there's currently nothing being displayed.
            // Otherwise we'll display an alert to let the user know something is wrong.
            if (_squeakEntries.size() == 0)
            {
                // With no results on screen, the refresh makes bindEmptyHolder show _errorText in
                // the lone row.
                notifyDataSetChanged();
            }
            else
            {
                // Without a context no dialog can be built, so the error is dropped and the
                // earlier results stay on screen.
                if (getContext() == null)
                {
                    return;
                }

                new AlertDialog.Builder(getContext())
                        .setNeutralButton("OK", null)
                        .setMessage(_errorText)
                        .show();
            }
        }
    };

    /**
     * site may be null; setSearchText then tries Sites.getActiveSite() before sending a request.
     */
    public SqueaksSearchAdapter(Site site, Activity activity)
    {
        super(activity);

        _site = site;
    }

    // Call this to set the search text which will launch a search for the specified text.
    public void setSearchText(String searchText)
    {
        // Blank or whitespace-only text such as "   " trims to length 0, so no request is sent;
        // the prompt is stored as error text and _hasSearched is set, so the empty row shows it.
        if (searchText.trim().length() == 0)
        {
            _errorText = "Please enter text into the Search field to find Squeaks.";
            _hasSearched = true;
            notifyDataSetChanged();
        }
        else
        {
            // Stale errors are cleared first; otherwise bindEmptyHolder would keep showing the old
            // message over the new results.
            _errorText = "";

            if (_site == null)
            {
                // Try to load the active site and use it.
                _site = Sites.getActiveSite();

                // With no active site nothing is sent and the flags stay as they were, so the list
                // keeps its previous state.
                if (_site == null)
                { //  ...there isn't one, so just return for now.
                    Log.e("SqueaksSearchAdapter", "No site was found!");
                    return;
                }
            }

            try
            {
                // Set and redrawn before the request, so the progress row is visible while the
                // user waits.
                _isSearching = true;
                notifyDataSetChanged();

                // A null server version takes the object-shaped path. Both requests ask for page 1
                // with 100 results, and the text is URL-encoded, so "disk full" is sent as
                // "disk+full".
                if (_site.getServerVersion() != null && _site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
                {
                    NetworkHelper.getJsonArrayFromSite(_site, "/search?pageSize=100&pageNumber=1&text=" +
                                                               URLEncoder.encode(searchText, "UTF-8"), _newSearchCallback, true);
                }
                else
                {
                    NetworkHelper.getJsonFromSite(_site, "/search?pageSize=100&pageNumber=1&text=" +
                                                          URLEncoder.encode(searchText, "UTF-8"), _oldSearchCallback, true);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e("SqueaksSearchAdapter", "Encoding into UTF-9 is not supported on this system for some reason.");
            }
        }
    }

    // Sets the site used for subsequent searches.
    public void setSite(Site site)
    {
        _site = site;
    }

    /**
     * The base class reads its rows from this list.
     */
    @Override
    protected List<SqueakEntry> getSqueaksList()
    {
        return _squeakEntries;
    }

    /**
     * Checks run in a fixed order: searching, then error text, then whether a search has finished,
     * then the initial prompt.
     */
    @Override
    protected void bindEmptyHolder(EmptyViewHolder holder)
    {
        if (_isSearching)
        {
            holder.setProgressBarVisibility(true);
            holder.setText("Searching for Squeaks…");
        }
        else
        {
            holder.setProgressBarVisibility(false);

            if (_errorText.trim().length() > 0)
            {
                holder.setText(_errorText);
            }
            else if (_hasSearched)
            {
                holder.setText("No results found.");
            }
            else
            {
                holder.setText("Begin a search to find Squeaks.");
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // TYPE_EMPTY marks the lone message row. TYPE_PADDING marks the extra row after the last
        // entry. Metrics take their types by display and chart type, and everything else is left
        // to the base class.
        if (getSqueaksList() == null || getSqueaksList().size() == 0)
        {
            return TYPE_EMPTY;
        }

        // Position equal to the list size is the extra row that getItemCount adds after the last
        // entry.
        if (position == getSqueaksList().size())
        {
            return TYPE_PADDING;
        }

        SqueakEntry squeakEntry = getSqueaksList().get(position);

        switch (squeakEntry.getSqueak().getType())
        {
            case METRIC:
                // The cast depends on METRIC entries having been built as Metric objects, which
                // happens on the object-shaped search path.
                Metric metric = (Metric)squeakEntry.getSqueak();

                // Only HISTORICAL metrics with a BAR, LINE or AREA chart get chart rows; every
                // other metric uses the simple row.
                switch (metric.getDisplayType())
                {
                    case HISTORICAL:
                        switch (metric.getChartType())
                        {
                            case BAR:
                                return TYPE_METRIC_HISTORICAL_BAR;

                            case LINE:
                                return TYPE_METRIC_HISTORICAL_LINE;

                            case AREA:
                                return TYPE_METRIC_HISTORICAL_AREA;

                            default:
                                return TYPE_METRIC_SIMPLE;
                        }

                    default:
                        return TYPE_METRIC_SIMPLE;
                }

            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount()
    {
        // If there aren't any items in the list yet, just return 1 - we'll use that space for some sort of helpful message.
        if (getSqueaksList() == null || getSqueaksList().size() <= 0)
        {
            return 1;
        }

        // One extra row for padding; for example, 3 results give 4 rows, and position 3 is
        // TYPE_PADDING.
        return getSqueaksList().size() + 1;
    }
}
