/*
 * Models one squeak on a site: it fills its fields from server JSON, writes them back to JSON,
 * converts itself into database entities and sends its server actions. Posting a comment and the
 * claim, release, snooze, complete, like, tune-in and mute calls share one path. A network
 * callback is held strongly by the squeak until the request ends; on success it passes the
 * returned JSON to updateFields, notifies the weakly held refresh listeners, and then calls the
 * caller's ActionCallback, which is itself only weakly referenced. Status, tune-in and mute
 * queries read the parsed detail objects, the per-principal ACL bit values and the current user's
 * preferences from the site. Workflow Actions post state changes to one shared endpoint and update
 * the squeak they were parsed for.
 */
package com.telnoria.squeaks.data.model.message.squeak;

import android.util.Log;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.EscalationRule;
import com.telnoria.squeaks.data.model.MessageWorkflow;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.message.Comment;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.persistence.entity.AclEntity;
import com.telnoria.squeaks.persistence.entity.ActionEntity;
import com.telnoria.squeaks.persistence.entity.CommentDetailEntity;
import com.telnoria.squeaks.persistence.entity.CommentEntity;
import com.telnoria.squeaks.persistence.entity.HistoryEntity;
import com.telnoria.squeaks.persistence.entity.LabelEntity;
import com.telnoria.squeaks.persistence.entity.PrincipalEntity;
import com.telnoria.squeaks.persistence.entity.ReferenceEntity;
import com.telnoria.squeaks.persistence.entity.SqueakDetailEntity;
import com.telnoria.squeaks.persistence.entity.SqueakEntity;
import com.telnoria.squeaks.persistence.entity.TeamAclEntity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds squeak-only state to MessageBase. implementationUpdateFields reassigns every one of these
 * fields except _escalationRule, so a server response replaces them as a group rather than
 * merging.
 */
public class Squeak extends MessageBase {
    /**
     * Null when the response has no "actions" array and an empty list when the array is empty, so
     * callers must handle both.
     */
    private List<Action> _actions;
    private String _title;
    private List<String> _groups;
    /**
     * For each of the three detail objects, the status queries count it as active only when its
     * user is non-null, not merely when the object exists.
     */
    private CompletedDetail _completedDetail;
    private GotItDetail _gotItDetail;
    private SnoozeDetail _snoozeDetail;
    /**
     * Null means no workflow; both the setter and the parser leave it null, and setJSONObject then
     * writes an explicit JSON null.
     */
    private MessageWorkflow _messageWorkflow;
    /**
     * Raw server value; getWorkflowState filters it before it reaches callers or toEntity.
     */
    private String _workflowState;
    private EscalationRule _escalationRule;
    /**
     * Parsed with a default of false, so a response without "isEscalated" clears an earlier true
     * value.
     */
    private boolean _isEscalated;
    /**
     * Keys are principal IDs and values are bit flags; the tune-in and mute checks below read bits
     * 0x100 and 0x80 of the current user's entry. A missing or null "acl" gives an empty map,
     * never null.
     */
    private Map<String, Integer> _acl;
    /**
     * Keyed by team ID; isTunedInTeam only checks whether a key is present and ignores the stored
     * value.
     */
    private Map<String, Integer> _teamACL;
    /**
     * -1 is the value the parser stores when the server omits the count; getters and setJSONObject
     * treat it as unknown.
     */
    private int _totalAttachments;

    // Constants for JSON field names
    private static final String JSON_WORKFLOW_STATE = "state";
    private static final String JSON_TOTAL_ATTACHMENTS = "totalAttachments";
    private static final String JSON_COMPLETED_DETAIL = "completedDetail";
    private static final String JSON_SNOOZE_DETAIL = "snoozeDetail";
    private static final String JSON_GOT_IT_DETAIL = "gotItDetail";
    private static final String JSON_GROUPS = "groups";
    /**
     * Only setJSONObject writes this key; implementationUpdateFields never reads it, so
     * _escalationRule keeps whatever setEscalationRule last stored.
     */
    private static final String JSON_ESCALATION_WORKFLOW = "escalationWorkflow";

    // Notify people when the Squeak data gets updated from the server.
    // The timing of this is not guaranteed, so use wisely.  Typically
    // it is notified just after communication happens with the server.
    private List<WeakReference<OnRefreshListener>> _refreshListeners = new ArrayList<>();

    // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
    private Map<UUID, Object> _stupidCallbackMap = new HashMap<>();

    // Keeps follow/mute callbacks referenced until their requests finish.
    protected List<FollowMuteListener> _followMuteListeners = new ArrayList<>();

    /**
     * Returns the live internal list, which is null if the last response had no actions array.
     */
    public List<Action> getActions() {
        return _actions;
    }

    /**
     * Fields keep Java defaults until updateFields runs, so _totalAttachments is 0 here, not -1,
     * and getTotalAttachments reports 0 rather than falling back to self-reporting.
     */
    public Squeak() {
    }

    /**
     * Parsing of jsonObject is left to the MessageBase constructor.
     */
    public Squeak(Site site, JSONObject jsonObject) {
        super(site, jsonObject);
    }

    /**
     * A null title becomes "" so that UI text and the SqueakDetailEntity built in toEntity never
     * receive null.
     */
    public String getTitle() {
        if (_title != null) {
            return _title;
        }
        else {
            return "";
        }
    }

    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Returns a copy so callers can't change the squeak's group list; setGroups copies on the way
     * in for the same reason.
     */
    public List<String> getGroups() {
        return new ArrayList<>(_groups);
    }

    public CompletedDetail getCompletedDetail() {
        return _completedDetail;
    }

    public SnoozeDetail getSnoozeDetail() {
        return _snoozeDetail;
    }

    public GotItDetail getGotItDetail() {
        return _gotItDetail;
    }

    public MessageWorkflow getMessageWorkflow() {
        return _messageWorkflow;
    }

    /**
     * A workflow named "(none)" is stored as null, so setJSONObject later sends "workflow": null
     * to the server instead of a workflow object with that name.
     */
    public void setMessageWorkflow(MessageWorkflow _messageWorkflow) {
        if(_messageWorkflow != null && _messageWorkflow.getName().equals("(none)")) {
            this._messageWorkflow = null;
            return;
        }
        this._messageWorkflow = _messageWorkflow;
    }

    public Map<String, Integer> getACL() {
        return _acl;
    }

    public Map<String, Integer> getTeamACL() {
        return _teamACL;
    }

    public boolean isEscalated(){
        return _isEscalated;
    }

    /**
     * Example: a response without "totalAttachments" stores -1, so this returns
     * selfReportTotalAttachments(); a response with 3 returns 3 directly.
     */
    public int getTotalAttachments() {
        if(_totalAttachments == -1){
            return selfReportTotalAttachments();
        } else {
            return _totalAttachments;
        }
    }

    /**
     * Copies the list so later changes to the caller's list don't leak in; the argument must be
     * non-null.
     */
    public void setGroups(List<String> groups) {
        _groups = new ArrayList<>(groups);
    }

    public void setCompletedDetail(CompletedDetail completedDetail) {
        _completedDetail = completedDetail;
    }

    public void setSnoozeDetail(SnoozeDetail snoozeDetail) {
        _snoozeDetail = snoozeDetail;
    }

    public void setGotItDetail(GotItDetail gotItDetail) {
        _gotItDetail = gotItDetail;
    }

    /**
     * Pinning is a per-user preference, so the answer depends on the site's current user, not on
     * any field of this squeak.
     */
    public boolean isPinned() {
        return getSite().getCurrentUser().getPreferences().getPinnedMessageIDs().contains(getID());
    }

    /**
     * True when any of the three detail objects has a user; the icon and text methods use it as a
     * fast path.
     */
    public boolean hasStatus() {
        return (isClaimed() || isSnoozed() || isCompleted());
    }

    public boolean isClaimed(){
        return (_gotItDetail != null && _gotItDetail.getUser() != null);
    }

    public boolean isSnoozed(){
        return (_snoozeDetail != null && _snoozeDetail.getUser() != null);
    }

    public boolean isCompleted(){
        return (_completedDetail != null && _completedDetail.getUser() != null);
    }

    /**
     * Checks run in a fixed priority, completed then claimed then snoozed, so a squeak that is
     * both claimed and completed shows the squashed icon. -1 means no icon.
     */
    public int getStatusIconID() {
        if (!hasStatus()) {
            return -1;
        } else {
            if (isCompleted()) {
                return R.drawable.ic_status_squashed_dark_tiny;
            }
            else if (isClaimed()) {
                return R.drawable.ic_status_got_it_dark_tiny;
            }
            else if (isSnoozed()) {
                return R.drawable.ic_status_snooze_dark;
            }

            return -1;
        }
    }

    /**
     * Uses the same completed, claimed, snoozed priority as getStatusIconID, so the text always
     * matches the icon; each branch formats the detail's user name and display timestamp.
     */
    public String getStatusText() {
        if (!hasStatus()) {
            return "";
        } else {
            if (isCompleted()) {
                return String.format("Completed by %s (%s)", _completedDetail.getUser().getName(), _completedDetail.getDisplayTimestamp());
            }
            else if (isClaimed()) {
                return String.format("Claimed by %s (%s)", _gotItDetail.getUser().getName(), _gotItDetail.getDisplayTimestamp());
            }
            else if (isSnoozed()) {
                return String.format("Snoozed by %s (%s)", _snoozeDetail.getUser().getName(), _snoozeDetail.getDisplayTimestamp());
            }

            return "";
        }
    }

    /**
     * toEntity stores this filtered value, so a "(none)" state is persisted as "".
     */
    public String getWorkflowState() {
        // Hide "(none)" as a workflow state here; the backing field is left unchanged.
        if (_workflowState != null && !_workflowState.toLowerCase().contains("none")) {
            return _workflowState;
        } else {
            return "";
        }
    }

    public EscalationRule getEscalationRule() {
        return _escalationRule;
    }
    
    public void setEscalationRule(EscalationRule rule) {
        _escalationRule = rule;
    }

    // Notified when the Squeak's data has been refreshed from the server.
    public interface OnRefreshListener {
        void onRefresh(Squeak sender);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener elsewhere or it may be
     * collected and silently dropped. Adding the same listener twice registers it twice.
     */
    public void addOnRefreshListener(OnRefreshListener listener) {
        if(listener != null) {
            _refreshListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Matches by identity and removes every matching entry, so duplicate registrations all go at
     * once.
     */
    public void removeOnRefreshListener(OnRefreshListener listener) {
        if (listener == null) return;
        for (Iterator<WeakReference<OnRefreshListener>> iterator = _refreshListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<OnRefreshListener> listenerRef = iterator.next();
            if (listenerRef.get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Runs on the caller's thread and in registration order; entries whose listener has been
     * collected are pruned during the same pass instead of being called.
     */
    public void notifyOnRefreshListeners() {
        for (Iterator<WeakReference<OnRefreshListener>> iterator = _refreshListeners.iterator();  iterator.hasNext(); ) {
            WeakReference<OnRefreshListener> listener = iterator.next();
            if(listener.get() != null) {
                listener.get().onRefresh(this);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Posts the comment to /squeaks/{id}/comment and returns the helper's task handle. The
     * caller's callback is held weakly, so it fires only if the caller still references it when
     * the response arrives.
     */
    public NetworkHelper.TaskHandle<NetworkHelper.SingleJsonCallback> postComment(Comment comment, final ActionCallback externalCallback) {
        final  WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(externalCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        // Order on success matters: fields are updated before listeners and the caller are told,
        // so both see the server's new state.
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        // Storing the callback under a fresh random UUID in _stupidCallbackMap keeps it strongly
        // reachable from this squeak until onSuccess or onFail removes it.
        _stupidCallbackMap.put(stupidID, internalCallback);

        return NetworkHelper.postJsonToSite(getSite(), "/squeaks/" + getID() + "/comment", comment.toJSONObject(), internalCallback, true);
    }
    
    /**
     * Builds a SqueakEntity graph for local storage from the current fields. Every ID used here
     * must be in UUID text form, since UUID.fromString throws IllegalArgumentException otherwise.
     */
    public SqueakEntity toEntity() {
    	UUID squeakId = UUID.fromString(getID());
    	
    	// References
    	List<ReferenceEntity> entityReferences = new ArrayList<>();
    	// Squeak-level references are keyed to the squeak ID; comment references further down are
    	// keyed to their comment ID instead.
    	for(Reference reference : getReferences()) {
    		entityReferences.add(new ReferenceEntity(UUID.fromString(reference.getID()),
    			       									squeakId,
    			       									reference.getRoute(),
    			       									reference.getState().toString(),
    			       									reference.getType()));
    	}
    	
    	// Labels
    	List<LabelEntity> entityLabels = new ArrayList<>();
    	for(MessageBase.Label label : getLabels()) {
    		entityLabels.add(new LabelEntity(0, squeakId, label.getText(), label.getColor(), label.getBackgroundColor()));
    	}
    	
    	// ACLs
    	List<AclEntity> entityAcls = new ArrayList<>();
    	// Each ACL entry becomes one entity; the principal ID key is parsed as a UUID and the bit
    	// value is stored unchanged.
    	for(Map.Entry<String, Integer> acl : getACL().entrySet()) {
    		entityAcls.add(new AclEntity(0, squeakId, squeakId, UUID.fromString(acl.getKey()), acl.getValue()));
    	}
    	
    	// Team ACLs
    	List<TeamAclEntity> entityTeamAcls = new ArrayList<>();
    	for(Map.Entry<String, Integer> teamAcl : getTeamACL().entrySet()) {
    		entityTeamAcls.add(new TeamAclEntity(0, squeakId, squeakId, UUID.fromString(teamAcl.getKey()), teamAcl.getValue()));
    	}
    	
    	// Actions
    	List<ActionEntity> entityActions = new ArrayList<>();
    	// Iterates getActions(), so it requires the actions list to have been parsed.
    	for(Action action: getActions()) {
    		entityActions.add(new ActionEntity(action.getName(), 
    										   action.getDestinationState(), 
    										   action.getDisplayOrder(), 
    										   action.getIcon(), 
    										   action.isForceComment()));
    	}
    	
    	// History
    	List<HistoryEntity> entityHistory = new ArrayList<>();
    	// Each history row records its initiator's ID, text and display timestamp against this
    	// squeak.
    	for(MessageBase.History history : getHistory()) {
    		entityHistory.add(new HistoryEntity(0,
    											squeakId, 
    											UUID.fromString(history.getInitiator().getID()), 
    											history.getHistoryText(), 
    											history.getDisplayTimestamp()));
    	}

    	// The detail entity keeps the normalised getters (title "" for null, state "" for none),
    	// the pinned flag for the current user, and the full JSON from toJSONObject() as a string.
    	SqueakEntity squeakEntity = new SqueakEntity(new SqueakDetailEntity(squeakId, 
    									 UUID.fromString(getOriginator().getID()),
    									 getBodyHTML(),
    									 getTicks(),
    									 getDisplayTimestamp(),
    									 getTitle(),
    									 getWorkflowState(),
    									 isPinned(),
    									 isEdited(),
    									 isEscalated(),
    									 getOptions().getCommentsAllowed(),
    									 toJSONObject().toString(),
    									 getType().getValue(),
    									 0),
			 new PrincipalEntity(UUID.fromString(getOriginator().getID()),
								 getOriginator().getName(),
								 getOriginator().getFriendlyName(),
								 getOriginator().getProfileImagePath(),
								 getOriginator().getType().getID()),	
			entityReferences,
			entityLabels,
			entityAcls,
			entityTeamAcls,
			entityActions,
			entityHistory);
    	
    	// Comments and their references
		List<CommentEntity> comments = new ArrayList<>();
		// Comments are converted in tick order, each with its own references and its originator as
		// a PrincipalEntity.
		for (Comment comment : getCommentsSortedByTicks()) {
			List<ReferenceEntity> commentReferences = new ArrayList<>();
			for (Reference reference : comment.getReferences()) {
				commentReferences.add(new ReferenceEntity(UUID.fromString(reference.getID()),
						UUID.fromString(comment.getID()),
						reference.getRoute(),
						reference.getState().toString(),
						reference.getType()));
			}

			// The display timestamp is passed for both timestamp arguments of the comment detail.
			CommentEntity commentEntity = new CommentEntity(new CommentDetailEntity(UUID.fromString(comment.getID()),
					squeakId,
					UUID.fromString(comment.getOriginator().getID()),
					comment.getBodyHTML(),
					comment.getDisplayTimestamp(),
					comment.getDisplayTimestamp()),
					new PrincipalEntity(UUID.fromString(comment.getOriginator().getID()),
					comment.getOriginator().getName(),
					comment.getOriginator().getFriendlyName(),
					comment.getOriginator().getProfileImagePath(),
					comment.getOriginator().getType().getID()),
					commentReferences);

			comments.add(commentEntity);
		}
		
		// Comments are attached after construction through setLegacyComments rather than passed to
		// the SqueakEntity constructor.
		squeakEntity.setLegacyComments(comments);
		
    	return squeakEntity;
    }

    /**
     * Rebuilds squeak fields from a server JSON object. JSONObject.isNull is true both for a
     * missing key and for JSON null, so either case clears the detail objects, and the ACL maps
     * fall back to empty maps.
     */
    @Override
    protected void implementationUpdateFields(JSONObject response) {
        // Transferable, collection fields
        _actions = parseActions(response.optJSONArray("actions"));

        // Transferable, singular fields
        _title = response.has("title") ? response.isNull("title") ? null : response.optString("title") : null;
        // Groups are parsed from the "groups" array through the base class helper.
        _groups = parseStringList(response.optJSONArray(JSON_GROUPS));
        _workflowState = response.has(JSON_WORKFLOW_STATE) ? response.isNull(JSON_WORKFLOW_STATE) ? null : response.optString(JSON_WORKFLOW_STATE) : null;
        // A present, non-null completedDetail is wrapped in an inner CompletedDetail bound to this
        // squeak, whose Principal uses this squeak's site.
        _completedDetail = response.isNull(JSON_COMPLETED_DETAIL) ? null : new CompletedDetail(response.optJSONObject(JSON_COMPLETED_DETAIL));
        _isEscalated = response.optBoolean("isEscalated", false);
        _snoozeDetail = response.isNull(JSON_SNOOZE_DETAIL) ? null : new SnoozeDetail(response.optJSONObject(JSON_SNOOZE_DETAIL));
        _gotItDetail = response.isNull(JSON_GOT_IT_DETAIL) ? null : new GotItDetail(response.optJSONObject(JSON_GOT_IT_DETAIL));
        // -1 is the sentinel for a missing count; see getTotalAttachments and setJSONObject.
        _totalAttachments = response.optInt(JSON_TOTAL_ATTACHMENTS, -1);
        // Missing and null "workflow" both give null, matching setMessageWorkflow's handling of
        // "(none)".
        _messageWorkflow = (!response.has("workflow") || response.isNull("workflow")) ? null : new MessageWorkflow(getSite(), response.optJSONObject("workflow"));
        _acl = !response.isNull("acl") ? parseACL(response.optJSONObject("acl")) : new HashMap<String, Integer>();
        _teamACL = !response.isNull("teamACL") ? parseACL(response.optJSONObject("teamACL")) : new HashMap<String, Integer>();
    }

    /**
     * Binds each Action to this squeak, so Action.execute can update this squeak and the
     * one-argument execute overloads work.
     */
    private List<Action> parseActions(JSONArray jsonActions) {
        if (jsonActions == null) {
            return null;
        }

        List<Action> actions = new ArrayList<>();

        for (int i = 0; i < jsonActions.length(); ++i) {
            actions.add(new Action(this, jsonActions.optJSONObject(i)));
        }

        return actions;
    }

    /**
     * Builds unbound Actions with no squeak; these must be executed through the overloads that
     * take a site and an ID.
     */
    public static List<Action> parseActionsStatic(JSONArray jsonActions) {
        if (jsonActions == null) {
            return null;
        }

        List<Action> actions = new ArrayList<>();

        for (int i = 0; i < jsonActions.length(); ++i) {
            actions.add(new Action(jsonActions.optJSONObject(i)));
        }

        return actions;
    }

    /**
     * Non-numeric values become -1. Example: {"u1": 384, "u2": "x"} gives u1 → 384 (bits 0x100 and
     * 0x80 set) and u2 → -1.
     */
    private Map<String, Integer> parseACL(JSONObject jsonACL) {
        Iterator<String> aclIterator = jsonACL.keys();
        Map<String, Integer> acl = new HashMap<>();

        while (aclIterator.hasNext()) {
            String key = aclIterator.next();
            acl.put(key, jsonACL.optInt(key, -1));
        }

        return acl;
    }

    /**
     * Writes each key and int value back into a flat JSON object, the shape parseACL reads.
     */
    private JSONObject serializeACL(Map<String, Integer> acl) throws JSONException {
        JSONObject jsonACL = new JSONObject();

        for (String key : acl.keySet()) {
            jsonACL.put(key, acl.get(key).intValue());
        }

        return jsonACL;
    }

    /**
     * Each Action writes its full field set through Action.serialize.
     */
    private JSONArray serializeActions(List<Action> actions) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Action action : actions) {
            jsonArray.put(action.serialize());
        }

        return jsonArray;
    }

    /**
     * Serialises squeak fields into the given object. Most fields are written only when isFieldSet
     * accepts them; isEscalated and workflow are always written so false or absent values still
     * reach the server.
     */
    @Override
    protected JSONObject setJSONObject(JSONObject jsonObject) throws JSONException {
        if (isFieldSet(_actions)) {
            jsonObject.put("actions", serializeActions(_actions));
        }
        if (isFieldSet(_title)) {
            jsonObject.put("title", _title);
        }
        if (isFieldSet(_groups)) {
            jsonObject.put(JSON_GROUPS, serializeStringList(_groups));
        }
        if (isFieldSet(_completedDetail)) {
            jsonObject.put(JSON_COMPLETED_DETAIL, _completedDetail.serialize());
        }
        if (isFieldSet(_snoozeDetail)) {
            jsonObject.put(JSON_SNOOZE_DETAIL, _snoozeDetail.serialize());
        }
        if (isFieldSet(_workflowState)) {
            jsonObject.put(JSON_WORKFLOW_STATE, _workflowState);
        }
        // Escalated should be acceptable as false
        jsonObject.put("isEscalated", _isEscalated);
        if (isFieldSet(_gotItDetail)) {
            jsonObject.put(JSON_GOT_IT_DETAIL, _gotItDetail.serialize());
        }
        // An escalation rule whose ID is null or the literal string "null" is written as JSON null
        // rather than as an object.
        if (isFieldSet(_escalationRule)) {
            if (_escalationRule.getId() == null || _escalationRule.getId().equals("null")) {
                jsonObject.put(JSON_ESCALATION_WORKFLOW, JSONObject.NULL);
            } else {
                jsonObject.put(JSON_ESCALATION_WORKFLOW, _escalationRule.toJSONObject());
            }
        }
        // We want to remove the workflow if it is not set
        jsonObject.put("workflow", isFieldSet(_messageWorkflow) ? _messageWorkflow.toJSONObject() : JSONObject.NULL);
        if (isFieldSet(_acl)) {
            jsonObject.put("acl", serializeACL(_acl));
        }
        if (isFieldSet(_teamACL)) {
            jsonObject.put("teamACL", serializeACL(_teamACL));
        }
        // Always writes a count: the stored one when known, otherwise the self-reported count, so
        // the JSON never carries -1.
        if (_totalAttachments > -1) {
            jsonObject.put(JSON_TOTAL_ATTACHMENTS, _totalAttachments);
        }
        else {
            jsonObject.put(JSON_TOTAL_ATTACHMENTS, selfReportTotalAttachments());
        }

        return jsonObject;
    }


    /**
     * Fetches /squeaks/{id} and replaces the fields; on failure it only drops the held callback,
     * with no notice to listeners or callers.
     */
    public void refresh() {
        // TODO: We really need proper callback cancellation...
        // TODO: The current Squeak object should fail on a refresh
        // TODO: if something else is in the process of updating it.
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback refreshCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
            }
        };
        _stupidCallbackMap.put(stupidID, refreshCallback);
        NetworkHelper.getJsonFromSite(getSite(), "/squeaks/" + getID(), refreshCallback, true);
    }

    /**
     * Claims the squeak through /squeaks/{id}/gotIt; the response updates fields, which normally
     * sets the claim detail that isClaimed reads.
     */
    public void gotIt(String notes, ActionCallback actionCallback) {
        final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        _stupidCallbackMap.put(stupidID, internalCallback);

        // The notes are sent as a JSON string body.
        byte[] postBody = new byte[0];
        try {
            // The body is a JSON string literal: notes hi become the bytes of "hi" with quotes,
            // and null notes become "null" because String.valueOf is applied first.
            postBody = JSONObject.quote(String.valueOf(notes)).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Squeak", "gotIt: UTF-8 encoding is not supported for some reason.", e);
        }
        // If encoding had failed, the empty byte array initialised above is what gets posted.
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/gotIt", postBody, internalCallback, true);
    }

    /**
     * Same flow as gotIt, posting the quoted notes to /squeaks/{id}/releaseIt.
     */
    public void releaseIt(String notes, ActionCallback actionCallback) {
        final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        _stupidCallbackMap.put(stupidID, internalCallback);

        byte[] postBody = new byte[0];
        try {
            postBody = JSONObject.quote(String.valueOf(notes)).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Squeak", "releaseIt: UTF-8 encoding is not supported for some reason.", e);
        }
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/releaseIt", postBody, internalCallback, true);
    }

    /**
     * Unlike gotIt, the body is a JSON object {"notes": ...}, and null notes are sent as "" rather
     * than "null".
     */
    public void snooze(String notes, ActionCallback actionCallback) {
        final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        _stupidCallbackMap.put(stupidID, internalCallback);

        JSONObject postJson = new JSONObject();
        try {
            // put with a non-null String key and value is the only call in the try block.
            postJson.put("notes", notes == null ? "" : notes);
        } catch (JSONException e) {
            Log.e("Squeak", "gotIt: Error composing post body.");
        }
        NetworkHelper.postJsonToSite(getSite(), "/squeaks/" + getID() + "/snooze", postJson, internalCallback, true);
    }

    /**
     * Same flow as gotIt, posting the quoted notes to /squeaks/{id}/complete.
     */
    public void complete(String notes, ActionCallback actionCallback) {
        final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        _stupidCallbackMap.put(stupidID, internalCallback);

        byte[] postBody = new byte[0];
        try {
            postBody = JSONObject.quote(String.valueOf(notes)).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Squeak", "complete: UTF-8 encoding is not supported for some reason.", e);
        }
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/complete", postBody, internalCallback, true);
    }

    /**
     * Posts an empty JSON object; the server's response replaces the fields as for the other
     * actions.
     */
    public void like(ActionCallback actionCallback) {
        final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        final UUID stupidID = UUID.randomUUID();
        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                _stupidCallbackMap.remove(stupidID);
                updateFields(response);
                notifyOnRefreshListeners();
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason fail, String error) {
                _stupidCallbackMap.remove(stupidID);
                if(weakActionCallback.get() != null) {
                    weakActionCallback.get().onError(error);
                }
            }
        };
        _stupidCallbackMap.put(stupidID, internalCallback);

        NetworkHelper.postJsonToSite(getSite(), "/squeaks/" + getID() + "/like", new JSONObject(), internalCallback, true);
    }

    /**
     * Deletion goes through the site; this squeak's fields and listeners are not touched here.
     */
    public void delete(NetworkHelper.DeleteCallback deleteCallback) {
        getSite().deleteSqueak(getID(), deleteCallback);
    }

    /**
     * The FollowMuteListener stays in _followMuteListeners until its request ends, which keeps it
     * reachable; the body is an empty byte array.
     */
    public void tuneIn(ActionCallback actionCallback) {
        FollowMuteListener listener = new FollowMuteListener(actionCallback);
        _followMuteListeners.add(listener);
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/tunein", new byte[0], listener, true);
    }

    public void tuneOut(ActionCallback actionCallback) {
        FollowMuteListener listener = new FollowMuteListener(actionCallback);
        _followMuteListeners.add(listener);
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/tuneout", new byte[0], listener, true);
    }


	/**
	 * Same pattern as tuneIn, posting to /squeaks/{id}/mute.
	 */
	public void mute(ActionCallback actionCallback) {
        FollowMuteListener listener = new FollowMuteListener(actionCallback);
        _followMuteListeners.add(listener);
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/mute", new byte[0], listener, true);
    }


    public void unmute(ActionCallback actionCallback) {
        FollowMuteListener listener = new FollowMuteListener(actionCallback);
        _followMuteListeners.add(listener);
        NetworkHelper.postDataToSite(getSite(), "/squeaks/" + getID() + "/unmute", new byte[0], listener, true);
    }

    /**
     * A tuned-out ACL entry overrides every other route. Otherwise any one of three routes is
     * enough: this squeak's ACL, following the originator, or sharing a team with the team ACL.
     */
    public boolean isTunedIn() {
        if (isTunedOut()) {
            return false;
        }
        return isTunedInSqueak() || isTunedInSource() || this.isTunedInTeam();
    }

    public boolean isTunedInSource() {
        return getSite().getCurrentUser().getPreferences().getFollows().contains(getOriginator().getID());
    }

    /**
     * True if any of the user's team IDs is a key in the team ACL; an empty team list gives false.
     */
    public boolean isTunedInTeam() {
        List<String> teamIDS = getSite().getCurrentUser().getPreferences().getTeams();
        for(String id : teamIDS){
            if(this.getTeamACL().containsKey(id)){
                return true;
            }
        }
        return false;
    }

    // ACL bit 0x100 marks the user as tuned out of this squeak.
    public boolean isTunedInSqueak() {
        String currentUserID = getSite().getCurrentUser().getID();
        // Example: an entry of 0x80 (muted) still counts as tuned in, an entry of 0x180 does not,
        // and no entry at all is false.
        return _acl.containsKey(currentUserID) && (_acl.get(currentUserID) & 0x100) != 0x100;
    }

    public boolean isTunedOut() {
        String currentUserID = getSite().getCurrentUser().getID();
        // Example: 0x180 and 0x100 are tuned out; 0x80 and 0 are not.
        return _acl.containsKey(currentUserID) && _acl.get(currentUserID) != null && (_acl.get(currentUserID) & 0x100) == 0x100;
    }


    /**
     * Either a source mute in the user's preferences or the squeak's ACL mute bit is enough.
     */
    public boolean isMuted() {
        return isSourceMuted() ||
                isSqueakMuted();
    }

    // ACL bit 0x80 marks the squeak as muted for the user.
    public boolean isSqueakMuted() {
        String currentUserID = getSite().getCurrentUser().getID();
        // Example: entries of 0x80 and 0x180 both count as muted; 0x100 does not.
        return _acl.containsKey(currentUserID) && (_acl.get(currentUserID) & 0x80) == 0x80;
    }

    /**
     * Source muting is a per-user preference keyed by the originator's ID.
     */
    public boolean isSourceMuted() {
        return getSite().getCurrentUser().getPreferences().getMuteList().contains(getOriginator().getID());
    }

    /**
     * Read-only users and the originator are excluded; this check uses isCurrentUser where the
     * methods below compare the IDs directly.
     */
    public boolean canTuneIn() { return !getSite().getCurrentUser().isReadOnly() && !getOriginator().isCurrentUser() && !isTunedIn(); }

    /**
     * Offered only to a non-read-only user who isn't the originator and is currently tuned in by
     * any route.
     */
    public boolean canTuneOut() {
        return !getSite().getCurrentUser().isReadOnly() &&
                !getOriginator().getID().equals(getSite().getCurrentUser().getID()) &&
                isTunedIn();
    }

    /**
     * Tracks following the originator alone, independent of the squeak-level tune-in state.
     */
    public boolean canTuneInSource() {
        return !getSite().getCurrentUser().isReadOnly() &&
                !getOriginator().getID().equals(getSite().getCurrentUser().getID()) &&
                !isTunedInSource();
    }

    public boolean canTuneOutSource() {
        return !getSite().getCurrentUser().isReadOnly() &&
                !getOriginator().getID().equals(getSite().getCurrentUser().getID()) &&
                isTunedInSource();
    }

    /**
     * Requires being tuned in and not muted by either route; a source mute alone is enough to hide
     * this.
     */
    public boolean canMute() { return !getSite().getCurrentUser().isReadOnly() && !getOriginator().getID().equals(getSite().getCurrentUser().getID()) && isTunedIn() && !isMuted(); }

    /**
     * Offered only when the squeak itself is muted, the user is tuned in, and the source isn't
     * muted. Example: squeak bit set but source muted gives false.
     */
    public boolean canUnmute() { return !getSite().getCurrentUser().isReadOnly() && !getOriginator().getID().equals(getSite().getCurrentUser().getID()) && isSqueakMuted() && isTunedIn() && !isSourceMuted(); }

    /**
     * Requires already following the originator and not having muted them.
     */
    public boolean canMuteSource() {
        return !getSite().getCurrentUser().isReadOnly() &&
                !getOriginator().getID().equals(getSite().getCurrentUser().getID()) &&
                isTunedInSource() && !isSourceMuted();
    }

    /**
     * Mirror of canMuteSource: follows the originator and has muted them.
     */
    public boolean canUnmuteSource() {
        return !getSite().getCurrentUser().isReadOnly() &&
                !getOriginator().getID().equals(getSite().getCurrentUser().getID()) &&
                isTunedInSource() && isSourceMuted();
    }

    /**
     * Inner class, so it needs an enclosing Squeak whose site is used to build the user Principal.
     * isClaimed counts it only when the user is non-null.
     */
    public class GotItDetail {
        private Principal _user;

        public String getDisplayTimestamp() {
            return _displayTimestamp;
        }

        public Principal getUser() {
            return _user;
        }

        public String getNotes() {
            return _notes;
        }

        public void setDisplayTimestamp(String _displayTimestamp) {
            this._displayTimestamp = _displayTimestamp;
        }

        public void setUser(Principal _user) {
            this._user = _user;
        }

        public void setNotes(String _notes) {
            this._notes = _notes;
        }

        private String _displayTimestamp;
        private String _notes;

        public static final String DISPLAY_TIMESTAMP_FIELD_NAME = "displayTimestamp";
        public static final String USER_FIELD_NAME = "user";
        public static final String NOTES_FIELD_NAME = "notes";

        /**
         * optString gives "" for missing timestamp or notes keys, so these fields are empty
         * strings rather than null.
         */
        public GotItDetail(JSONObject jsonObject) {
            _displayTimestamp = jsonObject.optString(DISPLAY_TIMESTAMP_FIELD_NAME);
            _user = (jsonObject.isNull(USER_FIELD_NAME)) ? null : new Principal(getSite(), jsonObject.optJSONObject(USER_FIELD_NAME));
            _notes = jsonObject.optString(NOTES_FIELD_NAME);
        }

        /**
         * Fields are written only when isFieldSet accepts them; a JSONException is logged and the
         * partly filled object is still returned.
         */
        private JSONObject serialize() {
            JSONObject jsonObject = new JSONObject();

            try {
                if (isFieldSet(_displayTimestamp)) {
                    jsonObject.put(DISPLAY_TIMESTAMP_FIELD_NAME, _displayTimestamp);
                }
                if (isFieldSet(_user)) {
                    jsonObject.put(USER_FIELD_NAME, _user.toJSONObject());
                }
                if (isFieldSet(_notes)) {
                    jsonObject.put(NOTES_FIELD_NAME, _notes);
                }
            } catch (JSONException e) {
                Log.e("Squeak", "An error occurred while attempting to serialize claim detail: " + e.getMessage(), e);
            }

            return jsonObject;
        }
    }

    /**
     * Same shape and parsing as GotItDetail; isSnoozed counts it only when the user is non-null.
     */
    public class SnoozeDetail {
        private Principal _user;

        public String getDisplayTimestamp() {
            return _displayTimestamp;
        }

        public Principal getUser() {
            return _user;
        }

        public String getNotes() {
            return _notes;
        }

        public void setDisplayTimestamp(String _displayTimestamp) {
            this._displayTimestamp = _displayTimestamp;
        }

        public void setUser(Principal _user) {
            this._user = _user;
        }

        public void setNotes(String _notes) {
            this._notes = _notes;
        }

        private String _displayTimestamp;
        private String _notes;

        public static final String DISPLAY_TIMESTAMP_FIELD_NAME = "displayTimestamp";
        public static final String USER_FIELD_NAME = "user";
        public static final String NOTES_FIELD_NAME = "notes";

        public SnoozeDetail(JSONObject jsonObject) {
            _displayTimestamp = jsonObject.optString(DISPLAY_TIMESTAMP_FIELD_NAME);
            _user = (jsonObject.isNull(USER_FIELD_NAME)) ? null : new Principal(getSite(), jsonObject.optJSONObject(USER_FIELD_NAME));
            _notes = jsonObject.optString(NOTES_FIELD_NAME);
        }

        private JSONObject serialize() {
            JSONObject jsonObject = new JSONObject();

            try {
                if (isFieldSet(_displayTimestamp)) {
                    jsonObject.put(DISPLAY_TIMESTAMP_FIELD_NAME, _displayTimestamp);
                }
                if (isFieldSet(_user)) {
                    jsonObject.put(USER_FIELD_NAME, _user.toJSONObject());
                }
                if (isFieldSet(_notes)) {
                    jsonObject.put(NOTES_FIELD_NAME, _notes);
                }
            } catch (JSONException e) {
                Log.e("Squeak", "An error occurred while attempting to serialize snooze detail: " + e.getMessage(), e);
            }

            return jsonObject;
        }
    }

    /**
     * Unlike the other two details, missing or null JSON values stay null here instead of becoming
     * "".
     */
    public class CompletedDetail {
        private Principal _user;

        public String getDisplayTimestamp() {
            return _displayTimestamp;
        }

        public Principal getUser() {
            return _user;
        }

        public String getNotes() {
            return _notes;
        }

        public void setDisplayTimestamp(String _displayTimestamp) {
            this._displayTimestamp = _displayTimestamp;
        }

        public void setUser(Principal _user) {
            this._user = _user;
        }

        public void setNotes(String _notes) {
            this._notes = _notes;
        }

        private String _displayTimestamp;
        private String _notes;

        public static final String DISPLAY_TIMESTAMP_FIELD_NAME = "displayTimestamp";
        public static final String TIMESTAMP_FIELD_NAME = "timestamp";
        public static final String USER_FIELD_NAME = "user";
        public static final String NOTES_FIELD_NAME = "notes";

        /**
         * isNull guards each field, so an absent timestamp or notes gives null and a missing user
         * gives null, which makes isCompleted false.
         */
        public CompletedDetail(JSONObject jsonObject) {
            _displayTimestamp = (jsonObject.isNull(DISPLAY_TIMESTAMP_FIELD_NAME)) ? null : jsonObject.optString(DISPLAY_TIMESTAMP_FIELD_NAME);
            _user = (jsonObject.isNull(USER_FIELD_NAME)) ? null : new Principal(getSite(), jsonObject.optJSONObject(USER_FIELD_NAME));
            _notes = (jsonObject.isNull(NOTES_FIELD_NAME)) ? null : jsonObject.optString(NOTES_FIELD_NAME);
        }

        private JSONObject serialize() {
            JSONObject jsonObject = new JSONObject();

            try {
                if (isFieldSet(_displayTimestamp)) {
                    jsonObject.put(DISPLAY_TIMESTAMP_FIELD_NAME, _displayTimestamp);
                }
                if (isFieldSet(_user)) {
                    jsonObject.put(USER_FIELD_NAME, _user.toJSONObject());
                }
                if (isFieldSet(_notes)) {
                    jsonObject.put(NOTES_FIELD_NAME, _notes);
                }
            } catch (JSONException e) {
                Log.e("Squeak", "An error occurred while attempting to serialize completion detail: " + e.getMessage(), e);
            }

            return jsonObject;
        }
    }

    /**
     * Static, so an Action can exist without a squeak; _squeak is set only by the package-private
     * constructor used by parseActions.
     */
    public static class Action {
        private String _defaultComment;
        private String _destinationState;
        private int _displayOrder;
        private boolean _forceComment;
        private String _icon;
        private String _initialState;
        private String _name;
        private Squeak _squeak;

        /**
         * On Android, optString on JSON null yields the text "null", so both that and a null field
         * fall back to the action name. A missing key yields "", which is returned as is.
         */
        public String getDefaultComment() {
            if (_defaultComment == null || _defaultComment.equals("null")) {
                return getName();
            }
            return _defaultComment;
        }

        public String getDestinationState() {
            return _destinationState;
        }

        public int getDisplayOrder() {
            return _displayOrder;
        }

        public boolean isForceComment() {
            return _forceComment;
        }

        public String getIcon() {
            return _icon;
        }

        public String getInitialState() {
            return _initialState;
        }

        public String getName() {
            return _name;
        }

        // TODO: Replace this with proper network cancellation calls (when we have the means to do so).
        List<NetworkHelper.SingleJsonCallback> _actionCallbacks = new ArrayList<>();

        /**
         * Bound constructor: a successful execute also updates this squeak's fields.
         */
        Action(Squeak squeak, JSONObject jsonObject) {
            _defaultComment = jsonObject.optString("defaultComment");
            _destinationState = jsonObject.optString("destinationState");
            _displayOrder = jsonObject.optInt("displayOrder");
            _forceComment = jsonObject.optBoolean("forceComment");
            _icon = jsonObject.optString("icon");
            _initialState = jsonObject.optString("initialState");
            _name = jsonObject.optString("name");
            _squeak = squeak;
        }

        /**
         * Unbound constructor: leaves _squeak null, so only the site-and-ID overloads of execute
         * may be used.
         */
        public Action(JSONObject jsonObject) {
            _defaultComment = jsonObject.optString("defaultComment");
            _destinationState = jsonObject.optString("destinationState");
            _displayOrder = jsonObject.optInt("displayOrder");
            _forceComment = jsonObject.optBoolean("forceComment");
            _icon = jsonObject.optString("icon");
            _initialState = jsonObject.optString("initialState");
            _name = jsonObject.optString("name");
        }

        /**
         * Writes all seven fields unconditionally, the same keys the constructors read.
         */
        public JSONObject serialize() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("defaultComment", _defaultComment);
                jsonObject.put("destinationState", _destinationState);
                jsonObject.put("displayOrder", _displayOrder);
                jsonObject.put("forceComment", _forceComment);
                jsonObject.put("icon", _icon);
                jsonObject.put("initialState", _initialState);
                jsonObject.put("name", _name);
            } catch (JSONException e) {
                Log.e("Squeak:Action", "serialize: A JSON serialization error occurred", e);
            }

            return jsonObject;
        }

        /**
         * Posts {"action", "id", "notes"} to /squeaks/changestate. The inner callback sits in
         * _actionCallbacks until it finishes; on success only updateFields is called on the bound
         * squeak.
         */
        public void execute(Site site, String id, ActionCallback actionCallback, String notes) {
            final WeakReference<ActionCallback> weakActionCallback = new WeakReference<>(actionCallback);

            NetworkHelper.SingleJsonCallback internalActionCallback = new NetworkHelper.SingleJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    _actionCallbacks.remove(this);
                    if(_squeak != null) {
                        _squeak.updateFields(response);
                    }
                    if (weakActionCallback.get() != null) {
                        weakActionCallback.get().onSuccess();
                    }
                }

                @Override
                public void onFail(NetworkHelper.FailReason fail, String error) {
                    _actionCallbacks.remove(this);
                    if (weakActionCallback.get() != null) {
                        weakActionCallback.get().onError(error);
                    }
                }
            };
            _actionCallbacks.add(internalActionCallback);
            
            JSONObject data = new JSONObject();
            try {
                data.put("action", _name);
                data.put("id", id);
                // Null, empty or whitespace-only notes are replaced by getDefaultComment().
                // Example: "  " sends the default comment, or the action name if none is set.
                if(notes == null || notes.trim().length() == 0){
                    data.put("notes", getDefaultComment());
                }
                else{
                    data.put("notes", notes);
                }
            } catch (JSONException e) {
                Log.e("Squeak:Action", "execute: Unable to create a basic, simple JSONObject for some reason.", e);
            }
            // site and id come from the arguments, so an unbound Action can act on any squeak.
            NetworkHelper.postJsonToSite(site, "/squeaks/changestate", data, internalActionCallback, true);
        }

        public void execute(Site site, String id, ActionCallback actionCallback) {
            execute(site, id, actionCallback, null);
        }

        /**
         * Requires a bound Action, since _squeak supplies the site and ID.
         */
        public void execute(ActionCallback actionCallback) {
            execute(_squeak.getSite(), _squeak.getID(), actionCallback, null);
        }

        public void execute(ActionCallback actionCallback, String notes) {
            execute(_squeak.getSite(), _squeak.getID(), actionCallback, notes);
        }
    }

    /**
     * Inner class tied to its squeak: on completion it removes itself from that squeak's
     * _followMuteListeners, and on success it updates the squeak and notifies its refresh
     * listeners.
     */
    public class FollowMuteListener implements NetworkHelper.SingleJsonCallback {
        private WeakReference<ActionCallback> _actionCallback;

        public FollowMuteListener(ActionCallback actionListener) {
            _actionCallback = new WeakReference<>(actionListener);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Removing itself first drops the only strong reference the squeak holds, so the
            // callback can be collected once the request ends.
            _followMuteListeners.remove(this);
            updateFields(response);
            notifyOnRefreshListeners();
            if (_actionCallback.get() != null) {
                _actionCallback.get().onSuccess();
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason fail, String error) {
            _followMuteListeners.remove(this);
            if (_actionCallback.get() != null) {
                _actionCallback.get().onError(error);
            }
        }
    }

    /**
     * Callers of the squeak's actions must keep their implementation referenced until a result
     * arrives, since every caller shown here holds it only through a WeakReference.
     */
    public interface ActionCallback {
        void onSuccess();
        void onError(String reason);
    }
}
