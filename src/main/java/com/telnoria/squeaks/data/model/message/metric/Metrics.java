/*
 * A Squeaks collection for metrics: it forwards to the inherited getSqueaksAsync and
 * updateSqueaksFromDB overloads with true, and refreshes with a JSON array request to the source's
 * site whose response goes to _refreshCallback.
 */
package com.telnoria.squeaks.data.model.message.metric;

import com.telnoria.squeaks.data.model.message.squeak.Squeaks;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.network.NetworkHelper;

public class Metrics extends Squeaks
{
    public Metrics(Source source)
    {
        super(source);
    }

    @Override
    public void getSqueaksAsync(GetSqueaksCallback callback)
    {
        super.getSqueaksAsync(callback, true);
    }

    @Override
    protected void updateSqueaksFromDB()
    {
        super.updateSqueaksFromDB(true);
    }

    @Override
    public void startRefresh()
    {
        // The query parameters are built from -1, 1 and the source's endpoint fragment.
        NetworkHelper.getJsonArrayFromSite(getSource().getSite(), buildQueryParameters(-1, 1,
                getSource().getEndpointFragment()), _refreshCallback, true);
    }
}
