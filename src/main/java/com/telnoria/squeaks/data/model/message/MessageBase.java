/*
 * Holds one message parsed from a JSON object, with its labels, references, targets, tags,
 * mentions, likes, history, comments and options, and turns it back into JSON for submission. A
 * Site is stored first and then passed into each Principal, Reference, History, like and Comment
 * built while parsing, so updateFields relies on it being set beforehand. updateFields reads every
 * key, tolerating absent ones, and ends by calling the subclass hook implementationUpdateFields.
 * toJSONObject writes only fields that pass isFieldSet, can leave out the non-editable ones, and
 * ends by letting the subclass adjust the result through setJSONObject. createMessage picks the
 * concrete subclass from the numeric type field.
 */
package com.telnoria.squeaks.data.model.message;

import android.util.Log;

import com.telnoria.squeaks.data.model.InfoBase;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for concrete message kinds; a subclass must implement implementationUpdateFields to read
 * its extra keys and setJSONObject to add them on output, and these run at the end of every parse
 * and every serialization respectively.
 */
public abstract class MessageBase extends InfoBase {

	/**
	 * These keys are used both by updateFields when reading and by toJSONObject when writing, so
	 * changing one string changes the wire name in both directions at once.
	 */
	private static final String JSON_FIELD_ID = "id";
	private static final String JSON_FIELD_NAME = "name";
	private static final String JSON_FIELD_DESCRIPTION = "description";
	private static final String JSON_FIELD_USER_DEFINED_ID = "userDefinedID";
	private static final String JSON_FIELD_USER_DEFINED_INDEX = "userDefinedIndex";
	private static final String JSON_FIELD_PARENT_ID = "parentID";
	private static final String JSON_FIELD_ORIGINATOR = "originator";
	private static final String JSON_FIELD_TYPE = "type";
	private static final String JSON_FIELD_TICKS = "ticks";
	private static final String JSON_FIELD_BODY = "body";
	private static final String JSON_FIELD_ISGLOBAL = "isGlobal";
	private static final String JSON_FIELD_BODY_HTML = "bodyHtml";
	private static final String JSON_FIELD_PUSH_MESSAGE = "pushNotificationMessage";
	private static final String JSON_FIELD_LABELS = "labels";
	private static final String JSON_FIELD_DISPLAY_TIMESTAMP = "displayTimestamp";
	private static final String JSON_FIELD_REFERENCES = "references";
	private static final String JSON_FIELD_TARGETS = "targets";
	private static final String JSON_FIELD_TAGS = "tags";
	private static final String JSON_FIELD_MENTIONS = "mentions";
	private static final String JSON_FIELD_LIKES = "likes";
	private static final String JSON_FIELD_HISTORY = "history";
	private static final String JSON_FIELD_EDITED = "edited";
	private static final String JSON_FIELD_EDITED_BY = "editedBy";
	private static final String JSON_FIELD_COMMENTS = "comments";
	private static final String JSON_FIELD_OPTIONS = "options";

	private String _id;
	private String _name;
	private String _description;
	private String _userDefinedID;
	/**
	 * Boxed so that null can mean the key was absent; updateFields stores -1 when the key exists
	 * but holds no usable number.
	 */
	private Integer _userDefinedIndex;
	private String _parentID;
	private Principal _originator;
	private Type _type;
	/**
	 * Boxed for the same reason as _userDefinedIndex: null when the key is absent, -1 when present
	 * but not a number.
	 */
	private Long _ticks;
	private String _body;
	private String _bodyHTML;
	private String _pushMessage;
	/**
	 * Has no initializer, unlike the other collections, so it stays null until updateFields or a
	 * setLabels overload assigns it.
	 */
	private List<Label> _labels;
	private String _displayTimestamp;
	private List<Reference> _references = new ArrayList<>();
	private List<String> _targets = new ArrayList<>();
	private List<Tag> _tags = new ArrayList<>();
	private List<Mention> _mentions = new ArrayList<>();
	private Map<String, Principal> _likes = new HashMap<>();
	private List<History> _history = new ArrayList<>();
	/**
	 * Three states: null when the edited key is missing or JSON null, otherwise the parsed flag;
	 * isEdited folds null into false.
	 */
	private Boolean _edited = null;
	private Principal _editedBy;
	private Map<String, Comment> _comments = new HashMap<>();
	private Options _options;
	/**
	 * Only setIsGlobal assigns this; toJSONObject writes it under the isGlobal key.
	 */
	private boolean _isGlobal;

	/**
	 * Shared with every Principal, Reference, History and Comment this message creates, and read
	 * by isLikedByCurrentUser.
	 */
	private Site _site;

	public MessageBase() {}
	
	/**
	 * The site must be stored before updateFields runs, because parsing hands _site to each nested
	 * object it builds; swapping these two lines would give those objects a null site.
	 * updateFields also calls the subclass hook from here, which runs before the subclass's own
	 * field initializers.
	 */
	public MessageBase(Site site, JSONObject json) {
		_site = site;
		updateFields(json);
	}
	
	public Site getSite() {
		return _site;
	}
	
	public String getID() {
		return _id;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getUserDefinedID() {
		return _userDefinedID;
	}
	
	/**
	 * Unboxes the stored Integer, so this throws NullPointerException when the JSON had no
	 * userDefinedIndex key and setUserDefinedIndex was never called.
	 */
	public int getUserDefinedIndex() {
		return _userDefinedIndex;
	}
	
	public String getParentID() {
		return _parentID;
	}
	
	public Principal getOriginator() {
		return _originator;
	}
	
	public Type getType() {
		return _type;
	}
	
	/**
	 * Unboxes the stored Long, so it throws NullPointerException when no ticks key was parsed and
	 * setTicks was never called.
	 */
	public long getTicks() {
		return _ticks;
	}

	public String getBody() {
		return _body;
	}
	
	protected String getRawBodyHTML() {
		return _bodyHTML;
	}

	public String getBodyHTML() {
		// Maps the literal text "null" to an empty string; org.json's optString yields that text
		// when the bodyHtml key holds a JSON null. Throws NullPointerException if the field was
		// never assigned.
		return (_bodyHTML.equals("null") ? "" : _bodyHTML);
	}

	public String getPushMessage() {
		return _pushMessage;
	}
	
	public List<Label> getLabels() {
		// Returns the stored list itself rather than a copy, so changes made by the caller affect
		// this message and its serialized output.
		return _labels;
	}
	
	public String getDisplayTimestamp() {
		return _displayTimestamp;
	}
	
	public List<Reference> getReferences() {
		// A shallow copy: adding or removing items does not change this message, but the Reference
		// objects themselves are shared.
		return new ArrayList<Reference>(_references);
	}
	
	/**
	 * Retrieves all references (including comment attachments,
	 * recursively going down).
	 * 
	 * @return List of all references
	 */
	public List<Reference> getReferencesRecursive() {
		
		// Collects this message's own references first, then each comment's recursive list, so
		// nesting of any depth is flattened; the order between comments follows HashMap iteration
		// and is not fixed.
		List<Reference> references = new ArrayList<>();
		
		references.addAll(getReferences());
		for (Comment comment : getComments().values()) {
			references.addAll(comment.getReferencesRecursive());
		}

		return references;
	}
	
	public List<String> getTargets() {
		return new ArrayList<String>(_targets);
	}
	
	public List<Tag> getTags() {
		return new ArrayList<Tag>(_tags);
	}

	public List<Mention> getMentions() {
		return new ArrayList<Mention>(_mentions);
	}
	
	public Map<String, Principal> getLikes() {
		return new HashMap<String, Principal>(_likes);
	}
	
	public List<History> getHistory() {
		return new ArrayList<History>(_history);
	}
	
	public boolean isEdited() {
		return _edited != null && _edited;
	}
	
	public Principal getEditedBy() {
		return _editedBy;
	}
	
	public Map<String, Comment> getComments() {
		return new HashMap<String, Comment>(_comments);
	}
	
	public List<Comment> getCommentsSortedByTicks() {
		
		// Works on a copy of the comment values, so sorting never reorders anything stored in this
		// message.
		List<Comment> comments = new ArrayList<>(getComments().values());
		
		// Sort the items by ticks, newest first
		Collections.sort(comments, new Comparator<Comment>() {
			public int compare(Comment c1, Comment c2) {
				// A larger tick count sorts first: for comments with ticks 300, 100 and 200 the
				// result is 300, 200, 100.
				long delta = c1.getTicks() - c2.getTicks();
				if (delta > 0) {
					return -1;
				} else if (delta == 0) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		return comments;
	}
	
	public boolean isLikedByCurrentUser() {
		// Compares each liker's ID with the site's current user; with no likes it returns false
		// without touching _site, otherwise _site and its current user must be non-null.
		for (Principal likeUser : _likes.values()) {
			if (likeUser.getID().equals(_site.getCurrentUser().getID())) {
				return true;
			}
		}
		return false;
	}
	
	public Options getOptions() {
		return _options;
	}
	
	public void setSite(Site site) {
		_site = site;
	}
	
	public void setID(String id) {
		_id = id;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public void setUserDefinedID(String userDefinedID) {
		_userDefinedID = userDefinedID;
	}
	
	public void setUserDefinedIndex(int userDefinedIndex) {
		_userDefinedIndex = userDefinedIndex;
	}
	
	public void setParentID(String parentID) {
		_parentID = parentID;
	}
	
	public void setOriginator(Principal originator) {
		_originator = originator;
	}
	
	public void setType(Type type) {
		_type = type;
	}
	
	public void setTicks(long ticks) {
		_ticks = ticks;
	}

	public void setBody(String body) {
		_body = body;
	}
	
	public void setIsGlobal(boolean isGlobal) {
		_isGlobal = isGlobal;
	}
	
	public void setBodyHTML(String bodyHTML) {
		_bodyHTML = bodyHTML;
	}
	
	public void setPushMessage(String pushMessage) {
		_pushMessage = pushMessage;
	}
	
	public void setLabels(List<Label> labels) {
		// Copies the given list, so later changes by the caller do not leak in; a null argument
		// throws NullPointerException.
		_labels = new ArrayList<Label>(labels);
	}
	
	public void setDisplayTimestamp(String displayTimestamp) {
		_displayTimestamp = displayTimestamp;
	}
	
	public void setReferences(List<Reference> references) {
		_references = new ArrayList<Reference>(references);
	}
	
	public void setTargets(List<String> targets) {
		_targets = new ArrayList<String>(targets);
	}
	
	public void setTags(List<Tag> tags) {
		_tags = new ArrayList<Tag>(tags);
	}
	
	public void setMentions(List<Mention> mentions) {
		_mentions = new ArrayList<>(mentions);
	}
	
	public void setLikes(Map<String, Principal> likes) {
		_likes = new HashMap<String, Principal>(likes);
	}
	
	public void setHistory(List<History> history) {
		_history = new ArrayList<>(history);
	}
	
	public void setEdited(boolean edited) {
		_edited = edited;
	}
	
	public void setEditedBy(Principal editedBy) {
		_editedBy = editedBy;
	}
	
	public void setComments(Map<String, Comment> comments) {
		_comments = new HashMap<String, Comment>(comments);
	}
	
	public void setOptions(JSONObject optionsJSON) {
		// Replaces any previous options with a fresh object; the JSON must be non-null because the
		// Options constructor reads from it directly.
		_options = new Options(optionsJSON);
	}
	
	public void setLabels(JSONArray labelsArray) {
		// Parses raw JSON labels; a null array yields an empty list rather than null.
		_labels = parseLabels(labelsArray);
	}
	
	@SuppressWarnings("ConstantConditions")
	public void updateFields(JSONObject json) {
		
		// optString returns an empty string when a key is missing, so id, userDefinedID, parentID,
		// body, bodyHtml, pushNotificationMessage and displayTimestamp end up "" rather than null.
		_id = json.optString(JSON_FIELD_ID);
		
		// isNull is true both for a missing key and for JSON null, so name and description become
		// null in either case instead of "".
		_name = json.isNull(JSON_FIELD_NAME) ? null : json.optString(JSON_FIELD_NAME);
		_description = json.isNull(JSON_FIELD_DESCRIPTION) ? null : json.optString(JSON_FIELD_DESCRIPTION);
		
		_userDefinedID = json.optString(JSON_FIELD_USER_DEFINED_ID);
		// has is true even when the value is JSON null, in which case optInt falls back to -1;
		// only a missing key leaves the field null.
		_userDefinedIndex = json.has(JSON_FIELD_USER_DEFINED_INDEX) ?
				json.optInt(JSON_FIELD_USER_DEFINED_INDEX, -1) : null;
		
		_parentID = json.optString(JSON_FIELD_PARENT_ID);
		
		// A Principal is always created here, even when originator is absent, in which case it
		// receives null instead of a JSON object.
		_originator = new Principal(_site, json.optJSONObject(JSON_FIELD_ORIGINATOR));
		
		// A missing type reads as 0 and any number without a matching constant also maps to
		// UNSPECIFIED, so _type is never null after parsing.
		_type = Type.fromInt(json.optInt(JSON_FIELD_TYPE, 0));
		
		_ticks = json.has(JSON_FIELD_TICKS) ? json.optLong(JSON_FIELD_TICKS, -1) : null;
		
		_body = json.optString(JSON_FIELD_BODY);
		_bodyHTML = json.optString(JSON_FIELD_BODY_HTML);
		_pushMessage = json.optString(JSON_FIELD_PUSH_MESSAGE);
		
		// Each collection is replaced outright, not merged, so a later call with fewer keys drops
		// earlier values; absent arrays or objects become empty collections.
		_labels = parseLabels(json.optJSONArray(JSON_FIELD_LABELS));
		
		_displayTimestamp = json.optString(JSON_FIELD_DISPLAY_TIMESTAMP);
		
		_references = parseReferences(json.optJSONArray(JSON_FIELD_REFERENCES));
		
		_targets = parseStringList(json.optJSONArray(JSON_FIELD_TARGETS));
		
		_tags = parseTags(json.optJSONArray(JSON_FIELD_TAGS));
		
		_mentions = parseMentions(json.optJSONArray(JSON_FIELD_MENTIONS));
		
		_likes = parseLikes(_site, json.optJSONObject(JSON_FIELD_LIKES));
		
		_history = parseHistories(_site, json.optJSONArray(JSON_FIELD_HISTORY));
		
		// A present non-boolean value falls back to false, while a missing or null key keeps the
		// field null so toJSONObject can tell it was never sent.
		_edited = json.isNull(JSON_FIELD_EDITED) ? null : json.optBoolean(JSON_FIELD_EDITED, false);
		_editedBy = json.has(JSON_FIELD_EDITED_BY) ?
				new Principal(_site, json.optJSONObject(JSON_FIELD_EDITED_BY)) : null;
		
		_comments = parseComments(_site, json.optJSONObject(JSON_FIELD_COMMENTS));

		// When present and not null, options must be a JSON object, since Options reads from
		// whatever optJSONObject returns.
		_options = !json.isNull(JSON_FIELD_OPTIONS) ?
					new Options(json.optJSONObject(JSON_FIELD_OPTIONS)) : null;

		// Let subclasses have the opportunity to parse anything extra
		implementationUpdateFields(json);
		
	}

	/**
	 * Each element is read with optJSONObject and handed to the Label constructor, which reads
	 * from it directly, so elements are expected to be JSON objects.
	 */
	private List<Label> parseLabels(JSONArray labelsArray) {

		List<Label> labels = new ArrayList<>();
		
		if (labelsArray == null) {
			return labels;
		}

		for (int i = 0; i < labelsArray.length(); i++) {
			labels.add(new Label(labelsArray.optJSONObject(i)));
		}
		
		return labels;
		
	}
	
	/**
	 * Public so callers can turn a raw references array into Reference objects tied to this
	 * message's site; null yields an empty list.
	 */
	public List<Reference> parseReferences(JSONArray referencesArray) {

		List<Reference> references = new ArrayList<>();
		
		if (referencesArray == null) {
			return references;
		}

		for (int i = 0; i < referencesArray.length(); i++) {
			references.add(new Reference(_site, referencesArray.optJSONObject(i)));
		}
		
		return references;
		
	}
	
	private List<Tag> parseTags(JSONArray tagsArray) {

		List<Tag> tags = new ArrayList<>();
		
		if (tagsArray == null) {
			return tags;
		}

		for (int i = 0; i < tagsArray.length(); i++) {
			tags.add(new Tag(tagsArray.optJSONObject(i)));
		}
		
		return tags;
		
	}
	
	private List<Mention> parseMentions(JSONArray mentionsArray) {

		List<Mention> mentions = new ArrayList<>();
		
		if (mentionsArray == null) {
			return mentions;
		}

		for (int i = 0; i < mentionsArray.length(); i++) {
			mentions.add(new Mention(mentionsArray.optJSONObject(i)));
		}
		
		return mentions;
		
	}
	
	/**
	 * Takes the site explicitly so each History entry builds its initiator Principal against it.
	 */
	private List<History> parseHistories(Site site, JSONArray historiesArray) {

		List<History> histories = new ArrayList<>();
		
		if (historiesArray == null) {
			return histories;
		}

		for (int i = 0; i < historiesArray.length(); i++) {
			histories.add(new History(site, historiesArray.optJSONObject(i)));
		}
		
		return histories;
		
	}

	/**
	 * Keys of the likes object become the map keys unchanged, and each value is parsed as a
	 * Principal; a null object yields an empty map.
	 */
	protected Map<String, Principal> parseLikes(Site site, JSONObject likesJSON) {
		
		Map<String, Principal> likes = new HashMap<>();
		
		if (likesJSON == null) {
			return likes;
		}
		
		// org.json's keys() returns a raw Iterator, hence the unchecked conversion to String keys.
		@SuppressWarnings("unchecked")
		Iterator<String> itr = likesJSON.keys();
		
		while (itr.hasNext()) {
			
			String key = itr.next();
			Principal like = new Principal(site, likesJSON.optJSONObject(key));
			likes.put(key, like);
			
		}
		
		return likes;
		
	}

	/**
	 * Mirrors parseLikes: JSON keys become map keys and each value is parsed into a Comment
	 * against the given site.
	 */
	protected Map<String, Comment> parseComments(Site site, JSONObject commentsJSON) {
		
		Map<String, Comment> comments = new HashMap<>();
		
		if (commentsJSON == null) {
			return comments;
		}
		
		@SuppressWarnings("unchecked")
		Iterator<String> itr = commentsJSON.keys();
		
		while (itr.hasNext()) {
			
			String key = itr.next();
			Comment comment = new Comment(site, commentsJSON.optJSONObject(key));
			comments.put(key, comment);
			
		}
		
		return comments;
		
	}

	/**
	 * Static and public so other code can serialize a label list; the list must be non-null, and
	 * each label writes only its fields that pass isFieldSet.
	 */
	public static JSONArray serializeLabels(List<Label> labels) {
		JSONArray output = new JSONArray();
		for (Label label : labels) {
			output.put(label.serialize());
		}
		return output;
	}
	
	private JSONArray serializeReferences(List<Reference> references) {
		JSONArray output = new JSONArray();
		for (Reference reference : references) {
			output.put(reference.toJSONObject());
		}
		return output;
	}
	
	private JSONArray serializeTags(List<Tag> tags) {
		JSONArray output = new JSONArray();
		for (Tag tag : tags) {
			output.put(tag.serialize());
		}
		return output;
	}
	
	private JSONArray serializeMentions(List<Mention> mentions) {
		JSONArray output = new JSONArray();
		for (Mention mention : mentions) {
			output.put(mention.serialize());
		}
		return output;
	}
	
	private JSONArray serializeHistory(List<History> history) {
		JSONArray output = new JSONArray();
		for (History historyItem : history) {
			output.put(historyItem.serialize());
		}
		return output;
	}
	
	private JSONObject serializeComments(Map<String, Comment> comments) {
		
		JSONObject output = new JSONObject();
		
		try {
            // If a put fails, the error is logged and the object filled so far is returned, so
            // output can hold fewer comments than the map.
            for (Map.Entry<String, Comment> comment : comments.entrySet()) {
	        	output.put(comment.getKey(), comment.getValue().toJSONObject());
	        }
		} catch (JSONException e) {
			Log.e("MessageBase", "An error occurred while attempting to serialize comments: " + e.getMessage(), e);
		}
        
		return output;
	}
	
	private JSONObject serializeLikes(Map<String, Principal> likes) {
		
		JSONObject output = new JSONObject();
		
		try {
            for (Map.Entry<String, Principal> like : likes.entrySet()) {
	        	output.put(like.getKey(), like.getValue().toJSONObject());
	        }
		} catch (JSONException e) {
			Log.e("MessageBase", "An error occurred while attempting to serialize likes: " + e.getMessage(), e);
		}
        
		return output;
	}
	
	/**
	 * Constructs a JSON object used for submission to the server
	 * having all non empty fields. If editing, use
	 * toJSONObject(false) instead.
	 */
	@Override
	public JSONObject toJSONObject() {
		// Passing true includes every field, including those the server does not accept on edit.
		return toJSONObject(true);
	}
	
	/**
	 * Constructs a JSON object used for submission to the server
	 * having all non empty fields.
	 * 
	 * @param submitEditSensitiveFields Whether to include fields or sub-fields that
	 *                                  are not editable, such as likes and history.
	 * @return Serialized JSON
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public JSONObject toJSONObject(boolean submitEditSensitiveFields) {
	
		// Each field is written only when it passes isFieldSet, so a message built from sparse
		// JSON serializes back to sparse JSON.
		JSONObject output = new JSONObject();
		
		try {
			if (isFieldSet(_id)) {
				output.put(JSON_FIELD_ID, _id);
			}
			
			if (isFieldSet(_name)) {
				output.put(JSON_FIELD_NAME, _name);
			}

			if (isFieldSet(_description)) {
				output.put(JSON_FIELD_DESCRIPTION, _description);
			}
			
			if (isFieldSet(_userDefinedID)) {
				output.put(JSON_FIELD_USER_DEFINED_ID, _userDefinedID);
			}
			
			if (isFieldSet(_userDefinedIndex)) {
				output.put(JSON_FIELD_USER_DEFINED_INDEX, _userDefinedIndex.intValue());
			}
			
			if (isFieldSet(_parentID)) {
				output.put(JSON_FIELD_PARENT_ID, _parentID);
			}
			
			// Twelve fields, from originator through comments, are gated on
			// submitEditSensitiveFields; with false only id, name, description, userDefinedID,
			// userDefinedIndex, parentID, type, body, isGlobal, pushNotificationMessage, labels,
			// references and options can appear.
			if (isFieldSet(_originator) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_ORIGINATOR, _originator.toJSONObject());
			}
			
			// UNSPECIFIED is never written, so a message whose type was unknown or 0 leaves the
			// type key out entirely.
			if (_type != Type.UNSPECIFIED && _type != null) {
				output.put(JSON_FIELD_TYPE, _type.getValue());
			}
			
			if (isFieldSet(_ticks) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_TICKS, _ticks.longValue());
			}
			
			if (isFieldSet(_body)) {
				output.put(JSON_FIELD_BODY, _body);
			}
			
			// The primitive boolean is boxed before reaching isFieldSet.
			if (isFieldSet(_isGlobal)) {
				output.put(JSON_FIELD_ISGLOBAL, _isGlobal);
			}

			if (isFieldSet(_bodyHTML) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_BODY_HTML, _bodyHTML);
			}
			
			if (isFieldSet(_pushMessage)) {
				output.put(JSON_FIELD_PUSH_MESSAGE, _pushMessage);
			}
			
			if (isFieldSet(_labels)) {
				output.put(JSON_FIELD_LABELS, serializeLabels(_labels));
			}
			
			if (isFieldSet(_displayTimestamp) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_DISPLAY_TIMESTAMP, _displayTimestamp);
			}
			
			if (isFieldSet(_references)) {
				output.put(JSON_FIELD_REFERENCES, serializeReferences(_references));
			}
			
			if (isFieldSet(_targets) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_TARGETS, serializeStringList(_targets));
			}

			if (isFieldSet(_tags) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_TAGS, serializeTags(_tags));
			}
			
			if (isFieldSet(_mentions) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_MENTIONS, serializeMentions(_mentions));
			}
			
			if (isFieldSet(_likes) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_LIKES, serializeLikes(_likes));
			}
			
			if (isFieldSet(_history) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_HISTORY, serializeHistory(_history));
			}
			
			if (isFieldSet(_edited) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_EDITED, _edited.booleanValue());
			}
			
			if (isFieldSet(_editedBy) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_EDITED_BY, _editedBy.toJSONObject());
			}
			
			if (isFieldSet(_comments) && submitEditSensitiveFields) {
				output.put(JSON_FIELD_COMMENTS, serializeComments(_comments));
			}

			if (isFieldSet(_options)) {
				output.put(JSON_FIELD_OPTIONS, _options.serialize());
			}

			// The subclass gets the filled object and may add to or replace it; whatever it
			// returns becomes the result.
			output = setJSONObject(output);
			
		} catch (JSONException e) {
			// Any JSONException, including one thrown by setJSONObject, is only logged; the caller
			// then receives whatever was put before the failure.
			Log.e("MessageBase", "Error serializing message: " + e.getMessage(), e);
		}
		
		return output;
	}
	
	/***************************************************************
	 * Inner Classes
	 ***************************************************************/
	public enum Type {
		/**
		 * Each constant pairs the integer used in the type JSON field with the display text
		 * returned by toString; fromInt and fromString match on these.
		 */
		UNSPECIFIED(0, "Unknown"),
		SQUEAK(1, "Squeak"),
		SQUEAK_REPLY(2, "SqueakReply"),
		ALERT(3, "Alert"),
		ANNOUNCEMENT(4, "Announcement"),
		PRAISE(5, "Praise"),
		COMMENT(6, "Comment"),
		POLL(7, "Poll"),
		METRIC(8, "Metric"),
		CUSTOM(9, "Custom"),
		Template(10, "Template");
		
		private final int _value;
		private final String _string;

		Type(int value, String string) {
			_value = value;
			_string = string;
		}
		
	    @Override
	    public String toString() {
	        return _string;
	    }
	    
	    public int getValue() {
	    	return _value;
	    }
	    
		/**
		 * Matches case-insensitively against the display text, for example "squeakreply" gives
		 * SQUEAK_REPLY; unmatched text gives UNSPECIFIED, and null text throws
		 * NullPointerException.
		 */
		public static Type fromString(String text) {
		    for (Type step : Type.values()) {
		        if (step.toString().toLowerCase().equals(text.toLowerCase())) {
		            return step;
		        }
		    }
		    return Type.UNSPECIFIED;
		}
		
		/**
		 * A linear scan over all constants; an unknown number such as 42 falls back to UNSPECIFIED
		 * rather than failing.
		 */
		public static Type fromInt(int value) {
		    for (Type step : Type.values()) {
		        if (step.getValue() == value) {
		            return step;
		        }
		    }
		    return Type.UNSPECIFIED;
		}
		
		
	}
	
	public enum Priority {
		/**
		 * The integer is what Options reads and writes under priority; a missing priority reads as
		 * 0 and so becomes NORMAL.
		 */
		NORMAL("Normal", 0),
		LOW("Low", 1),
		MEDIUM("Medium", 2),
		HIGH("High", 3);
		
		private String _stringValue;
		private int _intValue;

		Priority(String stringValue, int intValue) {
			_stringValue = stringValue;
			_intValue = intValue;
		}
		
	    @Override
	    public String toString() {
	        return _stringValue;
	    }
	    
	    public int getIntValue() {
	    	return _intValue;
	    }
	    
		/**
		 * Trims and lowercases both sides, so " High " matches HIGH; anything unmatched falls back
		 * to NORMAL.
		 */
		public static Priority fromString(String text) {
		    for (Priority step : Priority.values()) {
		        if (step.toString().trim().toLowerCase().equals(text.trim().toLowerCase())) {
		            return step;
		        }
		    }
		    return Priority.NORMAL;
		}
		
		/**
		 * Any number without a matching constant, such as 7, falls back to NORMAL, so this never
		 * returns null.
		 */
		public static Priority fromInt(int value) {
		    for (Priority step : Priority.values()) {
		        if (step.getIntValue() == value) {
		            return step;
		        }
		    }
		    return Priority.NORMAL;
		}
		
		
	}
	
	/**
	 * A non-static inner class, so each Options belongs to a MessageBase instance; it keeps absent
	 * flags as null so serialize can skip them.
	 */
	public class Options {
		
		private static final String JSON_PRIORITY = "priority";
		private static final String JSON_COMMENTS_ALLOWED = "commentsAllowed";
		private static final String JSON_ALLOW_USERS_TO_CLAIM = "allowUsersToClaim";
		private static final String JSON_ENABLE_EMAILS = "enableEmails";
		private static final String JSON_ENABLE_PUSH_NOTIFICATIONS = "enablePushNotifications";
		private static final String JSON_SHOW_EDITED_BY = "showEditedBy";
		private static final String JSON_SHOW_FOOTER_STATISTICS = "showFooterStatistics";

		private Priority _priority;
		/**
		 * Each flag is tri-state: null means the key was missing or JSON null, which the getters
		 * report as false.
		 */
		private Boolean _commentsAllowed;
		private Boolean _allowUsersToClaim;
		private Boolean _enableEmails;
		private Boolean _enablePushNotifications;
		private Boolean _showEditedBy;
		private Boolean _showFooterStatistics;
		
		public Priority getPriority() {
			return _priority;
		}
		
		public boolean getCommentsAllowed() {
			// Folds the unset state into false, so callers cannot tell unset from an explicit
			// false through this getter.
			return _commentsAllowed != null ? _commentsAllowed : false;
		}
		
		public boolean allowsUsersToClaim() {
			return _allowUsersToClaim != null ? _allowUsersToClaim : false;
		}
		
		public boolean getEnableEmails() {
			return _enableEmails != null ? _enableEmails : false;
		}
		
		public boolean getEnablePushNotifications() {
			return _enablePushNotifications != null ? _enablePushNotifications : false;
		}
		
		public boolean getShowEditedBy() {
			return _showEditedBy != null ? _showEditedBy : false;
		}
		
		public boolean getShowFooterStatistics() {
			return _showFooterStatistics != null ? _showFooterStatistics : false;
		}

		public void setPriority(Priority priority) {
			_priority = priority;
		}
		
		public void setCommentsAllowed(Boolean commentsAllowed) {
			_commentsAllowed = commentsAllowed;
		}
		
		public void setAllowUsersToClaim(Boolean allowUsersToClaim) {
			_allowUsersToClaim = allowUsersToClaim;
		}
		
		public void setEnableEmails(Boolean enableEmails) {
			_enableEmails = enableEmails;
		}
		
		public void setEnablePushNotifications(Boolean enablePushNotifications) {
			_enablePushNotifications = enablePushNotifications;
		}
		
		public void setShowEditedBy(Boolean showEditedBy) {
			_showEditedBy = showEditedBy;
		}
		
		public void setShowFooterStatistics(Boolean showFooterStatistics) {
			_showFooterStatistics = showFooterStatistics;
		}
		
		@SuppressWarnings("ConstantConditions")
		public Options(JSONObject jsonObject) {
			
			// Always yields a priority: a missing key reads as 0, which maps to NORMAL.
			_priority = Priority.fromInt(jsonObject.optInt(JSON_PRIORITY));
			// A present but non-boolean value falls back to false; only a missing or null key
			// leaves the flag null.
			_commentsAllowed = jsonObject.isNull(JSON_COMMENTS_ALLOWED) ?
					null : jsonObject.optBoolean(JSON_COMMENTS_ALLOWED, false);
			_allowUsersToClaim = jsonObject.isNull(JSON_ALLOW_USERS_TO_CLAIM) ?
					null : jsonObject.optBoolean(JSON_ALLOW_USERS_TO_CLAIM, false);
			_enableEmails = jsonObject.isNull(JSON_ENABLE_EMAILS) ?
					null : jsonObject.optBoolean(JSON_ENABLE_EMAILS, false);
			_enablePushNotifications = jsonObject.isNull(JSON_ENABLE_PUSH_NOTIFICATIONS) ?
					null : jsonObject.optBoolean(JSON_ENABLE_PUSH_NOTIFICATIONS, false);
			_showEditedBy = jsonObject.isNull(JSON_SHOW_EDITED_BY) ?
					null : jsonObject.optBoolean(JSON_SHOW_EDITED_BY, false);
			_showFooterStatistics = jsonObject.isNull(JSON_SHOW_FOOTER_STATISTICS) ?
					null : jsonObject.optBoolean(JSON_SHOW_FOOTER_STATISTICS, false);
				
		}
		
		public JSONObject serialize() {
			
			JSONObject jsonObject = new JSONObject();
			try {

				// Only fields that pass isFieldSet are written, so flags that were missing on
				// input stay missing on output.
				if (isFieldSet(_priority)) {
					jsonObject.put(JSON_PRIORITY, _priority.getIntValue());
				}
				
				if (isFieldSet(_commentsAllowed)) {
					jsonObject.put(JSON_COMMENTS_ALLOWED, _commentsAllowed.booleanValue());
				}
				
				if (isFieldSet(_allowUsersToClaim)) {
					jsonObject.put(JSON_ALLOW_USERS_TO_CLAIM, _allowUsersToClaim.booleanValue());
				}

				if (isFieldSet(_enableEmails)) {
					jsonObject.put(JSON_ENABLE_EMAILS, _enableEmails.booleanValue());
				}
				
				if (isFieldSet(_enablePushNotifications)) {
					jsonObject.put(JSON_ENABLE_PUSH_NOTIFICATIONS, _enablePushNotifications.booleanValue());
				}

				if (isFieldSet(_showEditedBy)) {
					jsonObject.put(JSON_SHOW_EDITED_BY, _showEditedBy.booleanValue());
				}
				
				if (isFieldSet(_showFooterStatistics)) {
					jsonObject.put(JSON_SHOW_FOOTER_STATISTICS, _showFooterStatistics.booleanValue());
				}

			} catch (JSONException e) {
				Log.e("MessageBase", "An error occurred while attempting to serialize options: " + e.getMessage(), e);
			}
			
			return jsonObject;
		}
	}
	
	public class Mention {
		
		private static final String JSON_FIELD_ID = "id";
		private static final String JSON_FIELD_NAME = "name";
		
		private String _id;
		private String _name;
		
		public String getID() { return _id; };
		public String getName() { return _name; };

		/**
		 * Private, so mentions are created only by parseMentions; missing id or name become empty
		 * strings, never null.
		 */
		private Mention(JSONObject jsonObject) {
			_id = jsonObject.optString(JSON_FIELD_ID, "");
			_name = jsonObject.optString(JSON_FIELD_NAME, "");
		}
		
		/**
		 * Each field is written only when it passes isFieldSet; parseMentions always fills both
		 * with strings.
		 */
		private JSONObject serialize() {
			
			JSONObject jsonObject = new JSONObject();
			try {

	            if (isFieldSet(_id)) {
	                jsonObject.put(JSON_FIELD_ID, _id);
	            }
	            
	            if (isFieldSet(_name)) {
	            	jsonObject.put(JSON_FIELD_NAME, _name);
	            }
				
			} catch (JSONException e) {
				Log.e("MessageBase", "An error occurred while attempting to serialize mention: " + e.getMessage(), e);
			}
			
			return jsonObject;
		}
		
	}

	public class Tag {
		
		private static final String JSON_FIELD_NAME = "name";
		private static final String JSON_FIELD_VALUE = "value";
		
		private String _name;
		private String _value;
		
		public String getName() { return _name; };
		public String getValue() { return _value; };

		/**
		 * Missing name or value become empty strings; like the other inner constructors it expects
		 * a non-null object.
		 */
		private Tag(JSONObject jsonObject) {
			_name = jsonObject.optString(JSON_FIELD_NAME, "");
			_value = jsonObject.optString(JSON_FIELD_VALUE, "");
		}
		
		private JSONObject serialize() {
			
			JSONObject jsonObject = new JSONObject();
			try {

	            if (isFieldSet(_name)) {
	                jsonObject.put(JSON_FIELD_NAME, _name);
	            }
	            
	            if (isFieldSet(_value)) {
	            	jsonObject.put(JSON_FIELD_VALUE, _value);
	            }
				
			} catch (JSONException e) {
				Log.e("MessageBase", "An error occurred while attempting to serialize tags: " + e.getMessage(), e);
			}
			
			return jsonObject;
		}
		
	}

	public class History {
				
		private static final String JSON_FIELD_INITIATOR = "initiator";
		private static final String JSON_FIELD_CHANGE = "change";
		private static final String JSON_FIELD_TICKS = "ticks";
		private static final String JSON_FIELD_DISPLAY_TIMESTAMP = "displayTimestamp";

		private Principal _initiator;
		private String _change;
		/**
		 * -1 marks "no ticks"; the constructor also falls back to -1 when the key is missing.
		 */
		private long _ticks = -1;
		private String _displayTimestamp;

		private History(Site site, JSONObject jsonObject) {
			
			// The initiator stays null when the key is missing or JSON null, otherwise it is
			// parsed as a Principal against the given site.
			_initiator = jsonObject.isNull(JSON_FIELD_INITIATOR) ? null :
					new Principal(site, jsonObject.optJSONObject(JSON_FIELD_INITIATOR));
			_change = jsonObject.optString(JSON_FIELD_CHANGE);
			_ticks = jsonObject.optLong(JSON_FIELD_TICKS, -1);
			_displayTimestamp = jsonObject.optString(JSON_FIELD_DISPLAY_TIMESTAMP);
			
		}

		public Principal getInitiator() {
			return _initiator;
		}

		public String getChange() {
			return _change;
		}

		public long getTicks() {
			return _ticks;
		}

		public String getDisplayTimestamp() {
			return _displayTimestamp;
		}

		public String getHistoryText() {
			// Joins the initiator's name and the change text, for example an initiator named A and
			// change "edited body" give "A - edited body"; a null initiator throws
			// NullPointerException.
			return getInitiator().getName()
					+ " - "
					+ getChange();
		}

		private JSONObject serialize() {
			
			JSONObject jsonObject = new JSONObject();
			try {

	            if (isFieldSet(_initiator)) {
	                jsonObject.put(JSON_FIELD_INITIATOR, _initiator.toJSONObject());
	            }

	            if (isFieldSet(_change)) {
	                jsonObject.put(JSON_FIELD_CHANGE, _change);
	            }
	            
	            // Ticks are written only when not negative, so the -1 default round-trips as an
	            // absent key.
	            if (_ticks > -1) {
	            	jsonObject.put(JSON_FIELD_TICKS, _ticks);
	            }

	            if (isFieldSet(_displayTimestamp)) {
	                jsonObject.put(JSON_FIELD_DISPLAY_TIMESTAMP, _displayTimestamp);
	            }
				
			} catch (JSONException e) {
				Log.e("MessageBase", "An error occurred while attempting to serialize history item: " + e.getMessage(), e);
			}
			
			return jsonObject;
		}
		
	}
	
	public class Label {
		
		private static final String JSON_FIELD_BACKGROUND_COLOR = "backgroundColor";
		private static final String JSON_FIELD_TEXT = "text";
        private static final String JSON_FIELD_COLOR = "color";

        private String _text;
        private String _color;
		private String _backgroundColor;
		
		public String getText() {
			return _text;
		}
		public String getColor() {
			return _color;
		}
		public String getBackgroundColor() {
			return _backgroundColor;
		}

        /**
         * Missing text, color or backgroundColor become empty strings.
         */
        private Label(JSONObject jsonObject) {
            _text = jsonObject.optString(JSON_FIELD_TEXT, "");
            _color = jsonObject.optString(JSON_FIELD_COLOR, "");
            _backgroundColor = jsonObject.optString(JSON_FIELD_BACKGROUND_COLOR, "");
        }
		
		/**
		 * Always writes all three keys, unlike serialize, which skips fields that fail isFieldSet.
		 */
		public JSONObject buildJSON() {
		    JSONObject jsonAction = new JSONObject();
		    
		    try {
				jsonAction.put(JSON_FIELD_TEXT, _text);
				jsonAction.put(JSON_FIELD_COLOR, _color);
				jsonAction.put(JSON_FIELD_BACKGROUND_COLOR, _backgroundColor);
		    } catch (JSONException e) {
			    Log.e("MessageBase:Label", "An error occurred while serializing Label: " + e.getMessage(), e);
		    }
			
			
			return jsonAction;
		}

        private JSONObject serialize() {
			
			JSONObject jsonObject = new JSONObject();
			try {

	            if (isFieldSet(_text)) {
	                jsonObject.put(JSON_FIELD_TEXT, _text);
	            }
	            
	            if (isFieldSet(_color)) {
	            	jsonObject.put(JSON_FIELD_COLOR, _color);
	            }

	            if (isFieldSet(_backgroundColor)) {
	            	jsonObject.put(JSON_FIELD_BACKGROUND_COLOR, _backgroundColor);
	            }
				
			} catch (JSONException e) {
				Log.e("MessageBase", "An error occurred while attempting to serialize a label: " + e.getMessage(), e);
			}
			
			return jsonObject;
		}
		
		
	}

	/**
	 * Called at the end of toJSONObject with the base fields already written; its return value
	 * replaces the output, and any JSONException it throws is logged there.
	 */
	protected abstract JSONObject setJSONObject(JSONObject jsonObject) throws JSONException;
	
	/**
	 * Called at the end of updateFields, including from the Site constructor, to read
	 * subclass-specific keys from the same JSON.
	 */
	protected abstract void implementationUpdateFields(JSONObject json);

    
    /**
     * Counts the total number of attachments on 
     * this message, including itself and child
     * comments.
     * 
     * @return Total number of attachments
     */
	protected int selfReportTotalAttachments() {

		// Adds this message's own references to the recursive count of each comment: for example 2
		// references plus comments holding 1 and 0 give 3.
		int totalAttachments = 0;
		
		List<Reference> references = getReferences();

		if (references != null && references.size() > 0) {
			totalAttachments += references.size();
		}

		Map<String, Comment> comments = getComments();
		
		if (comments != null && comments.size() > 0) {
			for (Comment comment : comments.values()) {
				totalAttachments += comment.selfReportTotalAttachments();
			}
		}
		
		return totalAttachments;
	}
	
	public static MessageBase createMessage(Site site, JSONObject messageJSON) {
		
		// A missing type reads as UNSPECIFIED's value, so the default branch handles it.
		Type type = MessageBase.Type.fromInt(messageJSON.optInt(JSON_FIELD_TYPE, Type.UNSPECIFIED.getValue()));
		
		// Only METRIC is routed to its own factory; every other type, including UNSPECIFIED and
		// unknown numbers, becomes a Squeak.
		switch (type) {
			case METRIC:
				return Metric.createMetric(site, messageJSON);
			default:
				return new Squeak(site, messageJSON);
		}

	}
}
