/*
 * Principal subtype that adds a SubSource and a canManage flag.
 */
package com.telnoria.squeaks.model

import java.util.UUID

/**
 * Constructor parameter order differs from Principal's, so the arguments are reordered when passed
 * up.
 */
class ActiveSource(
    id: UUID,
    name: String,
    deviceName: String,
    profileImagePath: String,
    type: Principal.Type,
    friendlyName: String,
    val subSource: SubSource,
    val canManage: Boolean
) : Principal(id, name, deviceName, friendlyName, profileImagePath, type)
