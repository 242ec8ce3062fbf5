/*
 * Immutable holder of a timestamp string, a Principal and notes, each with a default.
 */
package com.telnoria.squeaks.model.message.squeak

import com.telnoria.squeaks.model.Principal

class StateDetail(
		val timestamp: String = "0001-01-01T00:00:00+00:00",
		val user: Principal = Principal.Builder().build(),
		val notes: String = ""
)
