/*
 * Keeps all of Everything's behaviour, including its ID and portrait, and changes only the display
 * name.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import com.telnoria.squeaks.data.model.site.Site;

import org.json.JSONObject;

public class CalledFor extends Everything{

    public CalledFor(Site site, JSONObject everythingJSON) {
        super(site, everythingJSON);
    }

    @Override
    public String getName() {
        return "CALLED FOR";
    }
}
