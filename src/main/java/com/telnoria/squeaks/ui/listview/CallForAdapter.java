/*
 * Shows the current user's Call For templates from a site in a RecyclerView and turns row actions
 * into server requests. setSite or refresh fetches the list; _templatesCallback parses it on a
 * worker thread, swaps _templates on the main thread and calls the refresh listener, while a
 * failure fills _errorText. The item count, view type and binding all read _templates, _errorText,
 * _firstLoad and the server version, so an empty list or an old server yields one placeholder row.
 * A row tap posts a send, edit fetches the template and opens the message editor, and delete
 * removes it and refetches.
 */
package com.telnoria.squeaks.ui.listview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.message.callFor.CallForTemplate;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity;
import com.telnoria.squeaks.utility.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder tells the two holder kinds apart with
 * instanceof rather than through a generic holder type.
 */
public class CallForAdapter extends RecyclerView.Adapter
{
    /**
     * View type for the single placeholder row; getItemViewType returns it whenever the list is
     * empty or the server is too old, and onCreateViewHolder treats any other value as a template
     * row.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_CALL_FOR = 1;

    /**
     * Held weakly, so the adapter does not keep the listener alive; every call site checks that
     * get() is still non-null before calling it. It is called when a fetch succeeds or fails, and
     * at once by refresh when no site is set.
     */
    private WeakReference<OnRefreshFinishedListener> _onRefreshFinishedListener;
    /**
     * Strong reference, notified only after a send started from onEntryClicked succeeds.
     */
    private OnTemplateSentListener _listener;

    /**
     * Replaced as a whole on the main thread after each successful fetch; when it is not empty,
     * its positions match adapter positions one to one.
     */
    private List<Squeak> _templates = new ArrayList<>();
    /**
     * Message of the last fetch failure; null or blank means no error. Cleared on success, and
     * checked before _firstLoad when binding the placeholder, so a failed first load shows the
     * error instead of the loading text.
     */
    private String _errorText = null;

    /**
     * True until the first fetch result arrives, success or failure; while true and no error is
     * set, the placeholder shows the loading text with the progress bar.
     */
    private boolean _firstLoad = true;

    /**
     * Non-cancelable dialog shown during a send; replaced by reinitializeProgressDialog and
     * dismissed on both paths of _postCallback.
     */
    private ProgressDialog _progressDialog;
    /**
     * Used for every dialog, toast and the editor intent; the no-argument constructor leaves it
     * null until setContext is called.
     */
    private Context _context;
    /**
     * Set by setSite; while it is null no fetch has been started and refresh only reports
     * completion.
     */
    private Site _site;

    /**
     * Tells the owner that a template fetch has ended, whether it succeeded or failed, or that
     * there was no site to fetch from.
     */
    public interface OnRefreshFinishedListener
    {
        void onRefreshFinished();
    }

    /**
     * Fired after the server accepts a send made from a tapped template.
     */
    public interface OnTemplateSentListener
    {
        void onTemplateSent();
    }

    /**
     * Leaves _context null, so setContext is needed before rows are tapped, because every
     * confirmation dialog is built from _context.
     */
    public CallForAdapter()
    {

    }

    public CallForAdapter(Context context)
    {
        _context = context;
    }

    /**
     * Logs the list size, then hands the whole list to the site database's Call For store together
     * with the site's active source; _site has to be set first.
     */
    private void saveCallForsToDB(List<Squeak> callFors)
    {
        Log.d("SQUEAKS_DEBUG", "Number of Call Fors going into DBHelper: " + callFors.size());
        _site.getDatabase()
             .callFors()
             .updateCallFors(_site.getSourceManager().getActiveSource(), callFors);
    }

    /**
     * Stores the site, then fetches the templates assigned to the site's current user, with the
     * user's ID as a query parameter; the result arrives in _templatesCallback. Calling it again
     * refetches and replaces the list.
     */
    public void setSite(Site site)
    {
        _site = site;
        String path = "/squeaks/templates/byuser?userID=" + _site.getCurrentUser()
                                                                 .getID();
        NetworkHelper.getJsonArrayFromSite(site, path, _templatesCallback, true);
    }

    /**
     * Refetches through setSite. Without a site there is nothing to fetch, so the listener is
     * still told the refresh has finished and a caller waiting on it is not left waiting.
     */
    public void refresh()
    {
        if(_site == null)
        {
            if(_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
            {
                _onRefreshFinishedListener.get()
                                          .onRefreshFinished();
            }
            return;
        }

        setSite(_site);
    }

    /**
     * A null listener is ignored, so an earlier listener stays registered; only a non-null one
     * replaces it.
     */
    public void setOnRefreshFinishedListener(OnRefreshFinishedListener listener)
    {
        if(listener == null)
        {
            return;
        }

        _onRefreshFinishedListener = new WeakReference<>(listener);
    }

    public void setContext(Context context)
    {
        _context = context;
    }

    public void setOnTemplateSentListener(OnTemplateSentListener listener)
    {
        _listener = listener;
    }

    /**
     * Any view type other than TYPE_EMPTY gets a template row; TYPE_EMPTY gets the placeholder row
     * with its text and progress area.
     */
    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;

        if(viewType != TYPE_EMPTY)
        {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.vh_call_for, parent, false);
            viewHolder = new CallForHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.vh_empty_progress, parent, false);
            viewHolder = new EmptyHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The placeholder picks its text in priority order: unsupported server, then a non-blank
        // error, then loading on the first fetch, then the no-templates message. For example, a
        // failed first fetch sets _firstLoad false and _errorText, so the error branch wins and
        // the progress bar is hidden.
        if(holder instanceof EmptyHolder)
        {
            EmptyHolder emptyHolder = ((EmptyHolder) holder);

            // A server whose version is not greater than Common.VERSION_1_0_5_0 gets this message;
            // a site with no known version falls through to the other cases.
            if(_site != null && _site.getServerVersion() != null &&
               !_site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
            {
                emptyHolder._textView.setText("The targeted site does not support Call For " +
                                              "templates.\nPlease talk to your SQUEAKS " +
                                              "administrator about upgrading the SQUEAKS engine " +
                                              "to use this feature.");
                emptyHolder._progressBarLayout.setVisibility(View.GONE);
            }
            else if(_errorText != null && _errorText.trim()
                                                    .length() != 0)
            {
                emptyHolder._textView.setText(_errorText);
                emptyHolder._progressBarLayout.setVisibility(View.GONE);
            }
            else if(_firstLoad)
            {
                emptyHolder._textView.setText("Getting your Call For templates...");
                emptyHolder._progressBarLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyHolder._textView.setText("You have no Call For templates.\nPlease use the " +
                        "SQUEAKS web client to create or assign them.");
                emptyHolder._progressBarLayout.setVisibility(View.GONE);
            }
        }
        else if(holder instanceof CallForHolder)
        {
            CallForHolder callForHolder = ((CallForHolder) holder);
            Squeak template = _templates.get(position);

            callForHolder._nameLabel.setText(template.getName());

            // Listeners are set again on every bind and capture this template, so a recycled row
            // acts on the template it now shows.
            callForHolder._deleteButton.setOnClickListener(view -> {
                onDeleteClicked(template);
            });

            callForHolder._editButton.setOnClickListener(view -> {
                onEditClicked(template);
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // Always at least 1: with an old server or with no templates, the single row is the
        // placeholder. For example, 3 templates on a newer server give 3, and 0 templates give 1.
        int itemCount = 1;

        if(_site != null && _site.getServerVersion() != null &&
           !_site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
        {
            itemCount = 1;
        }
        else if(_templates.size() != 0)
        {
            itemCount = _templates.size();
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with getItemCount. && binds tighter than ||, so this reads as an empty list,
        // or a set site with a known version not greater than VERSION_1_0_5_0; either case gives
        // the placeholder at position 0.
        if(_templates.size() == 0 || _site != null && _site.getServerVersion() != null &&
                                     !_site.getServerVersion()
                                           .isGreaterThan(Common.VERSION_1_0_5_0))
        {
            return TYPE_EMPTY;
        }

        return TYPE_CALL_FOR;
    }

    /**
     * Asks for confirmation first; the delete goes through the active site from Sites rather than
     * _site, and _deleteCallback refetches the list on success.
     */
    private void onDeleteClicked(Squeak template)
    {
        new AlertDialog.Builder(_context).setTitle("Delete Call For?")
                                         .setMessage("Are you sure you want to delete this Call " +
                                                     "For?")
                                         .setPositiveButton("DELETE", new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialogInterface, int i)
                                             {
                                                 Sites.getActiveSite()
                                                      .deleteCallFor(template.getID(),
                                                                     _deleteCallback);
                                             }
                                         })
                                         .setNegativeButton("NO", null)
                                         .show();
    }

    /**
     * After confirmation, fetches the template's UI form by its ID from _site; _callForCallback
     * then opens the editor with it.
     */
    private void onEditClicked(Squeak template)
    {
        new AlertDialog.Builder(_context).setTitle("Edit Call For?")
                                         .setMessage("Are you sure you want to edit this Call " +
                                                     "For?")
                                         .setPositiveButton("EDIT", new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialogInterface, int i)
                                             {
                                                 String path = "/squeaks/templates/ui/" + template.getID();
                                                 NetworkHelper.getJsonFromSite(_site,
                                                                               path,
                                                                               _callForCallback,
                                                                               true);
                                             }
                                         })
                                         .setNegativeButton("NO", null)
                                         .show();
    }

    /**
     * Receives the result of the template-list fetch started by setSite.
     */
    private NetworkHelper.ArrayJsonCallback _templatesCallback = new NetworkHelper.ArrayJsonCallback()
    {
        @Override
        public void onSuccess(final JSONArray jsonArray)
        {
            // Cleared before parsing, so later binds show the templates or the no-templates
            // message instead of the loading text or an old error.
            _firstLoad = false;
            _errorText = null;
            // Parsing runs on a new thread. The list swap, the listener call and
            // notifyDataSetChanged are posted to the main looper because the rows read the list
            // and views may only be touched there. Each fetch replaces the templates instead of
            // appending to them.
            new Thread(() -> {
                // Parses into a local list, so the shared _templates stays untouched until the
                // swap on the main thread; each entry becomes a Squeak tied to _site.
                List<Squeak> templates = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    // optJSONObject returns null for an entry that is not a JSON object, and that
                    // null is passed to Squeak as it is.
                    JSONObject json = jsonArray.optJSONObject(i);
                    templates.add(new Squeak(_site, json));
                }

                new Handler(Looper.getMainLooper())
                        .post(() -> {
                            _templates.clear();
                            _templates.addAll(templates);
                            if(_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                            {
                                _onRefreshFinishedListener.get()
                                                          .onRefreshFinished();
                            }

                            // Runs after the swap, so the row count and view types are read from
                            // the new list.
                            notifyDataSetChanged();
                        });
            })
                    .start();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            // Ends the loading state; the reason is then mapped to a fixed message in _errorText,
            // and unlisted reasons use the details passed in.
            _firstLoad = false;

            switch (failReason)
            {
                case NO_NETWORK_CONNECTION:
                    _errorText = "Failed to get Call For templates; there is no network connection" +
                                 ".";
                    break;
                case NOT_FOUND:
                    _errorText = "Failed to get Call For templates; SQUEAKS server was not found" +
                                 ".";
                    break;
                case NOT_LOGGED_IN:
                    _errorText = "Failed to get Call For templates; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    _errorText = "Failed to get Call For templates; user's credentials are " +
                                 "invalid.";
                    break;
                case MALFORMED_URL:
                    _errorText = "Failed to get Call For templates; the SQUEAKS server endpoint " +
                                 "URL is malformed.";
                    break;
                case TIMEOUT:
                    _errorText = "Failed to get Call For templates; connection with SQUEAKS " +
                                 "server timed out.";
                    break;
                // CONFLICT shares the server-error message here.
                case CONFLICT:
                case SERVER_ERROR:
                    _errorText = "Failed to get Call For templates; the SQUEAKS server had an " +
                                 "internal error.";
                    break;
                case JSON_ERROR:
                    _errorText = "Failed to get Call For templates; the SQUEAKS server's " +
                                 "response was malformed.";
                    break;
                case CANCELLED:
                    _errorText = "Failed to get Call For templates; the request was cancelled.";
                    break;
                case CONNECT_ERROR:
                    _errorText = "Failed to get Call For templates; unable to connect to the " +
                                 "SQUEAKS server.";
                    break;
                case REFUSED:
                    _errorText = "Failed to get Call For templates; the SQUEAKS server refused " +
                                 "the connection.";
                    break;
                case UNKNOWN_HOST:
                    _errorText = "Failed to get Call For templates; the hostname of the SQUEAKS " +
                                 "server could not be resolved.";
                    break;
                default:
                    _errorText = "Failed to get Call For templates; " + failDetails;
                    break;
            }

            // The listener hears about the failure too, before the view is updated.
            if(_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
            {
                _onRefreshFinishedListener.get()
                                          .onRefreshFinished();
            }

            // With no templates, the rebind makes the placeholder show _errorText; when templates
            // are already shown they stay, and the error appears in a dialog instead, which is
            // skipped if no context is set.
            if(_templates.size() == 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                if(_context == null)
                {
                    return;
                }

                new AlertDialog.Builder(_context).setMessage(_errorText)
                                                      .setTitle("Templates Error")
                                                      .setNeutralButton("OK", null)
                                                      .show();
            }
        }
    };

    /**
     * Receives the result of the edit fetch, turns the JSON into a CallForTemplate and opens
     * MessageNewEditActivity with it.
     */
    private NetworkHelper.SingleJsonCallback _callForCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject json)
        {
            CallForTemplate template = new CallForTemplate(_site, json);
            Intent intent = new Intent(_context, MessageNewEditActivity.class);
            Bundle bundle = new Bundle();
            // Message type for a Call For
            bundle.putInt("type", 4);
            // The site ID comes from the active site in Sites, not from _site; the template
            // travels as the JSON string produced by toJSONObject(true).
            bundle.putString("siteID", Sites.getActiveSite().getID());
            bundle.putString("callFor", template.toJSONObject(true).toString());
            intent.putExtras(bundle);
            _context.startActivity(intent);
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            // Maps the reason to a fixed message and shows it in a dialog titled Send Error;
            // nothing is shown when no context is set.
            String errorText;

            switch(failReason)
            {
                case NO_NETWORK_CONNECTION:
                    errorText = "Failed to retrieve Call For message; " + "there is no network " +
                                "connection.";
                    break;
                case NOT_FOUND:
                    errorText = "Failed to retrieve Call For message; " + "SQUEAKS server was not" +
                                " found.";
                    break;
                case NOT_LOGGED_IN:
                    errorText = "Failed to retrieve Call For message; " + "user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    errorText = "Failed to retrieve Call For message; " + "user's credentials are" +
                                " invalid.";
                    break;
                case MALFORMED_URL:
                    errorText = "Failed to retrieve Call For message; " + "SQUEAKS server " +
                                "endpoint URL is malformed.";
                    break;
                case TIMEOUT:
                    errorText = "Failed to retrieve Call For message; " + "connection with SQUEAKS" +
                                " server timed out.";
                    break;
                case CONFLICT:
                case SERVER_ERROR:
                    errorText = "Failed to retrieve Call For message; " + "the SQUEAKS server had" +
                                " an internal error.";
                    break;
                case JSON_ERROR:
                    errorText = "Failed to retrieve Call For message; " + "the SQUEAKS server's " +
                                "response was malformed.";
                    break;
                case CANCELLED:
                    errorText = "Failed to retrieve Call For message; " + "the request was " +
                                "cancelled.";
                    break;
                case CONNECT_ERROR:
                    errorText = "Failed to retrieve Call For message; " + "unable to connect to " +
                                "the SQUEAKS server.";
                    break;
                case REFUSED:
                    errorText = "Failed to retrieve Call For message; " + "the SQUEAKS server " +
                                "refused the connection.";
                    break;
                case UNKNOWN_HOST:
                    errorText = "Failed to retrieve Call For message; " + "the hostname of the " +
                                "SQUEAKS server could not be resolved.";
                    break;
                default:
                    errorText = "Failed to retrieve Call For message; " + failDetails;
                    break;
            }

            if(_context == null)
            {
                return;
            }

            new AlertDialog.Builder(_context).setMessage(errorText)
                                             .setNeutralButton("OK", null)
                                             .setTitle("Send Error")
                                             .show();
        }
    };

    /**
     * Receives the result of the send posted by onEntryClicked. Both paths first dismiss the
     * progress dialog, so the non-cancelable dialog goes away however the request ends.
     */
    private NetworkHelper.SingleJsonCallback _postCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject json)
        {
            if(_progressDialog != null && _progressDialog.isShowing())
            {
                _progressDialog.dismiss();
            }

            Toast.makeText(_context, "Message sent.", Toast.LENGTH_SHORT)
                 .show();

            // Only a successful send reaches the template-sent listener.
            if(_listener != null)
            {
                _listener.onTemplateSent();
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            if(_progressDialog != null && _progressDialog.isShowing())
            {
                _progressDialog.dismiss();
            }

            String errorText;

            switch (failReason)
            {
                case NO_NETWORK_CONNECTION:
                    errorText = "Failed to send Call For message; " + "there is no network " +
                                "connection.";
                    break;
                case NOT_FOUND:
                    errorText = "Failed to send Call For message; " + "SQUEAKS server was not" +
                                " found.";
                    break;
                case NOT_LOGGED_IN:
                    errorText = "Failed to send Call For message; " + "user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    errorText = "Failed to send Call For message; " + "user's credentials are " +
                                "invalid.";
                    break;
                case MALFORMED_URL:
                    errorText = "Failed to send Call For message; " + "SQUEAKS server endpoint " +
                                "URL is malformed.";
                    break;
                case TIMEOUT:
                    errorText = "Failed to send Call For message; " + "connection with SQUEAKS " +
                                "server timed out.";
                    break;
                case CONFLICT:
                case SERVER_ERROR:
                    errorText = "Failed to send Call For message; " + "the SQUEAKS server had " +
                                "an internal error.";
                    break;
                case JSON_ERROR:
                    errorText = "Failed to send Call For message; " + "the SQUEAKS server's " +
                                "response was malformed.";
                    break;
                case CANCELLED:
                    errorText = "Failed to send Call For message; " + "the request was " +
                                "cancelled.";
                    break;
                case CONNECT_ERROR:
                    errorText = "Failed to send Call For message; " + "unable to connect to the" +
                                " SQUEAKS server.";
                    break;
                case REFUSED:
                    errorText = "Failed to send Call For message; " + "the SQUEAKS server " +
                                "refused the connection.";
                    break;
                case UNKNOWN_HOST:
                    errorText = "Failed to send Call For message; " + "the hostname of the " +
                                "SQUEAKS server could not be resolved.";
                    break;
                default:
                    errorText = "Failed to send Call For message; " + failDetails;
                    break;
            }

            if(_context == null)
            {
                return;
            }

            new AlertDialog.Builder(_context).setMessage(errorText)
                                             .setNeutralButton("OK", null)
                                             .setTitle("Send Error")
                                             .show();
        }
    };

    /**
     * Receives the result of a delete from onDeleteClicked; success reloads the whole list from
     * the server rather than removing the row locally.
     */
    private NetworkHelper.DeleteCallback _deleteCallback = new NetworkHelper.DeleteCallback()
    {
        @Override
        public void onSuccess()
        {
            refresh();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails)
        {
            // failDetails is overwritten with a fixed message for each listed reason; SERVER_ERROR
            // and any other unlisted reason keep the details passed in as the dialog text.
            switch (failReason)
            {
                case NO_NETWORK_CONNECTION:
                    failDetails = "Unable to delete Call For; no network connection found.";
                    break;
                case NOT_FOUND:
                    failDetails = "Unable to delete Call For; Squeaks server not found.";
                    break;
                case NOT_LOGGED_IN:
                    failDetails = "Unable to delete Call For; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    failDetails = "Unable to delete Call For; user's credentials are invalid.";
                    break;
                case MALFORMED_URL:
                    failDetails = "Unable to delete Call For; the Squeaks server's URL is " +
                                  "malformed.";
                    break;
                case TIMEOUT:
                    failDetails = "Unable to delete Call For; the connection to the Squeaks " +
                                  "server timed out.";
                    break;
                case CONFLICT:
                    failDetails = "Unable to delete Call For; there was an unresolved conflict " +
                                  "with the SQUEAKS server.";
                    break;
                case JSON_ERROR:
                    failDetails = "An error occurred while deleting the Call For; the JSON " +
                                  "response from the server could not be parsed."; break;
                case CANCELLED:
                    failDetails = "Unable to delete Call For; task was " +
                                  "cancelled.";
                    break;
                case CONNECT_ERROR:
                    failDetails = "Unable to delete Call For; an error occurred while attempting " +
                                  "to connect with the Squeaks server.";
                    break;
                case REFUSED:
                    failDetails = "Unable to delete Call For; the SQUEAKS server refused the " +
                                  "connection.";
                    break;
                case UNKNOWN_HOST:
                    failDetails = "Unable to delete Call For; hostname of SQUEAKS server could " +
                                  "not be resolved.";
                    break;
            }

            // Shown without any button, so the user closes it by tapping outside or pressing back.
            new AlertDialog.Builder(_context).setTitle("Delete Failed")
                                             .setMessage(failDetails)
                                             .show();
        }
    };

    /**
     * Placeholder row: a message text and a progress area whose visibility onBindViewHolder
     * switches.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder
    {
        private View _progressBarLayout;

        private TextView _textView;

        EmptyHolder(View itemView)
        {
            super(itemView);

            _textView = itemView.findViewById(R.id.vhep_text);
            _progressBarLayout = itemView.findViewById(R.id.vhep_layout_progress);
        }
    }

    /**
     * Template row: a name label, delete and edit buttons, and a main area whose click offers to
     * send the template.
     */
    private class CallForHolder extends RecyclerView.ViewHolder
    {
        private TextView _nameLabel;
        FrameLayout _deleteButton, _editButton;

        CallForHolder(View itemView)
        {
            super(itemView);

            _nameLabel = itemView.findViewById(R.id.vhcf_text_name);
            _deleteButton = itemView.findViewById(R.id.vhcf_button_delete);
            // Shown only to admins of the active site's current user; INVISIBLE keeps the buttons'
            // space, so the row layout is the same for other users. Checked once when the holder
            // is created, not on each bind.
            _deleteButton.setVisibility(Sites.getActiveSite().getCurrentUser().isAdmin() ?
                                       View.VISIBLE : View.INVISIBLE);
            _editButton = itemView.findViewById(R.id.vhcf_button_edit);
            _editButton.setVisibility(Sites.getActiveSite().getCurrentUser().isAdmin() ?
                                       View.VISIBLE : View.INVISIBLE);

            // Passes the holder rather than a position, so the position is read at click time and
            // stays correct after rows move.
            itemView.findViewById(R.id.vhcf_layout_main).setOnClickListener(view -> {
                onEntryClicked(this);
            });
        }
    }

    /**
     * Reads the holder's current position; NO_POSITION means the row is no longer tied to a list
     * entry, so the click is dropped. Otherwise it asks for confirmation and posts the send.
     */
    private void onEntryClicked(CallForHolder callForHolder)
    {
        int pos = callForHolder.getAdapterPosition();

        if(pos == RecyclerView.NO_POSITION)
        {
            return;
        }

        final Squeak template = _templates.get(pos);

        new AlertDialog.Builder(_context)
                .setMessage("Send a '" + template.getName() + "' Squeak?")
                .setPositiveButton("SEND", (di, i) -> {
                    // A fresh dialog is set up before the post, so _postCallback dismisses the
                    // dialog of this send.
                    reinitializeProgressDialog();

                    // The template ID in the path picks the template; the request body is empty.
                    NetworkHelper.postDataToSite(_site,
                                                 "/squeaks/fromTemplate/" + template.getID(),
                                                 new byte[0],
                                                 _postCallback,
                                                 true);

                    _progressDialog.show();
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /**
     * Dismisses any dialog still showing before replacing it, so an old one is not left on screen
     * with no reference to it. The new one is not cancelable, so the user cannot close it during
     * the send; only _postCallback does.
     */
    private void reinitializeProgressDialog()
    {
        if(_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
        }

        _progressDialog = new ProgressDialog(_context);
        _progressDialog.setCancelable(false);
        _progressDialog.setMessage("Sending...");
    }
}
