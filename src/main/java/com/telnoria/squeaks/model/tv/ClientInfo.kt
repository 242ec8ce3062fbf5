/*
 * Read-only snapshot of one client's state: timestamp string, CPU and RAM figures, multiview
 * memory in MB, OS details, version, disk space in GB, paused flag.
 */
package com.telnoria.squeaks.model.tv

import java.util.UUID

class ClientInfo (
        val id: UUID,
        val timestamp: String,
        val cpuUsage: Float,
        val availableRAM: Float,
        val installRAM: Float,
        val totalMemoryUsageByAllMultiViewProcessesInMB: Long,
        val osFullName: String,
        val osVersion: String,
        val version: String,
        val totalDiskSpaceInGB: Float,
        val availableDiskSpaceInGB: Float,
        val isPaused: Boolean
)
{
}
