/*
 * Pulls a full snapshot of the signed-in user's data from the server and mirrors it into the local
 * database, in a fixed order: preferences, then principals, squeaks, metrics, filter keywords, TV
 * clients, TV channels, call-fors, escalation workflows and workflows. Each table fetched here is
 * purged and refilled only when its fetch succeeds with a non-null body. A failed table fetch
 * leaves that table as it was, posts a failure notice on the main dispatcher and lets the sequence
 * go on. A preference failure ends the refresh early, and a completion notice is posted only when
 * the sequence reaches its end.
 */
package com.telnoria.squeaks.model.site

import com.google.gson.Gson
import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.persistence.entity.CallForEntity
import com.telnoria.squeaks.persistence.entity.EscalationEntity
import com.telnoria.squeaks.persistence.entity.PrincipalEntity
import com.telnoria.squeaks.persistence.entity.TvChannelEntity
import com.telnoria.squeaks.persistence.entity.TvClientEntity
import com.telnoria.squeaks.persistence.entity.WorkflowEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** (Internal) For refreshing content from server */
internal suspend fun DataManager.fullRefreshContent(scope: CoroutineScope) {
    // With no signed-in user nothing is fetched and neither a failure nor a completion notice is
    // posted.
    val user = site.currentUser ?: return

    val preferences = site.endpointManager.getUserPreferences()
    // Each fetch returns a pair of body and status, and either a failing status or a null body
    // counts as failure. Preferences gate the rest: on failure the function returns before any
    // table is touched, so no completion notice follows.
    if (!preferences.second.isSuccess || preferences.first == null) {
        scope.launch(Dispatchers.Main) { FullRefreshNetworkFailure(preferences, this@fullRefreshContent)() }
        return
    }
    user.updatePreferences(
        context = appContext,
        newData = preferences.first!!
    )

    val serverPrincipal = site.endpointManager.getPrincipals()
    val dbPrincipal = site.database!!.principals()
    if (!serverPrincipal.second.isSuccess || serverPrincipal.first == null) {
        // The notice is launched rather than awaited, so the remaining fetches carry on while it
        // runs on the main dispatcher.
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverPrincipal)() }
    } else {
        // Purging only after a successful fetch means a failed fetch keeps the previously cached
        // principals instead of leaving the table empty.
        dbPrincipal.purge()
        for (p in serverPrincipal.first!!) {
            val principal = PrincipalEntity(
                id = p.id,
                name = p.name,
                friendlyName = p.friendlyName,
                profileImgPath = p.profileImagePath,
                type = p.type.int
            )
            dbPrincipal.insert(principal)
        }
    }

    // These helpers run in sequence between principals and TV clients, each receiving the same
    // scope.
    refreshSqueaks(scope)

    refreshMetrics(scope)

    refreshFilterKeywords(scope)

    val serverClients = site.endpointManager.getTvClients()
    val dbClients = site.database!!.tvClients()
    if (!serverClients.second.isSuccess || serverClients.first == null) {
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverClients)() }
    } else {
        dbClients.purge()
        for (p in serverClients.first!!) {
            // The whole server object is serialized with Gson into the json column alongside the
            // copied id, name and description; a new Gson instance is created for each item.
            val json = Gson().toJson(p)
            val tvClient = TvClientEntity(
                id = p.id,
                name = p.name,
                description = p.description,
                json = json,
            )
            dbClients.insert(tvClient)
        }
    }

    val serverChannels = site.endpointManager.getTvChannels()
    val dbChannels = site.database!!.tvChannels()
    if (!serverChannels.second.isSuccess || serverChannels.first == null) {
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverChannels)() }
    } else {
        dbChannels.purge()
        for (p in serverChannels.first!!) {
            val json = Gson().toJson(p)
            val tvChannel = TvChannelEntity(
                id = p.id,
                name = p.name,
                description = p.description,
                json = json
            )
            dbChannels.insert(tvChannel)
        }
    }

    val serverCallFors = site.endpointManager.getCallFors()
    val dbCallFors = site.database!!.callFors()
    if (!serverCallFors.second.isSuccess || serverCallFors.first == null) {
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverCallFors)() }
    } else {
        dbCallFors.purge()
        for (p in serverCallFors.first!!) {
            val entity = CallForEntity(
                id = p.id,
                name = p.name
            )
            dbCallFors.insert(entity)
        }
    }

    val serverEscalations = site.endpointManager.getEscalationWorkflows()
    val dbWorkflows = site.database!!.escalations()
    if (!serverEscalations.second.isSuccess || serverEscalations.first == null) {
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverEscalations)() }
    } else {
        // Escalation workflows go into the escalations table, kept apart from the workflows table
        // refilled below.
        dbWorkflows.purge()
        for (p in serverEscalations.first!!) {
            val workflow = EscalationEntity(
                id = p.id,
                workflowId = p.workflowID,
                name = p.name
            )
            dbWorkflows.insert(workflow)
        }
    }

    val serverWorkflows = site.endpointManager.getWorkflows()
    val dbWorkflow = site.database!!.workflows()
    if (!serverWorkflows.second.isSuccess || serverWorkflows.first == null) {
        scope.launch(Dispatchers.Main) { RefreshDataFailure(this@fullRefreshContent, serverWorkflows)() }
    } else {
        dbWorkflow.purge()
        for (p in serverWorkflows.first!!) {
            // A workflow without an id is stored under emptyUUID, so every such workflow is given
            // that same id.
            val pID = p.id ?: emptyUUID
            val workflowEntity = WorkflowEntity(
                id = pID,
                name = p.name,
                description = p.description
            )
            dbWorkflow.insert(workflowEntity)
        }
    }

    // Posted even when some table fetches failed, so completion means the sequence ran through,
    // not that every table was refreshed.
    scope.launch(Dispatchers.Main) { FullRefreshCompleted(this@fullRefreshContent)() }
}
