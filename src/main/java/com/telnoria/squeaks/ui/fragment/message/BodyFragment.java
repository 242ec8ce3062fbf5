/*
 * Backs the message editor's text fields: a body with @ and # autocompletion, a short push text, a
 * title, and name and description fields. isComment hides push and title, isCallFor shows name and
 * description; both flags may be set before the view exists, and onCreateView applies them. As the
 * body changes, the push field mirrors its first 40 characters until the user edits it, and the
 * change listener hears whether the body has non-blank text. Each onCreateView restores saved
 * text, notifies the created-listener, then fetches mentions and, after they arrive, tags, merging
 * both into one suggestion list.
 */
package com.telnoria.squeaks.ui.fragment.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.MentionsUser;
import com.telnoria.squeaks.data.model.Tag;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.listview.MentionsHelperAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BodyFragment extends Fragment {
    /**
     * Bundle keys for the five text fields, saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NAME = "name";
    private static final String KEY_PUSH_MESSAGE = "pushMessage";
    private static final String KEY_TITLE = "title";

    /**
     * View references stay null until onCreateView runs, which is why every getter, setter and
     * flag method checks them.
     */
    private TextInputLayout _descriptionContainer;
    private EditText _callForDescriptionText;
    private MultiAutoCompleteTextView _editText;
    private EditText _pushText;
    private EditText _titleText;
    private TextInputLayout _nameContainer;
    private EditText _callForNameText;
    private FragmentChangeListener _fragmentChangeListener;
    private MessageNewEditPagerAdapter.OnFragmentCreatedListener _fragmentCreatedListener;

    /**
     * True while the push field is still derived from the body. It turns false when the user types
     * in the push field while either field has text, and returns to true once both are empty.
     */
    private boolean _isPushFieldAttachedToBody = true;
    /**
     * Set around programmatic writes to the push field so its watcher does not take them for user
     * edits and detach it from the body.
     */
    private boolean _programChangingText = false;
    /**
     * Both flags are kept so onCreateView can apply visibility chosen before the view existed.
     */
    private boolean _isComment = false;
    private boolean _isCallFor = false;

    /**
     * Mentions come first, then tags, in one list given to MentionsHelperAdapter; the shown code
     * changes it only on the main thread.
     */
    private List<Object> _suggestions = new ArrayList<>();

    /**
     * The two fetch callbacks, held here because the network layer holds callbacks only weakly.
     */
    private NetworkHelper.ArrayJsonCallback _mentionsCallback, _tagsCallback;

    public void setFragmentCreatedListener(MessageNewEditPagerAdapter.OnFragmentCreatedListener fragmentCreatedListener) {
        _fragmentCreatedListener = fragmentCreatedListener;
    }

    public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
        this._fragmentChangeListener = fragmentChangeListener;
    }

    /**
     * added is true when the body holds non-whitespace text and false otherwise; it is sent on
     * every body change.
     */
    private void notifyFragmentChangeListeners(boolean added) {
        if (this._fragmentChangeListener != null) {
            this._fragmentChangeListener.onFragmentChange(added);
        }
    }

    /**
     * Stores the flag and, if the view exists, hides push and title for comments or shows them
     * otherwise; onCreateView reapplies the flag for views built later.
     */
    void isComment(boolean state) {
        _isComment = state;
        if (_isComment) {
            if (_pushText != null) {
                _pushText.setVisibility(View.GONE);
            }
            if (_titleText != null) {
                _titleText.setVisibility(View.GONE);
            }
        } else {
            if (_pushText != null) {
                _pushText.setVisibility(View.VISIBLE);
            }
            if (_titleText != null) {
                _titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same pattern as isComment, but for the name and description containers, which show only when
     * the flag is set.
     */
    void isCallFor(boolean state) {
        _isCallFor = state;
        if (_isCallFor) {
            if (_nameContainer != null) {
                _nameContainer.setVisibility(View.VISIBLE);
            }
            if (_descriptionContainer != null) {
                _descriptionContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (_nameContainer != null) {
                _nameContainer.setVisibility(View.GONE);
            }
            if (_descriptionContainer != null) {
                _descriptionContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each getter returns null before onCreateView has run.
     */
    public String getName() {
        return _callForNameText == null ? null : _callForNameText.getText().toString();
    }

    public String getDescription() {
        return _callForDescriptionText == null ? null : _callForDescriptionText.getText().toString();
    }

    public String getBody() {
        return _editText == null ? null : _editText.getText().toString();
    }

    public String getPushMessage() {
        return _pushText == null ? null : _pushText.getText().toString();
    }

    public String getTitle() {
        return _titleText == null ? null : _titleText.getText().toString();
    }

    /**
     * Setters do nothing before the view exists, so values set then are not kept.
     */
    public void setName(String name) {
        if (_callForNameText != null) {
            _callForNameText.setText(name);
        }
    }

    public void setDescription(String description) {
        if (_callForDescriptionText != null) {
            _callForDescriptionText.setText(description);
        }
    }

    public void setBody(String body) {
        if (_editText != null) {
            _editText.setText(body);
        }
    }

    public void setPushMessage(String pushMessage) {
        if (_pushText != null) {
            _pushText.setText(pushMessage);
        }
    }

    public void setTitle(String title) {
        if (_titleText != null) {
            _titleText.setText(title);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Hidden fields are saved too, whatever the comment or call-for flags are.
        outState.putString(KEY_NAME, getName());
        outState.putString(KEY_DESCRIPTION, getDescription());
        outState.putString(KEY_MESSAGE, getBody());
        outState.putString(KEY_PUSH_MESSAGE, getPushMessage());
        outState.putString(KEY_TITLE, getTitle());

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_mne_body, container, false);

        _callForNameText = view.findViewById(R.id.fmneb_field_name_text);
        _callForDescriptionText = view.findViewById(R.id.fmneb_field_description_text);
        _nameContainer = view.findViewById(R.id.fmneb_field_name_container);
        _descriptionContainer = view.findViewById(R.id.fmneb_field_description_container);

        _editText = view.findViewById(R.id.fmneb_field_body);
        // The tokenizer makes suggestions start at an @ or # trigger and end at the next
        // whitespace.
        _editText.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int seePastCursor;

                if (text.length() == 0) {
                    return 0;
                }

                // Look backwards
                for (seePastCursor = cursor - 1; seePastCursor >= 0; seePastCursor--) {
                    if (text.charAt(seePastCursor) == '@' ||
                            text.charAt(seePastCursor) == '#') {
                        if (seePastCursor == 0 ||
                                text.charAt(seePastCursor - 1) == ' ' ||
                                text.charAt(seePastCursor - 1) == '\n') {

                            return seePastCursor;
                        }
                    }
                }

                // No token start found
                return cursor;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int len = text.length();

                if (len == 0) {
                    return 0;
                }

                // Look forwards
                for (int i = cursor; i < len; i++) {
                    if (text.charAt(i) == ' ' || text.charAt(i) == '\n') {
                        return i;
                    }
                }

                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();

                if (i == 0) {
                    return text;
                }

                // Already terminated with a space
                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                }

                // Spanned text is rebuilt with the space appended and its spans copied at the same
                // offsets, so any spans on the chosen suggestion are kept.
                if (text instanceof Spanned) {
                    String c = String.valueOf(' ');
                    SpannableString sp = new SpannableString(text + c);
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);

                    return sp;
                } else {
                    return text + String.valueOf(' ');
                }
            }
        });
        _pushText = view.findViewById(R.id.fmneb_field_push_text);

        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs before the push-sync early return, so the listener is told about every
                // change even when the push field is detached.
                notifyFragmentChangeListeners(s.toString().trim().length() > 0);

                // Clearing both fields reattaches the push text, so the next body typing drives it
                // again.
                if (s.toString().length() == 0 && _pushText.getText().toString().length() == 0) {
                    _isPushFieldAttachedToBody = true;
                }

                // If the user has changed the push text then we'll no longer make it track with the body
                if (!_isPushFieldAttachedToBody) {
                    return;
                }

                String truncatedText;

                // Push text is the first 40 characters, plus an ellipsis only when the body is
                // longer than 40. A 45-character body gives 40 characters and "…"; a body of
                // exactly 40 gives all 40 with no ellipsis.
                if (s.toString().length() < 40) {
                    truncatedText = s.toString();
                } else {
                    truncatedText = s.toString().substring(0, 40);
                }

                String newPushText;

                if (s.length() > 40) {
                    newPushText = truncatedText + "…";
                } else {
                    newPushText = truncatedText;
                }

                // setText fires the push watcher synchronously; the guard makes it return early so
                // this write does not detach the field.
                _programChangingText = true;
                _pushText.setText(newPushText);
                _programChangingText = false;
            }
        });

        _pushText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (_programChangingText) {
                    return;
                }

                // A user edit detaches the push field unless both fields end up empty.
                _isPushFieldAttachedToBody = editable.toString().length() == 0 && _editText.getText().length() == 0;
            }
        });

        _titleText = view.findViewById(R.id.fmneb_field_title_text);

        // Applies flags that isComment or isCallFor may have set before this view existed.
        if (_isComment) {
            _pushText.setVisibility(View.GONE);
            _titleText.setVisibility(View.GONE);
        } else {
            _pushText.setVisibility(View.VISIBLE);
            _titleText.setVisibility(View.VISIBLE);
        }

        if (_isCallFor) {
            if (_nameContainer != null) {
                _nameContainer.setVisibility(View.VISIBLE);
            }
            if (_descriptionContainer != null) {
                _descriptionContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (_nameContainer != null) {
                _nameContainer.setVisibility(View.GONE);
            }
            if (_descriptionContainer != null) {
                _descriptionContainer.setVisibility(View.GONE);
            }
        }

        // Restore the state of the fragment if needed
        if (savedInstanceState != null) {
            // setBody runs the body watcher, which rewrites the push field from the body and
            // notifies the change listener. The saved push text is then written with the guard on,
            // replacing that derived text without the push watcher's logic running.
            setBody(savedInstanceState.getString(KEY_MESSAGE));
            setTitle(savedInstanceState.getString(KEY_TITLE));
            _programChangingText = true;
            setPushMessage(savedInstanceState.getString(KEY_PUSH_MESSAGE));
            _programChangingText = false;
            setName(savedInstanceState.getString(KEY_NAME));
            setDescription(savedInstanceState.getString(KEY_DESCRIPTION));
        }

        // Called after restoring, so the created-listener sees the saved text.
        if (_fragmentCreatedListener != null) {
            _fragmentCreatedListener.onCreated(this);
        }

        _editText.requestFocus();

        // Starts the mentions fetch; tags are fetched only from its success path.
        getMentionsUsers();

        return view;
    }

    /**
     * Clears the suggestions, then asks the active site for mention users. On success the array is
     * parsed into MentionsUser objects on a new thread and handed to the main looper, where they
     * are added and the tags fetch starts. onFail is empty, so a failure leaves tags unfetched and
     * no adapter set.
     */
    private void getMentionsUsers() {
        _suggestions.clear();

        // get all mentions users
        final NetworkHelper.ArrayJsonCallback retrieveMentionsUsersCallback = new NetworkHelper.ArrayJsonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

                // Parse off the main thread, then hand the results to the main thread
                new Thread(() -> {
                    // The fragment can detach while the request runs, and again before the
                    // main-thread post runs, so both steps check for an activity.
                    if (getActivity() == null) {
                        return;
                    }

                    Site activeSite = Sites.getActiveSite();

                    List<Object> localSuggestions = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); index ++) {
                        localSuggestions.add(new MentionsUser(activeSite, jsonArray.optJSONObject(index)));
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (getActivity() == null) {
                            return;
                        }
                        _suggestions.addAll(localSuggestions);
                        getTags();
                    });
                }).start();
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String details) {
            }
        };

        _mentionsCallback = retrieveMentionsUsersCallback;
        NetworkHelper.getJsonArrayFromSite(Sites.getActiveSite(), "/mentions?includeAuthenticatedUser=true",
            retrieveMentionsUsersCallback, true);
    }

    /**
     * Second step of the chain: fetches team filter keywords, parses them into Tag objects off the
     * main thread, and appends them after the mentions. Only then does it attach a
     * MentionsHelperAdapter holding the whole list to the body field.
     */
    private void getTags() {
        // get the tags
        final NetworkHelper.ArrayJsonCallback retrieveTeamHashtagsCallback = new NetworkHelper.ArrayJsonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

                // Do all the heavy lifting off the main thread
                new Thread(() -> {
                    if (getActivity() == null) {
                        return;
                    }

                    List<Object> localSuggestions = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); index ++) {
                        localSuggestions.add(new Tag(jsonArray.optJSONObject(index)));
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (getActivity() == null) {
                            return;
                        }

                        _suggestions.addAll(localSuggestions);

                        // Without a context the suggestions are still kept, but no adapter is set.
                        Context context = getContext();
                        if (context != null) {
                            _editText.setAdapter(new MentionsHelperAdapter(context, _suggestions));
                        }
                    });
                }).start();
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String details) {
            }
        };

        _tagsCallback = retrieveTeamHashtagsCallback;
        NetworkHelper.getJsonArrayFromSite(Sites.getActiveSite(), "/teams/filterKeywords", retrieveTeamHashtagsCallback, true);
    }
}
