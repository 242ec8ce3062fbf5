/*
 * A catch-all Source whose identity does not come from its JSON: it reports a class-level constant
 * ID and the name EVERYTHING, and shows a bundled portrait. Construction is left to Source, and
 * CalledFor extends this class, inheriting the ID and image.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;

import org.json.JSONObject;

public class Everything extends Source {

    /**********
     * String Constants
     */
    public static final String ID = "00000000-0000-0000-0000-000000000000";

/*******************************************************************************************************************************/
// region Constructors

    public Everything(Site site, JSONObject everythingJSON) {
        super(site, everythingJSON);
    }

// endregion
/*******************************************************************************************************************************/
// region Getters & Setters

    @Override
    public Bitmap getProfileImage(Principal.GetPortraitCallback imageCallback) {
        Bitmap bitmap;
        Resources resources = SqueaksApplication.getApplicationInstance().getResources();
        // The portrait callback is ignored, and the bundled drawable is decoded on each call, so
        // every call returns a fresh Bitmap.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_all_portrait);
        return bitmap;
    }

    @Override
    public String getID() {
        // Returns the class constant, so every instance reports the same ID regardless of its
        // JSON.
        return ID;
    }

    @Override
    public String getName() {
        return "EVERYTHING";
    }

// endregion
/*******************************************************************************************************************************/
}
