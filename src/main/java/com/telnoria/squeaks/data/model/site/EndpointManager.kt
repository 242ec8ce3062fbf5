/*
 * Keeps optional local and remote endpoint clients for a site and chooses between them from the
 * site's network state.
 */
package com.telnoria.squeaks.data.model.site

class EndpointManager(private val site: Site) {

    private val local: EndpointAPI?
    private val remote: EndpointAPI?

    init {
        // Each client exists only if the site defines that endpoint, and it starts with the
        // current user's token only when someone is logged in.
        local = site.getLocalEndpoint()?.let { EndpointAPI(it.toString(), if (site.isLoggedIn()) site.getCurrentUser().token else null) }
        remote = site.getRemoteEndpoint()?.let { EndpointAPI(it.toString(), if (site.isLoggedIn()) site.getCurrentUser().token else null) }
    }


    /**
     * Updates both clients, so a token obtained after construction applies to later requests.
     */
    fun setToken(token: String) {
        local?.authToken = token
        remote?.authToken = token
    }

    suspend fun getBestEndpoint() : EndpointAPI? {

        var api : EndpointAPI? = null

        site.getNetworkStateManager().getState(null,true)
        // LOCAL returns the local client and REMOTE the remote one. Either can still be null when
        // the site lacks that endpoint.
        when (site.getNetworkStateManager().state) {
            SiteNetworkState.LOCAL -> api = local
            SiteNetworkState.REMOTE -> api = remote
            else -> {
                // For any other state, doCheck is set and getState is called again, and the method
                // returns null, so callers must handle the case of no endpoint.
                site.getNetworkStateManager().doCheck = true
                //always trigger behind the scenes refresh here
                site.getNetworkStateManager().getState(null, false)
                //do nothing and we'll return null!
            }
        }

        return api
    }

}
