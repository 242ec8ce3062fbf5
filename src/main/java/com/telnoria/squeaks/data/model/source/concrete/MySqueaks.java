/*
 * Represents the signed-in user's own squeaks as a Source. Construction is inherited, the ID is
 * looked up from the site's current user on each call, and the name and bundled portrait are
 * fixed.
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

public class MySqueaks extends Source {

/*******************************************************************************************************************************/
// region Constructors

    public MySqueaks(Site site, JSONObject mySqueaksJSON) {
        super(site, mySqueaksJSON);
    }

// endregion
/*******************************************************************************************************************************/
// region Getters & Setters

    @Override
    public String getID() {
        // No ID is stored; the site must have a current user whenever this is called, and a change
        // of user changes the result.
        return getSite().getCurrentUser().getID();
    }

    @Override
    public Bitmap getProfileImage(Principal.GetPortraitCallback imageCallback) {
        Bitmap bitmap;
        Resources resources = SqueaksApplication.getApplicationInstance().getResources();
        // The portrait callback is unused; a new Bitmap is decoded from the bundled drawable on
        // every call.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_all_portrait);
        return bitmap;
    }

    @Override
    public String getName() {
        return "MY SQUEAKS";
    }

// endregion
/*******************************************************************************************************************************/
}
