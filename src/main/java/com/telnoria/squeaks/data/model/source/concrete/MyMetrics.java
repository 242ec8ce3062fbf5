/*
 * Represents the current user's metrics feed as a Source. Its ID is taken from the site's current
 * user on each call, so it follows whoever is signed in at that moment. Its squeak manager is a
 * Metrics instance owned by this source, and its endpoint fragment and sub-source are fixed
 * strings. The portrait is the same bundled drawable that AllMetrics, Everything and MySqueaks
 * use.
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

public class MyMetrics extends Source {

    /**********
     * Members
     */
    private Metrics _metrics = new Metrics(this);

/*******************************************************************************************************************************/
// region Constructors

    public MyMetrics(Site site, JSONObject allMetricsJSON) {
        super(site, allMetricsJSON);
    }

// endregion
/*******************************************************************************************************************************/
// region Methods

    @Override
    public Squeaks getSqueaksManager() {
        return _metrics;
    }

// endregion
/*******************************************************************************************************************************/
// region Getters & Setters

    @Override
    public String getSubSource(){
        // Capitalised here, while AllMetrics returns a lower-case value alongside the same
        // endpoint fragment.
        return "Metrics";
    }

    @Override
    public String getEndpointFragment() {
        return "/metrics";
    }

    @Override
    public String getID() {
        // Evaluated on every call, so the site must have a current user whenever this runs, and
        // the value changes if that user changes.
        return getSite().getCurrentUser().getID();
    }

    @Override
    public Bitmap getProfileImage(Principal.GetPortraitCallback imageCallback) {
        Bitmap bitmap;
        Resources resources = SqueaksApplication.getApplicationInstance().getResources();
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_all_portrait);
        return bitmap;
    }

    @Override
    public String getName() {
        return "MY METRICS";
    }


// endregion
/*******************************************************************************************************************************/
}
