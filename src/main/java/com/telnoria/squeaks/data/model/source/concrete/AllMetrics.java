/*
 * Represents a metrics feed as a Source. Construction from site and JSON is left to Source, but
 * the ID, display name, sub-source and endpoint fragment are fixed constants here. The portrait is
 * a bundled image rather than one fetched through the callback. Asking for its squeak manager
 * returns a Metrics instance bound to this source, so callers working through the Source interface
 * get metric messages rather than squeaks.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.message.metric.Metrics;
import com.telnoria.squeaks.data.model.message.squeak.Squeaks;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;

import org.json.JSONObject;

public class AllMetrics extends Source {

    /**********
     * String Constants
     */
    public static final String ID = "00000000-0000-0000-0000-000000000000";

    /**********
     * Members
     */
    private Metrics _metrics = new Metrics(this);

/*******************************************************************************************************************************/
// region Constructors

    public AllMetrics(Site site, JSONObject allMetricsJSON) {
        super(site, allMetricsJSON);
    }

// endregion
/*******************************************************************************************************************************/
// region Methods

    @Override
    public Squeaks getSqueaksManager() {
        // The same Metrics object is returned on every call; it is created once, when this object
        // is built, with this source as its owner.
        return _metrics;
    }

// endregion
/*******************************************************************************************************************************/
// region Getters & Setters

    @Override
    public Bitmap getProfileImage(Principal.GetPortraitCallback imageCallback) {
        Bitmap bitmap;
        Resources resources = SqueaksApplication.getApplicationInstance().getResources();
        // The callback is never invoked; the bundled drawable is decoded synchronously on each
        // call, so every call produces a new Bitmap.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_all_portrait);
        return bitmap;
    }

    @Override
    public String getID() {
        // The ID comes from the class constant, not from the JSON this source was built from.
        return ID;
    }

    @Override
    public String getName() {
        return "METRICS";
    }

    @Override
    public String getSubSource(){
        return "metrics";
    }

    @Override
    public String getEndpointFragment() {
        return "/metrics";
    }

// endregion
/*******************************************************************************************************************************/
}
