/*
 * A concrete Source for users that adds nothing; construction and all behaviour are inherited from
 * Source unchanged.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;

import org.json.JSONObject;

public class User extends Source {

    /**********
     * Constructor
     */
    public User(Site site, JSONObject userJSON) {
        super(site, userJSON);
    }

}
