/*
 * Checks two paths through Metric's JSON handling. One rebuilds a metric from the JSON it wrote
 * itself and compares the parsed fields. The other feeds a live value to a metric that has no
 * history.
 */
package com.telnoria.squeaks.data.model.message.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricTest {

    /** The cache keeps a metric as its own JSON and rebuilds it from there (DatabaseHelper.upsertMetric, selectSqueaks). */
    @Test
    public void metricRebuiltFromItsOwnJsonKeepsHeaderColorTextValueAndOpenRule() throws Exception {
        // The color rule sets only value1, so its lesser-than bound is left unset.
        Metric metric = new Metric(null, new JSONObject()
                .put("name", "Line status")
                .put("headerColor", "#336699")
                .put("current", new JSONObject().put("dataType", 4).put("value", "Running"))
                .put("colorRules", new JSONArray().put(new JSONObject().put("value1", 5).put("color", 2))));

        Metric rebuilt = new Metric(null, metric.toJSONObject());

        // A six-digit color gains full alpha: #336699 comes back as 0xFF336699.
        assertEquals(0xFF336699, rebuilt.getHeaderColor());
        assertEquals("Running", rebuilt.getCurrent().getValue());
        // The unset lesser-than bound survives the round trip as NaN.
        assertTrue(Double.isNaN(rebuilt.getColorRules().get(0).getLesserThanValue()));
    }

    /** A live value (Site.updateMetric) reaches a metric whose JSON had no history, or a null one. */
    @Test
    public void metricWithoutHistoryTakesALiveValue() throws Exception {
        // Covers both the history key missing and the key present as JSONObject.NULL.
        for (JSONObject json : new JSONObject[] {new JSONObject(), new JSONObject().put("metricHistory", JSONObject.NULL)}) {
            // json.put returns the same object, so the name is added to the array's own element.
            Metric metric = new Metric(null, json.put("name", "Units"));
            metric.updateValue(new JSONObject().put("value", 7).put("unixTime", 100));
            // The integer 7 comes back as the text "7.0".
            assertEquals("7.0", metric.getCurrent().getValue());
            // A single update leaves a history of exactly one value.
            assertEquals(1, metric.getFifteenLatestValues().size());
        }
    }
}
