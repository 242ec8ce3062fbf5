/*
 * Lets a Site fetch its cached per-site database helper, defaulting to the application-wide
 * context.
 */
@file:JvmName("DatabaseHelperKtKt")

package com.telnoria.squeaks.data

import android.content.Context

import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT

fun Site.getDatabase(
    context: Context = APP_CONTEXT
) : DatabaseHelperKt {
    return DatabaseHelperKt.getInstance(this, context)
}
