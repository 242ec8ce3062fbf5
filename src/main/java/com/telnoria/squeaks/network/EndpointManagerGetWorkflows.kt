/*
 * Adds a suspending EndpointAPI call that returns squeaksAPICommon.getWorkflows() unchanged.
 */
package com.telnoria.squeaks.network

suspend fun EndpointAPI.getWorkflows() = squeaksAPICommon.getWorkflows()
