package com.telnoria.squeaks.network;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/** A Java class that contains the completed and total byte counts of a file sending/receiving task.
 * <p>
 * To load from a progress <pre>Map{@literal <}String, Object{@literal >}</pre>, pass the
 * <pre>Map</pre> into the constructor, and then call the getter methods. When new progress
 * data arrives, simply create a new <pre>FileTaskProgressReport</pre> using the new <pre>Map</pre>.
 */
public class FileTaskProgressReport {
    /** An enum value indicating whether the values in the report are best shown in
     * bytes ({@link Units#BYTES}), kilobytes ({@link Units#KILOBYTES}), or megabytes
     * ({@link Units#MEGABYTES}).
     */
    public enum Units {
        /** Values to be assumed in Bytes. */
        BYTES("B"),
        /** Values to be assumed in Kilobytes. */
        KILOBYTES("kB"),
        /** Values to be assumed in Megabytes. */
        MEGABYTES("MB");

        private String _abbreviation;

        /** @return The abbreviation for the given <pre>Units</pre>.
         * <p>
         * The abbreviation will be "B" for bytes, "kB" for kilobytes, and "MB" for megabytes.
         */
        public String getAbbreviation() {
            return _abbreviation;
        }

        Units(String abbreviation) {
            _abbreviation = abbreviation;
        }
    };

    private static final String KEY_TOTAL_BYTES = "totalBytes";
    private static final String KEY_COMPLETED_BYTES = "currentBytes";

    private int _totalBytes = 0;
    private int _completedBytes = 0;

    /** Create a new <pre>FileTaskProgressReport</pre> containing the provided data.
     */
    public FileTaskProgressReport(@NonNull Map<String, Object> progressMap) {
        // Both casts unbox to int: a missing key gives null and throws NullPointerException, and a
        // value stored as anything but Integer (a Long, for example) throws ClassCastException.
        _totalBytes = (int)progressMap.get(KEY_TOTAL_BYTES);
        _completedBytes = (int)progressMap.get(KEY_COMPLETED_BYTES);
    }

    /** Create a new <pre>FileTaskProgressReport</pre> from the provided completed/total byte data.
     */
    public FileTaskProgressReport(int completedBytes, int totalBytes) {
        _totalBytes = totalBytes;
        _completedBytes = completedBytes;
    }

    /** Builds a <pre>Map</pre> holding the total and completed byte counts of this
     * <pre>FileTaskProgressReport</pre>, readable by the <pre>Map</pre> constructor.
     */
    @NonNull
    public Map<String, Object> toMap() {
        // Uses the same keys the Map constructor reads, so a report rebuilt from this map holds
        // the same counts.
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_TOTAL_BYTES, _totalBytes);
        map.put(KEY_COMPLETED_BYTES, _completedBytes);
        return map;
    }

    /** @return Returns the <b>total</b> number of bytes to be transferred in the relevant request.
     */
    public int getTotalBytes() {
        return _totalBytes;
    }

    /** @return Returns the <b>total</b> number of kilobytes (1024-byte kilo) to be transferred in the relevant request.
     */
    public int getTotalKilobytes() {
        // Integer division truncates, so 1535 bytes gives 1 and -1 gives 0.
        return _totalBytes / 1024;
    }

    /** @return Returns the <b>total</b> number of megabytes (1024^2-byte mega) to be transferred in the relevant request.
     */
    public int getTotalMegabytes() {
        return _totalBytes / 1048576;
    }

    /** @return The current recommended <pre>{@link Units}</pre> for the report data, chosen from
     * the total byte count.
     * <p>
     * If the total is the unknown value <pre>-1</pre>, <pre>BYTES</pre> is returned.
     */
    public Units getUnits() {
        if (_totalBytes == -1)
            return Units.BYTES;
        // Below 5 kB the report stays in bytes: 4096 gives BYTES, while 5120 gives KILOBYTES.
        if (_totalBytes < 5120)
            return Units.BYTES;
        // From 5 MiB up, megabytes are used: 6,000,000 bytes gives MEGABYTES, while 5,000,000
        // gives KILOBYTES.
        if (_totalBytes < 5242880) /* 5 * (1024)^2 */
            return Units.KILOBYTES;
        return Units.MEGABYTES;
    }

    /** @return The number of completed bytes so far.
     */
    public int getCompletedBytes() {
        return _completedBytes;
    }

    /** @return The number of completed kilobytes (1024-byte kilo) so far.
     */
    public int getCompletedKilobytes() {
        return _completedBytes / 1024;
    }

    /** @return The number of completed megabytes (1024^2-byte mega) so far.
     */
    public int getCompletedMegabytes() {
        return _completedBytes / 1048576;
    }

    /** @return A percentage representing the completion progress of the current transfer. If the
     * current total bytes or completed bytes is the unknown value <pre>-1</pre>, this will likely
     * return a negative or greater than 100 value.
     */
    public int getCompletionPercentage() {
        // Float division keeps the fraction, so 512 of 2048 gives 0.25 and returns 25. A zero
        // total gives NaN for 0/0, which rounds to 0, and +Infinity for a positive count, which
        // rounds to Integer.MAX_VALUE.
        return Math.round(((float)_completedBytes / (float)_totalBytes) * 100.0f);
    }
}
