/*
 * Builds an options page for a message: a set of switches plus escalation-rule and
 * message-workflow spinners whose entries are fetched from the active site. onCreateView binds the
 * views and shows or hides rows by whether the site's server version is greater than
 * Common.VERSION_1_0_5_0. It then either restores switches and spinner lists from saved state, or
 * sets defaults and starts network requests. Two static callback classes fill the spinners when a
 * request ends, preselecting the entry that matches the static rule and workflow set through
 * setValues, which all instances share. onSaveInstanceState records whether a request was still
 * pending, so a later onCreateView refetches instead of reusing placeholders.
 */
package com.telnoria.squeaks.ui.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.EscalationRule;
import com.telnoria.squeaks.data.model.MessageWorkflow;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.spinner.EscalationsAdapter;
import com.telnoria.squeaks.ui.spinner.WorkFlowsAdapter;
import com.telnoria.squeaks.utility.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner reads results through getOptionsJSON, getEscalationRule and getMessageWorkflow, and
 * can push values in through setOptions, setValues and setEditing.
 */
public class OptionsFragment extends Fragment {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreateView. The spinner lists themselves are
     * stored under the literal keys "escalations" and "workflows", which must also stay in step
     * between those two methods.
     */
    private static final String KEY_ACKNOWLEDGE = "ack";
    private static final String KEY_COMMENTS = "comments";
    private static final String KEY_EMAILS = "emails";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_PUSH = "push";
    private static final String KEY_ESCALATIONS_PENDING = "escalationsPending";
    private static final String KEY_ESCALATION_SELECTION = "escalationSelection";
    private static final String KEY_WORKFLOW_SELECTION = "workflowSelection";
    private static final String KEY_WORKFLOWS_PENDING = "workflowsPending";

    /**
     * Read by onCreateView to hide the escalation and workflow rows; setEditing also applies it
     * directly when the views already exist, so either call order ends with the same visibility.
     */
    private boolean _isEditing = false;
    private boolean _isCallFor = false;

    /**
     * Static, so a value set through setValues on any instance is what every callback matches
     * against when it fills a spinner; setValues has to run before the response arrives for the
     * preselection to take effect.
     */
    private static EscalationRule _currentEscalationRule;
    private static MessageWorkflow _currentWorkflow;

    private Spinner _workflowSpinner;
    private Spinner _escalationsSpinner;

    private SwitchCompat _ackSwitch;
    private SwitchCompat _commentsSwitch;
    private SwitchCompat _emailsSwitch;
    private SwitchCompat _pushSwitch;
    private SwitchCompat _prioritySwitch;

    private LinearLayout _workflowsLayout;
    private LinearLayout _escalationsLayout;

    /**
     * Notified once at the end of onCreateView, after every view is bound.
     */
    private MessageNewEditPagerAdapter.OnFragmentCreatedListener _fragmentCreatedListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * configuration comes in through the setters instead of arguments.
     */
    public OptionsFragment() {

    }

    /**
     * Escalations are hidden whenever editing. Workflows are shown only when not editing and the
     * active site reports a server version greater than Common.VERSION_1_0_5_0, so a null site or
     * null version hides them. Before onCreateView the layouts are null and only the flag is
     * stored.
     */
    void setEditing(boolean isEditing) {
        _isEditing = isEditing;
        boolean showWorkflows = true;
        Site site = Sites.getActiveSite();
        if (site == null || site.getServerVersion() == null || !site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
            showWorkflows = false;
        if (_workflowsLayout != null)
            _workflowsLayout.setVisibility(!isEditing && showWorkflows ? View.VISIBLE : View.GONE);
        if (_escalationsLayout != null)
            _escalationsLayout.setVisibility(isEditing ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills an escalation spinner when a request started in onCreateView ends. It is static and
     * holds its own Context and Spinner instead of a reference to the fragment.
     */
    private static class EscalationsCallback implements NetworkHelper.ArrayJsonCallback {

        // Holds pending callbacks strongly until the request completes.
        private static final List<EscalationsCallback> _instances = new ArrayList<>();

        private Context _context;
        private Spinner _spinner;

        /**
         * Registers itself in _instances on construction; onSaveInstanceState scans that list,
         * matching by spinner reference, to learn whether a request for its spinner is still
         * outstanding.
         */
        EscalationsCallback(Context context, Spinner targetSpinner) {
            _instances.add(this);
            _context = context;
            _spinner = targetSpinner;
        }

        @Override
        public void onSuccess(JSONArray result) {
            // Removed first, so the entry leaves the list even when the spinner is null and the
            // method returns early.
            _instances.remove(this);
            if (_spinner == null) {
                return;
            }
            Site site = Sites.getActiveSite();
            // The appended "(none)" entry has a null id and ends up last; with three rules from
            // the server the list has four entries and "(none)" sits at index 3.
            List<EscalationRule> escalationRules = EscalationRule.getEscalationRulesFromJSONArray(site, result);
            escalationRules.add(new EscalationRule(site, null, "(none)"));
            _spinner.setAdapter(new EscalationsAdapter(escalationRules));
            // With no stored rule the "(none)" entry is selected. Otherwise entries are matched by
            // id, skipping null ids; if several match the last one wins, and if none match no
            // selection call is made.
            if (_currentEscalationRule == null) {
                _spinner.setSelection(escalationRules.size() - 1);
            } else {
                for (Integer i = 0; i < escalationRules.size(); i++) {
                    EscalationRule escalationRule = escalationRules.get(i);
                    if (escalationRule.getId() == null)
                        continue;
                    if (escalationRule.getId().equals(_currentEscalationRule.getId())) {
                        System.out.println("spinner escalation set selection: " + i);
                        _spinner.setSelection(i);
                    }
                }
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, String details) {
            _instances.remove(this);
            if (_spinner == null) {
                return;
            }
            Site site = Sites.getActiveSite();
            List<EscalationRule> escalationRules = new ArrayList<>();
            escalationRules.add(new EscalationRule(site, null, "Failed Loading Escalation Rules"));
            _spinner.setAdapter(new EscalationsAdapter(escalationRules));
            _spinner.setSelection(0);

            // Reasons without a case keep the details text passed in by NetworkHelper.
            String errorDetails = details;
            switch (reason) {
                case NO_NETWORK_CONNECTION:
                    errorDetails = "Unable to load Escalation Rule; no network connection found.";
                    break;
                case NOT_FOUND:
                    errorDetails = "Unable to load Escalation Rule; Squeaks server not found.";
                    break;
                case UNKNOWN_HOST:
                    errorDetails = "Unable to load Escalation Rule; hostname of Squeaks server could not be resolved.";
                    break;
                case NOT_LOGGED_IN:
                    errorDetails = "Unable to load Escalation Rule; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    errorDetails = "Unable to load Escalation Rule; user's credentials are invalid.";
                    break;
                case MALFORMED_URL:
                    errorDetails = "Unable to load Escalation Rule; the Squeaks server's URL is malformed.";
                    break;
                case TIMEOUT:
                    errorDetails = "Unable to load Escalation Rule; the connection to the Squeaks server timed out.";
                    break;
                case JSON_ERROR:
                    errorDetails = "Unable to load Escalation Rule; the JSON response from the server could not be parsed.";
                    break;
                case CANCELLED:
                    errorDetails = "Unable to load Escalation Rule; task was cancelled.";
                    break;
                case CONFLICT:
                    errorDetails = "Unable to load Escalation Rule; there was an unresolved conflict with the Squeaks server.";
                    break;
                case CONNECT_ERROR:
                    errorDetails = "Unable to load Escalation Rule; an error occurred while attempting to connect with the Squeaks server.";
                    break;
                case REFUSED:
                    errorDetails = "Unable to load Escalation Rule; the Squeaks server refused the connection.";
                    break;
            }

            // No dialog is built for an Activity that is finishing or destroyed, since its window
            // can no longer host one; the spinner placeholder has already been set above.
            if (_context instanceof Activity && (((Activity) _context).isFinishing() || ((Activity) _context).isDestroyed())) {
                return;
            }
            new AlertDialog.Builder(_context).setTitle("Failed to Load Escalation Rules").setMessage(errorDetails).show();
        }
    }

    /**
     * Same flow as EscalationsCallback but for message workflows, with its own _instances list
     * that onSaveInstanceState checks.
     */
    private static class WorkFlowsCallback implements NetworkHelper.ArrayJsonCallback {

        // Holds pending callbacks strongly until the request completes.
        private static final List<WorkFlowsCallback> _instances = new ArrayList<>();

        private Context _context;
        private Spinner _spinner;

        WorkFlowsCallback(Context context, Spinner targetSpinner) {
            _instances.add(this);
            _context = context;
            _spinner = targetSpinner;
        }

        @Override
        public void onSuccess(JSONArray result) {
            _instances.remove(this);
            if (_spinner == null) {
                return;
            }
            Site site = Sites.getActiveSite();
            List<MessageWorkflow> messageWorkflows = MessageWorkflow.getMessageWorkflowsFromJSONArray(site, result);
            // The "Select Message Workflow" entry has a null id and is appended after the server
            // entries.
            messageWorkflows.add(new MessageWorkflow(site, null, "Select Message Workflow"));
            _spinner.setAdapter(new WorkFlowsAdapter(messageWorkflows));
            // With no stored workflow position 1 is selected: the second server entry when the
            // server returned two or more, or the appended placeholder when it returned exactly
            // one. A stored workflow is matched by id as in EscalationsCallback, the last match
            // winning.
            if (_currentWorkflow == null) {
                _spinner.setSelection(1);
            } else {
                for (Integer i = 0; i < messageWorkflows.size(); i++) {
                    MessageWorkflow messageWorkflow = messageWorkflows.get(i);
                    if (messageWorkflow.getId() == null)
                        continue;
                    if (messageWorkflow.getId().equals(_currentWorkflow.getId())) {
                        System.out.println("spinner workflow set selection: " + i);
                        _spinner.setSelection(i);
                    }
                }
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, String details) {
            _instances.remove(this);
            if (_spinner == null) {
                return;
            }
            Site site = Sites.getActiveSite();
            List<MessageWorkflow> messageWorkflows = new ArrayList<>();
            // The single placeholder carries a null id, and getMessageWorkflow returns it while
            // this adapter is in place.
            messageWorkflows.add(new MessageWorkflow(site, null, "Failed Loading Message Workflows"));
            _spinner.setAdapter(new WorkFlowsAdapter(messageWorkflows));
            _spinner.setSelection(0);

            String errorDetails = details;
            switch (reason) {
                case NO_NETWORK_CONNECTION:
                    errorDetails = "Unable to load Message Workflows; no network connection found.";
                    break;
                case NOT_FOUND:
                    errorDetails = "Unable to load Message Workflows; Squeaks server not found.";
                    break;
                case UNKNOWN_HOST:
                    errorDetails = "Unable to load Message Workflows; hostname of Squeaks server could not be resolved.";
                    break;
                case NOT_LOGGED_IN:
                    errorDetails = "Unable to load Message Workflows; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    errorDetails = "Unable to load Message Workflows; user's credentials are invalid.";
                    break;
                case MALFORMED_URL:
                    errorDetails = "Unable to load Message Workflows; the Squeaks server's URL is malformed.";
                    break;
                case TIMEOUT:
                    errorDetails = "Unable to load Message Workflows; the connection to the Squeaks server timed out.";
                    break;
                case JSON_ERROR:
                    errorDetails = "Unable to load Message Workflows; the JSON response from the server could not be parsed.";
                    break;
                case CANCELLED:
                    errorDetails = "Unable to load Message Workflows; task was cancelled.";
                    break;
                case CONFLICT:
                    errorDetails = "Unable to load Message Workflows; there was an unresolved conflict with the Squeaks server.";
                    break;
                case CONNECT_ERROR:
                    errorDetails = "Unable to load Message Workflows; an error occurred while attempting to connect with the Squeaks server.";
                    break;
                case REFUSED:
                    errorDetails = "Unable to load Message Workflows; the Squeaks server refused the connection.";
                    break;
            }

            // As in EscalationsCallback, a finishing or destroyed Activity gets no dialog.
            if (_context instanceof Activity && (((Activity) _context).isFinishing() || ((Activity) _context).isDestroyed())) {
                return;
            }
            new AlertDialog.Builder(_context).setTitle("Failed to Load Message Workflows").setMessage(errorDetails).show();
        }
    }

    /**
     * Must be set before onCreateView runs for the listener to hear about this instance; it is
     * invoked only from there.
     */
    public void setFragmentCreatedListener(MessageNewEditPagerAdapter.OnFragmentCreatedListener listener) {
        _fragmentCreatedListener = listener;
    }

    /**
     * Builds the options payload from the switches. "priority" and "allowUsersToClaim" are written
     * only when the active site is non-null and its version is null or not greater than
     * Common.VERSION_1_0_5_0; a null site omits them, even though onCreateView shows those rows in
     * that case.
     */
    JSONObject getOptionsJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            Site site = Sites.getActiveSite();
            if (site == null || (site.getServerVersion() != null && site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))) {

            } else {
                // A null priority switch counts as off, giving "Normal"; the other flags treat a
                // null switch as on.
                jsonObject.put("priority", _prioritySwitch != null && _prioritySwitch.isChecked() ? "High" : "Normal");
            }
            jsonObject.put("commentsAllowed", _commentsSwitch == null || _commentsSwitch.isChecked());

            if (site == null || (site.getServerVersion() != null && site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))) {

            } else {
                jsonObject.put("allowUsersToClaim", _ackSwitch == null || _ackSwitch.isChecked());
            }
            jsonObject.put("enableEmails", _emailsSwitch == null || _emailsSwitch.isChecked());
            jsonObject.put("enablePushNotifications", _pushSwitch == null || _pushSwitch.isChecked());
            // These two keys are sent as true regardless of any switch.
            jsonObject.put("showEditedBy", true);
            jsonObject.put("showFooterStatistics", true);
        } catch (JSONException e) {
            Log.e("OptionsFragment", "getOptionsJSON: A JSON Error occurred.", e);
        }
        return jsonObject;
    }

    /**
     * Returns the selected entry, which can be a null-id placeholder such as "Loading...",
     * "(none)" or the failure entry, so a null id marks "no real rule". Null before the view
     * exists; the cast relies on every adapter set here being built from EscalationRule lists.
     */
    EscalationRule getEscalationRule() {
        if (_escalationsSpinner == null) {
            return null;
        } else {
            return (EscalationRule)_escalationsSpinner.getSelectedItem();
        }
    }

    /**
     * Same contract as getEscalationRule. On servers not newer than Common.VERSION_1_0_5_0 no
     * workflows are fetched, so the spinner has no adapter or no entries and null comes back.
     */
    public MessageWorkflow getMessageWorkflow() {
        if (_workflowSpinner == null) {
            return null;
        } else {
            return (MessageWorkflow)_workflowSpinner.getSelectedItem();
        }
    }

    /**
     * Pushes message options into whichever switches exist. Before onCreateView nothing is stored,
     * and onCreateView then overwrites the switches with defaults or saved state, so this only has
     * effect once the view is bound.
     */
    public void setOptions(MessageBase.Options options) {
        if (_ackSwitch != null) {
            _ackSwitch.setChecked(options.allowsUsersToClaim());
        }
        if (_commentsSwitch != null) {
            _commentsSwitch.setChecked(options.getCommentsAllowed());
        }
        if (_prioritySwitch != null) {
            _prioritySwitch.setChecked(options.getPriority() == MessageBase.Priority.HIGH);
        }
        if (_emailsSwitch != null) {
            _emailsSwitch.setChecked(options.getEnableEmails());
        }
        if (_pushSwitch != null) {
            _pushSwitch.setChecked(options.getEnablePushNotifications());
        }
    }

    /**
     * Stores into the static fields read by both callback classes. It touches no spinner, so it
     * only influences loads that complete afterwards and is not consulted when lists are restored
     * from saved state.
     */
    public void setValues(MessageWorkflow workflow, EscalationRule escalationRule) {
        _currentWorkflow = workflow;
        _currentEscalationRule = escalationRule;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every spinner entry is saved, placeholders included; the pending flag lets onCreateView
        // tell a finished list from "Loading..." entries and refetch in the latter case.
        if (_escalationsSpinner != null) {
            JSONArray array = new JSONArray();
            for (Integer i = 0; i < _escalationsSpinner.getCount(); i++) {
                EscalationRule escalationRule = (EscalationRule)_escalationsSpinner.getItemAtPosition(i);
                array.put(escalationRule.toJSONObject());
            }
            outState.putString("escalations", array.toString());
            // Saved as an index into that list; -1 is stored when nothing is selected, which the
            // restore path treats as out of range.
            outState.putInt(KEY_ESCALATION_SELECTION, _escalationsSpinner.getSelectedItemPosition());
            boolean escalationsPending = false;
            // Pending means a callback in the static list still targets this very spinner
            // instance, compared by reference.
            for (EscalationsCallback callback : EscalationsCallback._instances) {
                if (callback._spinner == _escalationsSpinner)
                    escalationsPending = true;
            }
            outState.putBoolean(KEY_ESCALATIONS_PENDING, escalationsPending);
        }

        if (_workflowSpinner != null) {
            JSONArray array = new JSONArray();
            for (Integer i = 0; i < _workflowSpinner.getCount(); i++) {
                MessageWorkflow messageWorkflow = (MessageWorkflow)_workflowSpinner.getItemAtPosition(i);
                // A null item is saved as a "(none)" workflow with a null id, so the array stays
                // aligned with the saved position.
                if (messageWorkflow == null) {
                    messageWorkflow = new MessageWorkflow(Sites.getActiveSite(), null, "(none)");
                }
                array.put(messageWorkflow.toJSONObject());
            }
            outState.putString("workflows", array.toString());
            outState.putInt(KEY_WORKFLOW_SELECTION, _workflowSpinner.getSelectedItemPosition());
            boolean workflowsPending = false;
            for (WorkFlowsCallback callback : WorkFlowsCallback._instances) {
                if (callback._spinner == _workflowSpinner)
                    workflowsPending = true;
            }
            outState.putBoolean(KEY_WORKFLOWS_PENDING, workflowsPending);
        }

        // Null switches are saved with the same values onCreateView uses as fresh defaults: on for
        // acknowledge, comments, emails and push, off for priority.
        outState.putBoolean(KEY_ACKNOWLEDGE, _ackSwitch == null || _ackSwitch.isChecked());
        outState.putBoolean(KEY_COMMENTS, _commentsSwitch == null || _commentsSwitch.isChecked());
        outState.putBoolean(KEY_EMAILS, _emailsSwitch == null || _emailsSwitch.isChecked());
        outState.putBoolean(KEY_PUSH, _pushSwitch == null || _pushSwitch.isChecked());
        outState.putBoolean(KEY_PRIORITY, _prioritySwitch != null && _prioritySwitch.isChecked());

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before any visibility or state work; the later steps dereference these
        // without null checks.
        View rootView = inflater.inflate(R.layout.f_mne_options, container, false);
        _ackSwitch = rootView.findViewById(R.id.fmneo_switch_acknowledge);
        _commentsSwitch = rootView.findViewById(R.id.fmneo_switch_comments);
        _emailsSwitch = rootView.findViewById(R.id.fmneo_switch_emails);
        _pushSwitch = rootView.findViewById(R.id.fmneo_switch_push);
        _prioritySwitch = rootView.findViewById(R.id.fmneo_switch_priority);

        _escalationsLayout = rootView.findViewById(R.id.fmneo_layout_escalation);
        _escalationsSpinner = rootView.findViewById(R.id.fmneo_spinner_escalation);

        _workflowsLayout = rootView.findViewById(R.id.fmneo_layout_workflow);
        _workflowSpinner = rootView.findViewById(R.id.fmneo_spinner_workflow);

        // A null site, a null version or a version not greater than Common.VERSION_1_0_5_0 shows
        // acknowledge and priority and never workflows. A newer server hides those two rows and
        // shows workflows unless editing. Escalations follow only the editing flag.
        Site site = Sites.getActiveSite();
        if (site == null || site.getServerVersion() == null || !site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0)) {
            rootView.findViewById(R.id.fmneo_layout_acknowledge).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fmneo_layout_priority).setVisibility(View.VISIBLE);
            _workflowsLayout.setVisibility(View.GONE);
            if (_isEditing) {
                _escalationsLayout.setVisibility(View.GONE);
            } else {
                _escalationsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.fmneo_layout_acknowledge).setVisibility(View.GONE);
            rootView.findViewById(R.id.fmneo_layout_priority).setVisibility(View.GONE);
            if (_isEditing) {
                _escalationsLayout.setVisibility(View.GONE);
                _workflowsLayout.setVisibility(View.GONE);
            } else {
                _escalationsLayout.setVisibility(View.VISIBLE);
                _workflowsLayout.setVisibility(View.VISIBLE);
            }
        }

        // Restore path: switch states first, then the spinner lists from the saved JSON strings.
        if (savedInstanceState != null) {
            _ackSwitch.setChecked(savedInstanceState.getBoolean(KEY_ACKNOWLEDGE));
            _commentsSwitch.setChecked(savedInstanceState.getBoolean(KEY_COMMENTS));
            _emailsSwitch.setChecked(savedInstanceState.getBoolean(KEY_EMAILS));
            _pushSwitch.setChecked(savedInstanceState.getBoolean(KEY_PUSH));
            _prioritySwitch.setChecked(savedInstanceState.getBoolean(KEY_PRIORITY));

            List<EscalationRule> escalationRules = null;
            List<MessageWorkflow> messageWorkflows = null;
            try {
                // Both arrays are parsed before either list is assigned, so a JSONException in
                // either string leaves both lists null and sends both spinners down the refetch
                // branches below.
                JSONArray escalationsSaved = new JSONArray(savedInstanceState.getString("escalations"));
                JSONArray workflowsSaved = new JSONArray(savedInstanceState.getString("workflows"));

                escalationRules = EscalationRule.getEscalationRulesFromJSONArray(site, escalationsSaved);
                // A non-empty saved list is restored as it was shown; an empty one gets a "(none)"
                // entry appended.
                if (escalationRules.isEmpty())
                    escalationRules.add(new EscalationRule(site, null, "(none)"));
                // An empty saved workflow list stays empty; unlike escalations it gets no extra
                // entry.
                messageWorkflows = MessageWorkflow.getMessageWorkflowsFromJSONArray(site, workflowsSaved);
            } catch (JSONException e) {
                Log.e("EF", "onCreateView: JSON error.", e);
            }
            // Placeholders saved while a request was pending are discarded so the rules or
            // workflows are refetched below.
            if (savedInstanceState.getBoolean(KEY_ESCALATIONS_PENDING))
                escalationRules = null;
            if (savedInstanceState.getBoolean(KEY_WORKFLOWS_PENDING))
                messageWorkflows = null;
            // Refetch mirrors the fresh path and happens only with a non-null site; otherwise no
            // adapter is set here.
            if (escalationRules == null) {
                if (site != null) {
                    List<EscalationRule> rules = new ArrayList<>();
                    // Two identical "Loading..." entries, with position 1 selected, stand in until
                    // EscalationsCallback replaces the adapter.
                    rules.add(new EscalationRule(site, null, "Loading..."));
                    rules.add(new EscalationRule(site, null, "Loading..."));
                    _escalationsSpinner.setAdapter(new EscalationsAdapter(rules));
                    _escalationsSpinner.setSelection(1);
                    // Constructing the callback adds it to the static list, which is what marks
                    // this spinner as pending if state is saved before the response.
                    NetworkHelper.getJsonArrayFromSite(site, "/Escalations", new EscalationsCallback(getContext(), _escalationsSpinner), true);
                }
            } else {
                _escalationsSpinner.setAdapter(new EscalationsAdapter(escalationRules));
                // An out-of-range saved position falls back to the last entry. Saving position 5
                // for a restored list of 3 selects index 2, and a saved -1 does the same.
                int escalationSelection = savedInstanceState.getInt(KEY_ESCALATION_SELECTION, -1);
                _escalationsSpinner.setSelection(escalationSelection >= 0 && escalationSelection < _escalationsSpinner.getCount() ? escalationSelection : _escalationsSpinner.getCount() - 1);
            }
            if (messageWorkflows == null) {
                // Workflows are fetched only for a server newer than Common.VERSION_1_0_5_0;
                // otherwise the spinner is left untouched, its row having been hidden above.
                if (site == null || site.getServerVersion() == null || !site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0)) {

                } else {
                    List<MessageWorkflow> workflows = new ArrayList<>();
                    workflows.add(new MessageWorkflow(site, null, "Loading..."));
                    workflows.add(new MessageWorkflow(site, null, "Loading..."));
                    _workflowSpinner.setAdapter(new WorkFlowsAdapter(workflows));
                    _workflowSpinner.setSelection(1);
                    NetworkHelper.getJsonArrayFromSite(site, "/Workflows?includeDefault=true&includeNone=true", new WorkFlowsCallback(getContext(), _workflowSpinner), true);
                }
            } else {
                _workflowSpinner.setAdapter(new WorkFlowsAdapter(messageWorkflows));
                // Restored workflows select the saved position, or index 1 when none was saved;
                // setValues is not consulted.
                int workflowSelection = savedInstanceState.getInt(KEY_WORKFLOW_SELECTION, -1);
                _workflowSpinner.setSelection(workflowSelection >= 0 && workflowSelection < _workflowSpinner.getCount() ? workflowSelection : 1);
            }
        } else {
            // Fresh-start defaults: acknowledge, comments, emails and push on, priority off, the
            // same values onSaveInstanceState writes for unbound switches.
            _ackSwitch.setChecked(true);
            _commentsSwitch.setChecked(true);
            _emailsSwitch.setChecked(true);
            _pushSwitch.setChecked(true);
            _prioritySwitch.setChecked(false);
            // With no active site neither list is requested and both spinners stay without an
            // adapter.
            if (site != null) {
                List<EscalationRule> rules = new ArrayList<>();
                rules.add(new EscalationRule(site, null, "Loading..."));
                rules.add(new EscalationRule(site, null, "Loading..."));
                _escalationsSpinner.setAdapter(new EscalationsAdapter(rules));
                _escalationsSpinner.setSelection(1);
                NetworkHelper.getJsonArrayFromSite(site, "/Escalations", new EscalationsCallback(getContext(), _escalationsSpinner), true);
                // Same version gate as the restore path: only a newer server gets a workflows
                // request.
                if (site.getServerVersion() == null || !site.getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0)) {

                } else {
                    List<MessageWorkflow> workflows = new ArrayList<>();
                    workflows.add(new MessageWorkflow(site, null, "Loading..."));
                    workflows.add(new MessageWorkflow(site, null, "Loading..."));
                    _workflowSpinner.setAdapter(new WorkFlowsAdapter(workflows));
                    _workflowSpinner.setSelection(1);
                    NetworkHelper.getJsonArrayFromSite(site, "/Workflows?includeDefault=true&includeNone=true", new WorkFlowsCallback(getContext(), _workflowSpinner), true);
                }
            }
        }

        // Fires after all views are bound and state is applied, so the listener can call
        // setOptions or the getters against live views.
        if (_fragmentCreatedListener != null) {
            _fragmentCreatedListener.onCreated(this);
        }

        return rootView;
    }
}
