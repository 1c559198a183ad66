/*
 * Submits one Log through the repository's database source and turns a failed write into plain
 * completion, so callers never see the error.
 */
package com.rensatra.core.driver.data.source

import com.rensatra.core.driver.data.delivery.Log
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class LogSubmitFunction(
				private val repository: AppRepository
) : Function<Log, CompletableSource> {

	override fun apply(log: Log): CompletableSource =
					repository.firebaseRealtimeDatabaseService.submitLog(log).onErrorComplete()
}
