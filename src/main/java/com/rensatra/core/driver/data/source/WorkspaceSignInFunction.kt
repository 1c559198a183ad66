/*
 * Turns a sign-in token into a signed-in session with the driver's workspace set up, and emits
 * another device's guid when one is found. It signs in first, and only then fetches the FCM token
 * and the local guid and reads the stored workspace guid once. In both branches it writes
 * availability true with the FCM token and the local guid, and each failing step is reported to
 * Bugsnag before the error propagates.
 */
package com.rensatra.core.driver.data.source

import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.firebase.FcmSource.FcmTokenOnSubscribe
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSource
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSource.TokenSignInCompletable
import com.rensatra.core.driver.data.source.firebase.WorkspaceGuidLoader
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.functions.Function

class WorkspaceSignInFunction(
				private val repository: AppRepository
) : Function<String, MaybeSource<Guid>> {

	override fun apply(firebaseToken: String): MaybeSource<Guid> {

		// A failed sign-in is returned unchanged, without the sign-out below, because
		// onErrorResumeNext wraps only the workspace part.
		val signIn = Completable.create(TokenSignInCompletable(firebaseToken))

		// Emits the remote guid only when it differs from the local one
		val workspace: Maybe<Guid> = Single.create(FcmTokenOnSubscribe)
						.doOnError { Bugsnag.notify(RuntimeException("enableUserWorkspace.token", it)) }
						.flatMapMaybe { fcmToken ->
							repository.preferencesService.localGuid()
											.doOnError { Bugsnag.notify(RuntimeException("enableUserWorkspace.getGuid", it)) }
											.flatMapMaybe { localGuid ->
												val dataSource = repository.firebaseRealtimeDatabaseService
												// With no stored workspace guid, switchIfEmpty
												// writes the values and ends empty; with one, the
												// same write runs before the ids are compared.
												// Example: local A and remote B emit B, while local
												// A and remote A end empty.
												dataSource.pathsFlowable
																.take(1)
																.switchMap(WorkspaceGuidLoader(dataSource))
																.firstElement()
																.switchIfEmpty(
																				repository.firebaseRealtimeDatabaseService
																								.setDriverAvailability(true, fcmToken, localGuid)
																								.doOnError {
																									Bugsnag.notify(RuntimeException("enableUserWorkspace.setWorkspaceValues.onError", it))
																								}
																								.andThen(Maybe.empty<Guid>())
																)
																.flatMap { remoteGuid ->
																	repository.firebaseRealtimeDatabaseService
																					.setDriverAvailability(true, fcmToken, localGuid)
																					.doOnError {
																						Bugsnag.notify(RuntimeException("enableUserWorkspace.setWorkspaceValues.flatMap", it))
																					}
																					.andThen(
																									if (localGuid.id != remoteGuid.id) Maybe.just(remoteGuid)
																									else Maybe.empty<Guid>()
																					)
																}
											}
						}

		// A failure after the sign-in signs out again, so no half set-up session stays. An empty
		// result, with no other device's guid, is a plain login.
		return signIn.andThen(
						workspace.onErrorResumeNext { error: Throwable ->
										FirebaseAuthSource.signOut()
														.andThen(Maybe.error<Guid>(error))
						}
		)
	}
}
