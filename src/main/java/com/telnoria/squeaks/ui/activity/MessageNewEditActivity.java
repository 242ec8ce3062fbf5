/*
 * onCreate resolves the site and, for some types, the message from the intent; for an edit (type
 * 2) it fetches the squeak first, and only then does setupPager build the pages. Each page, once
 * created, calls back into a fill method that copies the stored message into it. Sending is a
 * chain: onSendClicked queues the new files, each upload's callback starts the next one, and an
 * empty queue triggers startMessageUploadProcess, which builds the message from the pages and the
 * collected references. The queue, the reference list and the pager adapter are shared by these
 * steps, and every network result arrives through a callback field.
 */
package com.telnoria.squeaks.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.Comment;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.message.callFor.CallForTemplate;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.databinding.AMessageNeweditBinding;
import com.telnoria.squeaks.network.FileTaskProgressReport;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.fragment.message.MessageNewEditPagerAdapter;
import com.telnoria.squeaks.view.ActivityView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes a message on the pages of MessageNewEditPagerAdapter and sends it. The "type" extra
 * picks the job: absent or 0 a new squeak (POST /squeaks, "sourceID" preselected as target,
 * "squeak_me" as title), 1 a comment on "squeakJSON" (POST /squeaks/{id}/comment), 2 an edit of
 * "squeakID" (PATCH /squeaks), 3 a new Call For (POST /squeaks/templates) and 4 an edit of the
 * Call For in "callFor" (PATCH /squeaks/templates). New attachments are uploaded first, one at a
 * time. Finishes with RESULT_OK once the server has taken the message.
 */
public class MessageNewEditActivity extends AppCompatActivity implements ActivityView
{
	/**
	 * Intent extra names read in onCreate; the pager adapter also receives the whole extras
	 * bundle.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_SITE_ID = "siteID";
	public static final String KEY_SOURCE_ID = "sourceID";
	public static final String KEY_SQUEAK_ID = "squeakID";
	public static final String KEY_SQUEAK_JSON = "squeakJSON";
	public static final String KEY_CALL_FOR = "callFor";
	public static final String KEY_SQUEAK_ME = "squeak_me";

	private AMessageNeweditBinding _binding;
	/**
	 * Stays null until setupPager runs, which for an edit waits for the squeak fetch, so
	 * onSendClicked ignores presses until then.
	 */
	private MessageNewEditPagerAdapter _pagerAdapter;

	/**
	 * Values 0 to 4 choose the job; any other value falls into every default branch and so behaves
	 * as a new squeak.
	 */
	private int _type;
	/**
	 * Resolved through Sites.getSite, so the siteID extra may differ from the stored id in dashes
	 * and case.
	 */
	private Site _site;
	private String _sourceID;			// Target preselected for a new squeak
	private String _squeakMe;			// Metric name given as the title of a new squeak
	private Squeak _squeak;				// The squeak commented on (type 1) or edited (type 2)
	private CallForTemplate _callFor;	// The Call For edited (type 4)

	/**
	 * Files still to upload during one send, taken from the head one per upload.
	 */
	private Queue<Uri> _fileSubmissionQueue;
	/**
	 * References returned by the uploads finished so far in this send, kept in upload order.
	 */
	private List<Reference> _completedReferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_binding = AMessageNeweditBinding.inflate(getLayoutInflater());
		setContentView(_binding.getRoot());
		setSupportActionBar(_binding.toolbar);

		// The extras are read again after a restore; the pages keep their own state.
		Bundle extras = getIntent().getExtras();

		// getInt returns 0 when the type extra is absent, which selects a new squeak.
		_type = extras.getInt(KEY_TYPE);
		_site = Sites.getSite(extras.getString(KEY_SITE_ID));
		_sourceID = extras.getString(KEY_SOURCE_ID);
		_squeakMe = extras.getString(KEY_SQUEAK_ME);

		// No pager is built on this path, so the send action does nothing until the dialog closes
		// the activity.
		if (_site == null)
		{
			showActivityTerminatingErrorDialog("Error", "Invalid siteID provided.");
			return;
		}

		// Only types 1 and 4 carry their message as JSON in the extras; a malformed string ends
		// the activity through the dialog.
		try
		{
			if (_type == 1)
			{
				_squeak = new Squeak(_site, new JSONObject(extras.getString(KEY_SQUEAK_JSON)));
			}
			else if (_type == 4)
			{
				_callFor = new CallForTemplate(_site, new JSONObject(extras.getString(KEY_CALL_FOR)));
			}
		}
		catch (JSONException ex)
		{
			Log.e("MessageNewEdit", "onCreate: An error occurred while attempting to deserialize the message.", ex);
			showActivityTerminatingErrorDialog("JSON Error", "An error occurred while attempting to deserialize the message.");
			return;
		}

		if (_type == 2)
		{
			// The pages are built once the squeak to edit has arrived, so they can be filled as they
			// are created.
			NetworkHelper.getJsonFromSite(_site, "/squeaks/" + extras.getString(KEY_SQUEAK_ID), _getSqueakCallback, true);
		}
		else
		{
			setupPager();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so the helper holds this view only while the
		// activity is resumed.
		NetworkHelper.registerActivityView(this);
	}

	@Override
	protected void onPause()
	{
		NetworkHelper.unregisterActivityView(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is reused; onOptionsItemSelected acts only on its send item and passes the
		// others to the superclass.
		getMenuInflater().inflate(R.menu.squeak_author, menu);

		// Attachments are added on the attachments page.
		menu.findItem(R.id.action_squeak_author_attach_file_use_existing).setVisible(false);
		menu.findItem(R.id.action_squeak_author_attach_file_use_camera_image).setVisible(false);
		menu.findItem(R.id.action_squeak_author_attach_file_use_camera_video).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.action_squeak_author_send)
		{
			onSendClicked();
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void showNetworkSpinner()
	{
		_binding.spinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNetworkSpinner()
	{
		// INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing shifts
		// when it toggles.
		_binding.spinner.setVisibility(View.INVISIBLE);
	}

	private void setupPager()
	{
		// Called once, either from onCreate or, for an edit, from the fetch callback once _squeak
		// is set.
		_pagerAdapter = new MessageNewEditPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
		// The lambdas ignore the fragment they receive; the two nulls leave those pages unfilled
		// by this activity.
		_pagerAdapter.assignCreationListeners(frag -> fillBody(),
											  frag -> fillAttachments(),
											  frag -> fillLabels(),
											  frag -> fillOptions(),
											  null,
											  null,
											  frag -> fillMembers(),
											  frag -> fillTargets());

		// Every page is kept live, because the adapter's getters return null for a page that is not.
		_binding.amneViewPager.setOffscreenPageLimit(_pagerAdapter.getCount());
		_binding.amneViewPager.setAdapter(_pagerAdapter);
		// Tabs are created from the adapter's pages, so the titles below can be set only after
		// this call.
		_binding.amneTabs.setupWithViewPager(_binding.amneViewPager);

		String[] titles;
		// The title sets follow the pages of each type; the default branch covers a new squeak.
		switch (_type)
		{
			case 1:
				titles = new String[] { "Body", "Attachments" };
				break;
			case 2:
				titles = new String[] { "Body", "Attachments", "Labels", "Options" };
				break;
			case 3:
			case 4:
				titles = new String[] { "Body", "Attachments", "Labels", "Targets", "Members", "Options" };
				break;
			default:
				titles = new String[] { "Body", "Attachments", "Labels", "Targets", "Options" };
				break;
		}

		// The loop stops at the shorter of the two lengths: with four tabs and type 3, only Body,
		// Attachments, Labels and Targets are applied, and any further tabs keep the adapter's
		// titles.
		for (int i = 0; i < titles.length && i < _binding.amneTabs.getTabCount(); i++)
		{
			_binding.amneTabs.getTabAt(i).setText(titles[i]);
		}
	}

	/***********************************************************************************************/
	/*                                                      Fill the pages as they are created     */
	/***********************************************************************************************/

	private void fillBody()
	{
		// Edits copy the stored text into the body page; other types get the squeak_me title when
		// one was passed, and otherwise start empty.
		if (_type == 2)
		{
			_pagerAdapter.setMessageBody(_squeak.getBody());
			_pagerAdapter.setTitle(_squeak.getTitle());
			_pagerAdapter.setPushMessage(_squeak.getPushMessage());
		}
		else if (_type == 4)
		{
			_pagerAdapter.setCallForName(_callFor.getName());
			_pagerAdapter.setCallForDescription(_callFor.getDescription());
			_pagerAdapter.setMessageBody(_callFor.getTemplate().getBody());
			_pagerAdapter.setTitle(_callFor.getTemplate().getTitle());
			_pagerAdapter.setPushMessage(_callFor.getTemplate().getPushMessage());
		}
		else if (_squeakMe != null)
		{
			_pagerAdapter.setTitle(_squeakMe);
		}
	}

	private void fillAttachments()
	{
		// Only edits load existing attachments onto the page; new messages start with none.
		if (_type == 2)
		{
			_pagerAdapter.setAttachments(_squeak.getReferences());
		}
		else if (_type == 4)
		{
			_pagerAdapter.setAttachments(_callFor.getTemplate().getReferences());
		}
	}

	private void fillLabels()
	{
		if (_type == 2)
		{
			// Labels reach the page as a serialized JSON string and come back through
			// getLabelsJSON in fillSqueak.
			_pagerAdapter.setLabels(MessageBase.serializeLabels(_squeak.getLabels()).toString());
		}
		else if (_type == 4)
		{
			_pagerAdapter.setLabels(MessageBase.serializeLabels(_callFor.getTemplate().getLabels()).toString());
		}
	}

	private void fillTargets()
	{
		// An edited Call For keeps its saved targets; otherwise a given sourceID is preselected as
		// the only target.
		if (_type == 4)
		{
			_pagerAdapter.setTargets(_callFor.getTemplate().getTargets());
		}
		else if (_sourceID != null)
		{
			List<String> targets = new ArrayList<>();
			targets.add(_sourceID);
			_pagerAdapter.setTargets(targets);
		}
	}

	private void fillMembers()
	{
		if (_type == 4)
		{
			_pagerAdapter.setMembers(_callFor.getOriginators());
		}
	}

	private void fillOptions()
	{
		// Stays null for new messages and comments, so the options page keeps its own defaults.
		MessageBase.Options options = null;

		if (_type == 2)
		{
			options = _squeak.getOptions();
		}
		else if (_type == 4)
		{
			options = _callFor.getTemplate().getOptions();
		}

		if (options != null)
		{
			_pagerAdapter.setOptions(options);
		}

		// The page keeps these in static fields, so a new message clears what an earlier one set.
		if (_type == 4)
		{
			_pagerAdapter.setValues(_callFor.getTemplate().getMessageWorkflow(), _callFor.getTemplate().getEscalationRule());
		}
		else
		{
			_pagerAdapter.setValues(null, null);
		}
	}

	/***********************************************************************************************/
	/*                                                                                        Send */
	/***********************************************************************************************/

	private void onSendClicked()
	{
		// Null until the pages exist, so a press before the edited squeak arrives does nothing.
		if (_pagerAdapter == null)
		{
			return;
		}

		String body = _pagerAdapter.getMessageBody();
		// Whitespace counts as empty: a body of spaces and newlines trims to length 0 and shows,
		// for example, "Could not send Comment; body empty."
		if (body == null || body.trim().length() == 0)
		{
			Toast.makeText(this, "Could not send " + getMessageTypeName() + "; body empty.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The message is sent once the queue of new files has drained.
		_completedReferences = new ArrayList<>();
		// The queue is a copy, so draining it leaves the page's file list untouched.
		_fileSubmissionQueue = new LinkedList<>(_pagerAdapter.getFilePaths());
		startNextFileUpload();
	}

	private void startNextFileUpload()
	{
		// Each successful upload calls back here: with three files the message goes out after the
		// third success, and with none it goes out at once.
		if (_fileSubmissionQueue.size() == 0)
		{
			startMessageUploadProcess();
			return;
		}

		// remove() takes the head, so files upload in page order; a failed upload ends the chain
		// and the message is not sent.
		NetworkHelper.sendFileToSite(_site, "/uploadFile", _fileSubmissionQueue.remove(), _fileSendCallback);
	}

	private void startMessageUploadProcess()
	{
		// Attachments the message already had, followed by the files just uploaded.
		List<Reference> references = new ArrayList<>();
		// A null array adds nothing. With two kept attachments and one upload, the list becomes
		// [kept1, kept2, new1].
		JSONArray preexisting = _pagerAdapter.getPreexistingReferences();
		for (int i = 0; preexisting != null && i < preexisting.length(); i++)
		{
			references.add(new Reference(_site, preexisting.optJSONObject(i)));
		}
		references.addAll(_completedReferences);

		try
		{
			switch (_type)
			{
				case 1:
				{
					// A comment carries only its body and references; the labels, options and
					// targets pages are not read.
					Comment newComment = new Comment();

					newComment.setSite(_site);
					newComment.setBody(_pagerAdapter.getMessageBody());
					newComment.setReferences(references);
					_squeak.postComment(newComment, _actionCallback);
					break;
				}

				case 2:
				{
					// The fetched squeak is overwritten in place, so anything fillSqueak does not
					// set keeps its value from the fetch.
					fillSqueak(_squeak, references);

					JSONObject json = _squeak.toJSONObject(false);
					// Added after serializing, replacing any "options" key the squeak wrote
					// itself.
					json.put("options", _pagerAdapter.getOptionsJSON());
					NetworkHelper.patchJsonToSite(_site, "/squeaks", json, _singleJsonCallback, true);
					break;
				}

				case 3:
				case 4:
				{
					// A new Call For starts from a blank Squeak marked as a template; an edit
					// reuses the stored template, so fields left unset keep their saved values.
					Squeak template = _type == 4 ? _callFor.getTemplate() : new Squeak();
					if (_type == 3)
					{
						template.setType(MessageBase.Type.Template);
					}
					fillSqueak(template, references);
					fillRouting(template);

					// The Call For is rebuilt on each send; only its id is carried over from the
					// edited one.
					CallForTemplate callFor = new CallForTemplate(_site, new JSONObject());
					if (_type == 4)
					{
						callFor.setID(_callFor.getID());
					}
					callFor.setName(_pagerAdapter.getCallForName());
					callFor.setDescription(_pagerAdapter.getCallForDescription());
					List<String> members = _pagerAdapter.getMembers();
					if (members != null)
					{
						for (String memberID : members)
						{
							// Each member becomes a UserInfo that holds only its id.
							callFor.appendOriginator(new UserInfo(_site, new JSONObject().put("id", memberID)));
						}
					}
					callFor.setTemplate(template);

					JSONObject json = callFor.toJSONObject(_type == 4);
					// Options go inside the nested template object, not at the top level;
					// getJSONObject throws JSONException if no template was serialized.
					json.getJSONObject("template").put("options", _pagerAdapter.getOptionsJSON());
					if (_type == 4)
					{
						NetworkHelper.patchJsonToSite(_site, "/squeaks/templates", json, _singleJsonCallback, true);
					}
					else
					{
						NetworkHelper.postJsonToSite(_site, "/squeaks/templates", json, _singleJsonCallback, true);
					}
					break;
				}

				default:
				{
					Squeak newSqueak = new Squeak();

					fillSqueak(newSqueak, references);
					fillRouting(newSqueak);

					JSONObject json = newSqueak.toJSONObject();
					json.put("options", _pagerAdapter.getOptionsJSON());
					NetworkHelper.postJsonToSite(_site, "/squeaks", json, _singleJsonCallback, true);
					break;
				}
			}
		}
		catch (JSONException ex)
		{
			// A serialization error is only logged: nothing is sent, no dialog appears and the
			// activity stays open.
			Log.e("MessageNewEdit", "startMessageUploadProcess: An error occurred while serializing the message.", ex);
		}
	}

	/**
	 * Copies the body page, the labels and the attachments into the squeak.
	 */
	private void fillSqueak(Squeak squeak, List<Reference> references)
	{
		squeak.setSite(_site);
		squeak.setBody(_pagerAdapter.getMessageBody());
		squeak.setTitle(_pagerAdapter.getTitle());
		squeak.setPushMessage(_pagerAdapter.getPushMessage());
		squeak.setLabels(_pagerAdapter.getLabelsJSON());
		squeak.setReferences(references);
	}

	/**
	 * Copies the targets, the escalation rule and the workflow into the squeak. With no team
	 * selected, the squeak goes to the source it was started from.
	 */
	private void fillRouting(Squeak squeak)
	{
		// For example, with no teams picked and sourceID "abc", the targets become ["abc"]; with
		// no sourceID the list is sent empty.
		List<String> targets = _pagerAdapter.getTargets();
		if (targets == null)
		{
			targets = new ArrayList<>();
		}
		if (targets.isEmpty() && _sourceID != null)
		{
			targets.add(_sourceID);
		}
		squeak.setTargets(targets);
		squeak.setEscalationRule(_pagerAdapter.getEscalationRule());
		squeak.setMessageWorkflow(_pagerAdapter.getMessageWorkflow());
	}

	private String getMessageTypeName()
	{
		// Used in the empty-body toast and the failure dialog; an edit (type 2) reports as
		// "Squeak".
		switch (_type)
		{
			case 1:
				return "Comment";
			case 3:
			case 4:
				return "Call For";
			default:
				return "Squeak";
		}
	}

	private void onMessageSent()
	{
		// The caller learns that the server took the message; every other exit leaves the default
		// RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

	private void showFailure(String failureMessage)
	{
		// The activity stays open with the pages intact; a retry uploads every new file again,
		// because onSendClicked rebuilds the queue from the page.
		new AlertDialog.Builder(this)
			.setTitle("Failed")
			.setMessage(failureMessage)
			.setNeutralButton("OK", null)
			.show();
	}

	/***********************************************************************************************/
	/*                                     Callbacks; held here, since the network holds them weakly */
	/***********************************************************************************************/

	private NetworkHelper.SingleJsonCallback _getSqueakCallback = new NetworkHelper.SingleJsonCallback()
	{
		@Override
		public void onSuccess(JSONObject data)
		{
			// _squeak is set before setupPager, since the page listeners read it as the pages are
			// created.
			_squeak = new Squeak(_site, data);
			setupPager();
		}

		@Override
		public void onFail(NetworkHelper.FailReason reason, String errorMessage)
		{
			// Any failure, whatever its reason, is reported as not found and ends the activity.
			showActivityTerminatingErrorDialog("Squeak Not Found", "No Squeak associated with the given ID was found.");
		}
	};

	private NetworkHelper.FileSendCallback _fileSendCallback = new NetworkHelper.FileSendCallback()
	{
		@Override
		public void onSuccess(Reference reference)
		{
			// Records the reference, then continues the chain; onProgress ignores progress
			// reports.
			_completedReferences.add(reference);
			startNextFileUpload();
		}

		@Override
		public void onProgress(FileTaskProgressReport progress)
		{
		}

		@Override
		public void onFail(NetworkHelper.FailReason failReason, String failureMessage)
		{
			// The chain stops here: the rest of the queue is dropped and the message is not sent.
			showFailure("File upload failed: " + failureMessage);
		}
	};

	private NetworkHelper.SingleJsonCallback _singleJsonCallback = new NetworkHelper.SingleJsonCallback()
	{
		@Override
		public void onSuccess(JSONObject jsonResponse)
		{
			onMessageSent();
		}

		@Override
		public void onFail(NetworkHelper.FailReason failReason, String failureMessage)
		{
			// Serves new squeaks, edits and Call Fors; comments report through _actionCallback
			// instead.
			showFailure(getMessageTypeName() + " submission failed: " + failureMessage);
		}
	};

	private Squeak.ActionCallback _actionCallback = new Squeak.ActionCallback()
	{
		@Override
		public void onSuccess()
		{
			onMessageSent();
		}

		@Override
		public void onError(String errorMessage)
		{
			showFailure("Comment submission failed: " + errorMessage);
		}
	};

	/**
	 * Displays an error dialog and closes this activity when the dialog closes.
	 */
	private void showActivityTerminatingErrorDialog(String errorTitle, String errorMessage)
	{
		// The neutral button has no handler of its own; it and any other dismissal, such as back,
		// finish the activity through the dismiss listener.
		AlertDialog errorDialog = new AlertDialog.Builder(this)
				.setTitle(errorTitle)
				.setMessage(errorMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton("OK", null)
				.create();

		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				MessageNewEditActivity.this.finish();
			}
		});

		errorDialog.show();
	}
}
