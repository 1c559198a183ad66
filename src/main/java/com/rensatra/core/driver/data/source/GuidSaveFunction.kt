/*
 * Wraps a Guid in a Completable that, once subscribed, stores it in the repository's
 * preferencesService through GuidWriter; nothing is written before subscription.
 */
package com.rensatra.core.driver.data.source

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.os.GuidStore.GuidWriter
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class GuidSaveFunction(
				private val repository: AppRepository
) : Function<Guid, CompletableSource> {

	override fun apply(guid: Guid): CompletableSource =
					Completable.create(GuidWriter(repository.preferencesService, guid))
}
