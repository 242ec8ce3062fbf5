/*
 * Fetches all escalation workflows from squeaksAPICommon.getEscalations, returning its list as
 * given.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow

suspend fun EndpointAPI.getEscalationWorkflows() : List<EscalationWorkflow> {
    return squeaksAPICommon.getEscalations()
}
