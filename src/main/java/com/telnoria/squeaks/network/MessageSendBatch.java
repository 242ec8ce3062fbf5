package com.telnoria.squeaks.network;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.utility.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Used to batch files and other content to send to a {@link Site}.
 */
public class MessageSendBatch {
    private Site _site;
    private MessageBase _message;
    private List<String> _filePaths;
    /** Prepare a new <pre class="prettyprint">MessageSendBatch</pre>.
     *
     * @param site The {@link Site} that will send the message.
     * @param message The message that will be sent.
     * @param filePaths A list of Strings, each a <b>file path</b> (not a URL) to a file to send.
     */
    public MessageSendBatch(Site site, MessageBase message, List<String> filePaths) {
        _site = site;
        _message = message;
        _filePaths = filePaths;
    }

    /** Runs the task used to dispatch MessageSendBatches, one file at a time.
     */
    public static class Dispatcher {
        /**
         * These are static, so every batch in the process shares them.
         */
        private static Map<UUID, Object> _stupidMap = new HashMap<>();
        private static Map<UUID, CountDownLatch> _stupidLatchMap = new HashMap<>();
        /**
         * Starts an AsyncTask that walks the file paths in order and blocks on a one-shot latch
         * for each path before moving on. Returns the handle once its task is registered.
         */
        public static NetworkHelper.TaskHandle<Callback> sendMessageBatch (
                @NonNull final MessageSendBatch batch,
                @NonNull Callback callback
        ) {
            final NetworkHelper.TaskHandle<Callback> handle = new NetworkHelper.TaskHandle<>();
            handle.setCallback(callback);
            handle.setTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    for (final String path: batch._filePaths) {
                        // Cancellation is only seen between files; a wait that has already begun
                        // runs its full course.
                        if (isCancelled())
                            break;
                        // Each file gets a fresh ID not already used as a key, so each file has
                        // its own latch.
                        final UUID listenerID = Common.findUniqueIdForMap(_stupidLatchMap);
                       _stupidLatchMap.put(listenerID, new CountDownLatch(1));
                       NetworkHelper.FileSendCallback subcallback = new NetworkHelper.FileSendCallback() {
                           public void onSuccess(Reference reference) {

                           }
                           public void onFail(NetworkHelper.FailReason reason, String errorMessage) {

                           }
                           public void onProgress(FileTaskProgressReport progress) {

                           }
                       };
                       // The boolean from await is not checked, so a timeout and a countdown both
                       // lead on to the next path.
                       try {
                           // Wait up to three minutes for the current file
                           _stupidLatchMap.get(listenerID).await(3, TimeUnit.MINUTES);
                       } catch (InterruptedException error) {
                           Log.e("MSB.Dispatcher", "sendMessageBatch.asyncTask: CountDownLatch interrupted.", error);
                           // The exception clears the interrupt flag, so the next file's wait is
                           // not cut short. If the interrupt came from cancelling the task,
                           // isCancelled() at the top of the loop then ends it.
                           continue;
                       } finally {
                           _stupidLatchMap.remove(listenerID);
                       }
                    }
                    isCancelled();
                    return null;
                }
            });
            handle.registerTask();
            return handle;
        }
        public interface Callback {
            /** Fired when all files are finished uploading successfully. */
            void onSuccess();

            /** Fired when an error occurs and the files cannot be sent. */
            void onFailure();
            /** Fired when a new progress report is received.
             * @param path The path of the file currently sending.
             * @param progress An instance of {@link FileTaskProgressReport} that contains the
             *                 progress of the current file transfer.
             */
            void onProgressUpdate(@NonNull String path, @NonNull FileTaskProgressReport progress);
        }
    }
}
