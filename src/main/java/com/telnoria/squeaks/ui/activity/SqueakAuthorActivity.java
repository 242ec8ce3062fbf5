package com.telnoria.squeaks.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.message.Comment;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.network.FileTaskProgressReport;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.ui.listview.ListViewAdapter;
import com.telnoria.squeaks.ui.listview.ListViewItem;
import com.telnoria.squeaks.ui.listview.message.SqueakAuthorReferenceItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes either a new Squeak on a source or a comment on an existing Squeak, with optional
 * picked or captured files uploaded before the message.
 */
public class SqueakAuthorActivity extends AppCompatActivity
{
	// Used as keys for saving/restoring state of this activity
	public static final String KEY_SITE_ID = "siteID";
	/**
	 * The same keys are read from the launching intent's extras and from saved state.
	 */
	public static final String KEY_SOURCE_ID = "sourceID";
	public static final String KEY_SQUEAK_JSON = "squeakJSON";
	
	/**
	 * Activity request codes only need to be distinct from one another; image and video capture
	 * share CAPTURE_MEDIA_REQUEST and are handled identically.
	 */
	private static final int PICK_VISUAL_MEDIA_REQUEST = 1; // An arbitrary integer value to be sent as an actvity request (used to manage activity results)
	private static final int CAPTURE_MEDIA_REQUEST = 2;		// An arbitrary integer value to be sent as an activity request (used to manage activity results)
	
	/**
	 * Permission codes come back through onRequestPermissionsResult, separately from the activity
	 * request codes, so their values may overlap.
	 */
	private static final int PERMISSIONS_CONSTANT_PICTURE = 1;		// Requested permissions from user constant (used to manage permissions results)
	private static final int PERMISSIONS_CONSTANT_VIDEO = 2;		// Requested permissions from user constant (used to manage permissions results)
	private static final int PERMISSIONS_CONSTANT_FILE_READ = 3;	// Requested permissions from user constant (used to manage permissions results)
	
	private ListView _selectedFileListView;						// List of files that have been selected to be sent in the Squeak
	/**
	 * A set, so picking the same path twice keeps one entry; its iteration order sets both the
	 * list order and the upload order.
	 */
	private Set<String> _selectedFiles;				// The list of files the user has selected to send in the Squeak
	private List<Reference> _completedReferences;					// The file references that have been completed to be sent to the server.
	/**
	 * Created fresh on every send from a copy of _selectedFiles, so changing the selection does
	 * not alter a send already started.
	 */
	private Queue<String> _fileSubmissionQueue;									// Queue used to submit multiple files in a single send instance.

	private EditText _editText;		// The EditText field used to customize the Squeak
	private ProgressDialog _progressDialog;		// Progress dialog displayed to client, updated with file transmission data.

	private Source _source;	// The source where the new Squeak will be posted (if this is a source post, not a comment.)
	private Squeak _squeak;	// If this Squeak  is a comment, then this is the target Squeak.
	private Site _site;		// The site where the Squeak will be posted.
	private NetworkHelper.TaskHandle _currentTaskHandle;	// The handle to the currently running process.

	/***********************************************************************************************/
	/*                                                                 Override Activity Methods   */
	/***********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_squeak_author);
		
		_selectedFiles = new HashSet<>();
		_completedReferences = new ArrayList<>();
		
		// Used only on a first start; a restored activity reads from savedInstanceState instead.
		Bundle intentExtras = getIntent().getExtras();
		
		String siteID = null;			// ID of the site to post to
		String sourceID = null;			// ID of the source to post to (if this is a Squeak)
		String squeakJSONString = null;	// Serialized target Squeak (if this is a comment)
		
		// If there is a saved instance state
		if (savedInstanceState != null)
		{
			// Try to read everything out of the saved elements
			siteID = savedInstanceState.getString(KEY_SITE_ID);
			sourceID = savedInstanceState.getString(KEY_SOURCE_ID);
			squeakJSONString = savedInstanceState.getString(KEY_SQUEAK_JSON);
		}
		else
		{
			// Read everything out of the bundle created by the calling activity
			siteID = intentExtras.getString(KEY_SITE_ID);
			sourceID = intentExtras.getString(KEY_SOURCE_ID);
			squeakJSONString = intentExtras.getString(KEY_SQUEAK_JSON);
		}
		
		// Try to locate the site with the ID value
		_site = Sites.getSite(siteID);
		
		// If the site is null (no site could be found)
		if (_site == null)
		{
			// Display the error message as a popup, since there was an error, and when the user clicks on the OK button or presses the back button, close the activity
			showActivityTerminatingErrorDialog("Error", "Invalid siteID provided.");
			// Returning before the views are bound leaves _editText null on purpose.
			return;
		}
		
		// If the source id is available, then this is a post
		if (sourceID != null)
		{
			// Try to locate the source with the given source id
			_source = _site.getSourceManager().getSource(sourceID);
		}
		// There is no source id available, so it must be a comment on a squeak
		else
		{
			if (squeakJSONString == null)
			{
				// Display the error message as a popup, since there was an error, and when the user clicks on the OK button or presses the back button, close the activity
				showActivityTerminatingErrorDialog("Error", "Required data was not provided to the activity.");
				return;
			}
			
			try
			{
				// The target Squeak is rebuilt against the resolved site.
				_squeak = new Squeak(_site, new JSONObject(squeakJSONString));
			}
			catch (JSONException ex)
			{
				Log.e("AuthorActivity", "onCreate:An error occurred while attempting to deserialize a Squeak", ex);
				
				// Display the error message as a popup, since there was an error, and when the user clicks on the OK button or presses the back button, close the activity
				showActivityTerminatingErrorDialog("JSON Error", "An error occurred while attempting to deserialize a Squeak.");
				return;
			}
		}
		
		// Locate the view that acts as the "No information available" column header
		View emptyView = findViewById(R.id.sa_list_reference_empty_label);

		// Supply the ListView widget with the empty View that should be shown if the list is empty
		_selectedFileListView = (ListView)findViewById(R.id.sa_list_reference);
		// The empty view shows whenever the adapter has no items.
		_selectedFileListView.setEmptyView(emptyView);
		
		// Set the ListView adapter to correspond with the list of selected files (which is currently empty)
		_selectedFileListView.setAdapter(new ListViewAdapter(new ArrayList<>()));
		
		// Assigned last, so it is non-null only when every earlier setup step succeeded.
		_editText = (EditText)findViewById(R.id.squeak_author_body_field);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Keep the same values the activity was started with so a recreated activity can restore them
		Bundle intentExtras = getIntent().getExtras();
		savedInstanceState.putString(KEY_SITE_ID, intentExtras.getString(KEY_SITE_ID));
		savedInstanceState.putString(KEY_SOURCE_ID, intentExtras.getString(KEY_SOURCE_ID));
		savedInstanceState.putString(KEY_SQUEAK_JSON, intentExtras.getString(KEY_SQUEAK_JSON));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.squeak_author, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		PackageManager packageManager = getPackageManager();

		MenuItem actionCameraImage = menu.findItem(R.id.action_squeak_author_attach_file_use_camera_image);
		if (actionCameraImage != null)
		{
			// Both camera items are hidden when the device has no back-facing camera, which is
			// what FEATURE_CAMERA reports.
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				actionCameraImage.setVisible(false);
			}
		}
		
		MenuItem actionCameraVideo = menu.findItem(R.id.action_squeak_author_attach_file_use_camera_video);
		if (actionCameraVideo != null)
		{
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				actionCameraVideo.setVisible(false);
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Handle item selection
		switch (menuItem.getItemId())
		{
			// Displays the phone's photo gallery so that the user can pick a file to attach.
			case R.id.action_squeak_author_attach_file_use_existing:
			{
				Intent pickFileIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickFileIntent.setType("image/*,video/*");
				
				// Start the file picker intent and delegate the result back to this activity.
				startActivityForResult(pickFileIntent, PICK_VISUAL_MEDIA_REQUEST);
				
				return true;
			}

			// Launches the phone's camera so that a picture can be taken.
			case R.id.action_squeak_author_attach_file_use_camera_image:
			{
				// Request camera permissions if the program lacks that permission.
				if (!hasCameraPermissions())
				{
					// The capture is not started here; onRequestPermissionsResult launches it if
					// the user grants the permission, keyed by this code.
					requestCameraPermissions(PERMISSIONS_CONSTANT_PICTURE);
				}
				else
				{
					Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(captureIntent, CAPTURE_MEDIA_REQUEST);
				}
				
				return true;
			}

			// Launches the phone's video recorder so that a video can be made.
			case R.id.action_squeak_author_attach_file_use_camera_video:
			{
				// Request camera permissions if the program lacks that permission.
				if (!hasCameraPermissions())
				{
					// Request permissions to use the camera
					requestCameraPermissions(PERMISSIONS_CONSTANT_VIDEO);
				}
				else
				{
					Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					startActivityForResult(captureIntent, CAPTURE_MEDIA_REQUEST);
				}
				
				return true;
			}
			
			case R.id.action_squeak_author_send:
			{
				// If no referenced files exist, then start send process by submitting the message.
				if (_selectedFiles.size() == 0)
				{
					// With nothing attached, the message is posted at once with an empty reference
					// list.
					startMessageUploadProcess();
				}
				// If files exist, then upload them all first.  The message send process will begin when the next file upload starts given an empty queue.
				else
				{
					// The message is sent only after the queue has drained through
					// startNextFileUpload.
					_fileSubmissionQueue = new LinkedList<>(_selectedFiles);
					startNextFileUpload();
				}
				
				return true;
			}
			
			default:
			{
				return super.onOptionsItemSelected(menuItem);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The activity is terminating with an error dialog if setup did not complete
		if (_editText == null)
		{
			return;
		}

		// Based on the settings of the code, adjust the display hint to match
		String hint;
		if (_source == null)
		{
			hint = "Enter Comment Text...";
		}
		else
		{
			hint = "Enter Squeak Text...";
		}
		
		_editText.setHint(hint);
	}
	
	/***********************************************************************************************/
	/*                                                                               File Transmit */
	/***********************************************************************************************/

	private void startNextFileUpload()
	{
		// If there are no files remaining in the queue, then begin the message send process.
		if (_fileSubmissionQueue.size() == 0)
		{
			// An empty queue means every file has been handled, and the message goes out with
			// whatever references were collected.
			startMessageUploadProcess();
			return;
		}

        // If this both requires read permissions AND has not granted them,
        // then request them; the upload resumes once they are granted.
        if (!hasFileReadPermissions()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Request permissions to read files
            requestFileReadPermissions();
            return;
        }
		
		// Pull the next file from the queue to be sent.
		String currentFile = _fileSubmissionQueue.remove();
		
		// The horizontal style must be set before show(), because ProgressDialog fixes its style
		// when it is shown.
		reinitializeProgressDialog();
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setMessage(String.format("Sending '%s'...", currentFile));
		_progressDialog.show();
	}
	
	private void startMessageUploadProcess()
	{
		// Any dialog still showing from a file upload is dismissed and replaced.
		reinitializeProgressDialog();
		
		if (_source == null)
		{
			System.out.println("message upload: source is null");
		}
		else
		{
			System.out.println("message upload: have source value");
		}
		// Configure the ProgressDialog for message submission
		String progressMessage;
		
		if (_source != null)
		{
			// This is a Squeak
			progressMessage = "Sending Squeak...";
		}
		else
		{
			// This is a comment being sent
			progressMessage = "Sending Comment...";
		}
		
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setMessage(progressMessage);
		_progressDialog.show();

		// This is the same view as _editText.
		EditText editText = (EditText)findViewById(R.id.squeak_author_body_field);

		if (_source != null)
		{
			// Create the Squeak and post it.
			Squeak newSqueak = new Squeak();

			// A new Squeak has exactly one target: the chosen source.
			List<String> squeakTargets = new ArrayList<>();
			squeakTargets.add(_source.getID());

			newSqueak.setTargets(squeakTargets);
			newSqueak.setSite(_site);
			newSqueak.setBody(editText.getText().toString());
			newSqueak.setReferences(_completedReferences);

			// The handle is kept so the dialog's Cancel button can cancel this request.
			_currentTaskHandle = NetworkHelper.postJsonToSite(_site, "/squeaks", newSqueak.toJSONObject(), _singleJsonCallback, true);
		}
		else
		{
			System.out.println("sending comment");
			Comment newComment = new Comment();

			newComment.setSite(_site);
			newComment.setBody(editText.getText().toString());
			newComment.setReferences(_completedReferences);
			// No task handle is stored on the comment path, so Cancel only closes the dialog.
			_squeak.postComment(newComment, _actionCallback);
		}
	}

	private NetworkHelper.FileSendCallback _fileSendCallback = new NetworkHelper.FileSendCallback()
	{
		@Override
		public void onSuccess(Reference reference)
		{
			// Each success records its reference and starts the next file, so uploads run one at a
			// time in queue order.
			_completedReferences.add(reference);
			startNextFileUpload();
		}
		
		@Override
		public void onProgress(FileTaskProgressReport progress)
		{
			// Max and progress must be in the same unit, and the number format must use that
			// unit's label. A report in an unknown unit leaves the dialog unchanged.
			switch (progress.getUnits())
			{
				case KILOBYTES:
				{
					_progressDialog.setProgressNumberFormat("%1$d kB / %2$d kB");
					_progressDialog.setMax(progress.getTotalKilobytes());
					_progressDialog.setProgress(progress.getCompletedKilobytes());
					break;
				}
				
				case BYTES:
				{
					_progressDialog.setProgressNumberFormat("%1$d B / %2$d B");
					_progressDialog.setMax(progress.getTotalBytes());
					_progressDialog.setProgress(progress.getCompletedBytes());
					break;
				}
				
				case MEGABYTES:
				{
					_progressDialog.setProgressNumberFormat("%1$d MB / %2$d MB");
					_progressDialog.setMax(progress.getTotalMegabytes());
					_progressDialog.setProgress(progress.getCompletedMegabytes());
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		@Override
		public void onFail(NetworkHelper.FailReason failReason, String failureMessage)
		{
			// A cancelled upload closes quietly. Either way, files left in the queue are not sent
			// and the message is not posted.
			if (failReason == NetworkHelper.FailReason.CANCELLED)
			{
				_progressDialog.dismiss();
				_currentTaskHandle = null;
			}
			else
			{
				_progressDialog.dismiss();
				_currentTaskHandle = null;
				
				new AlertDialog.Builder(SqueakAuthorActivity.this)
					.setTitle("Failed")
					.setMessage("File upload failed: " + failureMessage)
					.setNeutralButton("OK", null)
					.show();
			}
		}
	};
	
	private NetworkHelper.SingleJsonCallback _singleJsonCallback = new NetworkHelper.SingleJsonCallback()
	{
		@Override
		public void onSuccess(JSONObject jsonResponse)
		{
			// Success closes the activity whether the user presses OK or backs out of the dialog.
			_progressDialog.dismiss();
			_currentTaskHandle = null;
			
			new AlertDialog.Builder(SqueakAuthorActivity.this)
				.setTitle("Success")
				.setMessage("Squeak successfully sent.")
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						SqueakAuthorActivity.this.finish();
					}
				})
				.setNeutralButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SqueakAuthorActivity.this.finish();
					}
				})
				.show();
		}
		
		@Override
		public void onFail(NetworkHelper.FailReason failReason, String failureMessage)
		{
			_progressDialog.dismiss();
			_currentTaskHandle = null;
			
			String messageType;
			
			if (_source == null)
			{
				// This is a comment being sent.
				messageType = "Comment";
			}
			else
			{
				// This is a Squeak
				messageType = "Squeak";
			}
			
			// Cancellation is silent; the progress dialog is already gone.
			if (failReason == NetworkHelper.FailReason.CANCELLED)
			{
				return;
			}

			new AlertDialog.Builder(SqueakAuthorActivity.this)
				.setTitle("Failed")
				.setMessage(messageType + " submission failed: " + failureMessage)
				.setNeutralButton("OK", null)
				.show();
		}
	};
	
	private Squeak.ActionCallback _actionCallback = new Squeak.ActionCallback()
	{
		@Override
		public void onSuccess()
		{
			_progressDialog.dismiss();
			_currentTaskHandle = null;
			
			new AlertDialog.Builder(SqueakAuthorActivity.this)
				.setTitle("Success")
				.setMessage("Comment successfully sent.")
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						SqueakAuthorActivity.this.finish();
					}
				})
				.setNeutralButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SqueakAuthorActivity.this.finish();
					}
				})
				.show();
		}
		
		@Override
		public void onError(String errorMessage)
		{
			_progressDialog.dismiss();
			_currentTaskHandle = null;

			new AlertDialog.Builder(SqueakAuthorActivity.this)
				.setTitle("Failed")
				.setMessage("Comment submission failed: " + errorMessage)
				.setNeutralButton("OK", null)
				.show();
		}
	};
	
	/***********************************************************************************************/
	/*                                     Implement Activity Callback Method to Process Camera Data*/
	/***********************************************************************************************/

	/**
	 * Processes return data from an activity started for results.
	 * @param requestCode Request code identifying the type of request.
	 * @param resultCode Activity result.
	 * @param pickerIntent Returned intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pickerIntent)
	{
		super.onActivityResult(requestCode, resultCode, pickerIntent);

		// The user selected a file from the photo library
		if ((requestCode == PICK_VISUAL_MEDIA_REQUEST) && (resultCode == RESULT_OK) && (pickerIntent != null))
		{
			String filePath = getFileNameFromPickerIntent(pickerIntent);
			addFileToList(filePath);
		}

		// The user took a picture or video
		else
		{
			if ((requestCode == CAPTURE_MEDIA_REQUEST) && (resultCode == RESULT_OK) && (pickerIntent != null))
			{
				String filePath = getFileNameFromPickerIntent(pickerIntent);
				if (filePath != null)
				{
					addFileToList(filePath);
				}
			}
		}
	}

	/**
	 * Retrieves an absolute file path from an file picker intent result.
	 * @param pickerIntent Intent resulting from picking an existing file or capturing a new one
	 * @return Filename selected or created.
	 */
	private String getFileNameFromPickerIntent(Intent pickerIntent)
	{
		// Get the Uri of the selected file
		Uri uri = pickerIntent.getData();

		String filePath = null;

		if (uri == null)
		{
			return null;
		}


		// The DATA column holds the file path. The result is null when the resolver returns no
		// cursor.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			filePath = cursor.getString(columnIndex);
			cursor.close();
		}

		return filePath;
	}
	
	/***********************************************************************************************/
	/*                                                                           New Custom Methods*/
	/***********************************************************************************************/

	/**
	 * Initializes a ProgressDialog in preparation for display.
	 */
	private void reinitializeProgressDialog()
	{
		// Only one progress dialog exists at a time; a visible one is closed before it is
		// replaced.
		if ((_progressDialog != null) && _progressDialog.isShowing())
		{
			_progressDialog.dismiss();
		}
		_progressDialog = new ProgressDialog(this);
		// Back cannot close the dialog. With a running task, Cancel asks the task to stop, and the
		// dialog closes in the CANCELLED branch of onFail.
		_progressDialog.setCancelable(false);
		_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (_currentTaskHandle == null)
						{
							_progressDialog.dismiss();
						}
						else
						{
							_currentTaskHandle.cancelTask();
						}
					}
				});
	}
	
	/**
	 * Updates the ListView reflecting the items the user has selected to attach to the Squeak.
	 */
	private void updateFileList()
	{
		// Assign the list adapter for this view to display the files
		// added by the user.
		List<ListViewItem> listItems = new ArrayList<ListViewItem>();
		// The adapter is rebuilt from the whole set on every add or remove.
		for ( String filename : _selectedFiles)
		{
			listItems.add(new SqueakAuthorReferenceItem(this, filename));
		}
		_selectedFileListView.setAdapter(new ListViewAdapter(listItems));
	}
	
	/**
	 * Adds a file name to the list of stored names of files that the user wishes to send.
	 * @param filename - Filename of the selected file
	 */
	public void addFileToList(String filename)
	{
		// Adding a path that is already selected changes nothing but still refreshes the list.
		_selectedFiles.add(filename);
		updateFileList();
	}

	/**
	 * Removes a file name from the list of stored names of files that the user wishes to send.
	 * @param filename Name of the file to remove.
	 */
	public void removeFileFromList(String filename)
	{
		_selectedFiles.remove(filename);
		updateFileList();
	}
	
	private boolean hasCameraPermissions()
	{
		int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		return (cameraPermission == PackageManager.PERMISSION_GRANTED);
	}
	
	private boolean hasFileReadPermissions()
	{
		int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		return (cameraPermission == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Requests the necessary permissions from a user to read the external file system.
	 */
	private void requestFileReadPermissions()
	{
		// Provide an additional rationale to the user. This would happen if the user denied the
		// request previously, but didn't check the "Don't ask again" checkbox.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE))
		{
			// Inform the user that Squeaks wants to access the external file system
			// so that files can be attached to a message.
			Toast.makeText(this, "Squeaks needs permissions to use read the external file system so that the file can be sent to the Squeaks server.", Toast.LENGTH_LONG).show();
			// Both branches make the same request; the rationale branch only adds a toast first.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					PERMISSIONS_CONSTANT_FILE_READ);
		}
		else
		{
			// Request users agreement (or denial) for Squeaks
			// to read the external file system
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					PERMISSIONS_CONSTANT_FILE_READ);
		}
	}
	
	/**
	 * Requests the necessary permissions from a user to access the camera.
	 * @param permissionsCode Request code constant.
	 */
	private void requestCameraPermissions(int permissionsCode)
	{
		// Provide an additional rationale to the user. This would happen if the user denied the
		// request previously, but didn't check the "Don't ask again" checkbox.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA))
		{
			// Inform the user that Squeaks wants to access the camera so that
			// a picture can be made to attach.
			Toast.makeText(this, "Squeaks needs permissions to use the camera so that a picture or video can be made.", Toast.LENGTH_LONG).show();
			// The caller's code is passed through so the grant launches the right capture type.
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.CAMERA},
					permissionsCode);
		}
		else
		{
			// Request users agreement (or denial) for Squeaks
			// to use the camera
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.CAMERA},
					permissionsCode);
		}
	}
	
	/**
	 * Process the result of an acceptance or denial of the requested permissions.
	 * @param requestCode Request code constant.
	 * @param permissions Collection of permissions.
	 * @param grantResults Results of permission request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// If the camera permissions were accepted, then launch the intent
		if ((requestCode == PERMISSIONS_CONSTANT_PICTURE) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
		{
			Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(captureIntent, CAPTURE_MEDIA_REQUEST);
		}
		else if ((requestCode == PERMISSIONS_CONSTANT_VIDEO) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
		{
			Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
			Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(captureIntent, CAPTURE_MEDIA_REQUEST);
		}
		else if ((requestCode == PERMISSIONS_CONSTANT_FILE_READ) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
		{
			Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
			// Resumes the pending send from the file that was waiting in the queue.
			startNextFileUpload();
		}
		else
		{
			Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Displays an alert dialog giving error information that the application couldn't recover from, and then destroys this Activity when the user is finished with the dialog.
	 * @param errorTitle The title of the error dialog.
	 * @param errorMessage The message of the error dialog.
	 */
	private void showActivityTerminatingErrorDialog(String errorTitle, String errorMessage)
	{
		AlertDialog errorDialog = new AlertDialog.Builder(this)
				.setTitle(errorTitle)
				.setMessage(errorMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton("OK", null)
				.create();
		
		// Every way the dialog can close, whether OK, back or programmatic, finishes the activity.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				SqueakAuthorActivity.this.finish();
			}
		});
		
		errorDialog.show();
	}

}
