/*
 * Declares a read-only list of reference entities for implementing types to supply.
 */
package com.telnoria.squeaks.interfaces

import com.telnoria.squeaks.persistence.entity.ReferenceEntity

interface ReferencesHolder {
    val references: List<ReferenceEntity>
}
