package com.rensatra.core.driver.data.source

import com.rensatra.core.driver.data.delivery.Mode
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class LogSubmitFunction(
				private val repository: AppRepository
) : Function<Mode, CompletableSource> {

	/**
	 * Write failures are swallowed so one bad log never fails the surrounding chain.
	 */
	override fun apply(log: Mode): CompletableSource =
					repository.firebaseRealtimeDatabaseService.logNotification(log).onErrorComplete()
}
