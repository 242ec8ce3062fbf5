/*
 * A concrete Source with no behaviour of its own; construction and every method come straight from
 * Source.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;

import org.json.JSONObject;

public class DataSource extends Source {

    /**********
     * Constructor
     */
    public DataSource(Site site, JSONObject dataSourceJSON) {
        super(site, dataSourceJSON);
    }

}
