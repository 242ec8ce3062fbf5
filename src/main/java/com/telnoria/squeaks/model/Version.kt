/*
 * Models a version of two to four numeric parts, with an ordering, value equality and a text form,
 * and extracts one from free text. compareTo checks major, then minor, then build, then revision,
 * and an absent optional part ranks below any present one, so 1.0 < 1.0.0 < 1.0.0.1. equals and
 * hashCode both use all four parts, so equal versions hash alike and compareTo returns 0 for them
 * first.
 */
package com.telnoria.squeaks.model

import com.telnoria.squeaks.safeGetAt

class Version(val major: Int = 1,
              val minor: Int = 0,
              val build: Int? = null,
              val revision: Int? = null) {

    operator fun compareTo(other: Version) : Int {
        when {
            this == other -> return 0
            major > other.major -> return 1
            major < other.major -> return -1
            minor > other.minor -> return 1
            minor < other.minor -> return -1
            build != null && other.build == null -> return 1
            build != null && other.build != null && build > other.build -> return 1
            build != null && other.build != null && build < other.build -> return -1
            build == null && other.build != null-> return -1
            revision != null && other.revision == null -> return 1
            revision != null && other.revision != null && revision > other.revision-> return 1
            revision != null && other.revision != null && revision < other.revision-> return -1
            revision == null && other.revision != null-> return -1
            else -> return 0
        }
    }

    override fun equals(other: Any?): Boolean {
        // run rebinds this to other, so this@Version names the receiver; a null other skips the
        // block and falls through to false.
        other?.run {
            if (this is Version) {
                return this.major == this@Version.major &&
                        this.minor == this@Version.minor &&
                        this.build == this@Version.build &&
                        this.revision == this@Version.revision
            } else return false
        }
        return false
    }

    override fun hashCode(): Int {
        return arrayOf(major, minor, build, revision).contentHashCode()
    }

    override fun toString(): String {
        // Absent parts are left out, so Version(1, 2) prints 1.2, while Version(1, 2, null, 7)
        // prints 1.2.7, which parse reads back as build 7.
        return "$major.$minor${if (build == null) "" else ".$build"}${if (revision == null) "" else ".$revision"}"
    }

    companion object {
        val V1_0_5_0 = Version(major = 1, minor = 0, build = 5, revision = 0)
        val V2_0_0_15 = Version(major = 2, minor = 0, build = 0, revision = 15)
        val V3_0_0_15 = Version(major = 3, minor = 0, build = 0, revision = 15)
        val V3_0_15_0 = Version(major = 3, minor = 0, build = 15, revision = 0)

        fun parse(string: String): Version? {
            // find takes the first match anywhere in the text, so "app 2.5.1 beta" gives 2.5.1;
            // the dots before the optional parts are themselves optional.
            val regex = Regex(pattern = "([0-9]+)\\.([0-9]+)\\.?([0-9]+)?\\.?([0-9]+)?")
            regex.find(input = string)?.run {
                // A value past Int range makes toInt throw; Kotlin reports an unmatched optional
                // group as empty text, which toIntOrNull turns into null.
                if (this.groupValues.size < 2) return null
                // groupValues[0] is the whole match; the captured parts start at index 1
                return Version(
                    this.groupValues[1].toInt(),
                    this.groupValues[2].toInt(),
                    groupValues.safeGetAt(3)?.toIntOrNull(),
                    groupValues.safeGetAt(4)?.toIntOrNull())
            } ?: return null
        }
    }
}
