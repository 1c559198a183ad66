/*
 * Gives the app one entry point to its auth, device, permission, location, notification and
 * realtime database sources. Almost every query first resolves the database paths with pathsSingle
 * or pathsFlowable and passes them to a loader or function object that does the read or write, so
 * paths are looked up per call rather than kept here. Streams that several screens watch, such as
 * sign-in state, guid conflicts, permissions and GPS state, are shared and replay their latest
 * value. The constructor starts background subscriptions for logs, status updates, the app version
 * and process records, all collected in one CompositeDisposable.
 */
package com.rensatra.core.driver.data.source

import android.app.Application
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Process
import android.text.format.DateUtils
import androidx.lifecycle.Lifecycle
import com.bugfender.sdk.Bugfender
import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.delivery.ImportantNumber
import com.rensatra.core.driver.data.delivery.LogOrdersPickupConfirmation
import com.rensatra.core.driver.data.delivery.LogRouteAcceptedOrders
import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.extension.coordinate
import com.rensatra.core.driver.data.source.extension.isWithin
import com.rensatra.core.driver.data.source.firebase.DriverImportantNumbersLoader
import com.rensatra.core.driver.data.source.firebase.DriverNameLoader
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource.OrderStatusFetcher
import com.rensatra.core.driver.data.source.firebase.PickupLocationFlowable
import com.rensatra.core.driver.data.source.firebase.PickupLocationMapper
import com.rensatra.core.driver.data.source.firebase.PickupLocationNameLoader
import com.rensatra.core.driver.data.source.firebase.WayPointsFlowable
import com.rensatra.core.driver.data.delivery.BrandNameLanguage
import com.rensatra.core.driver.data.delivery.ProcessRecord
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.schedulers.AppSchedulers
import com.rensatra.core.driver.data.source.catalyst.CatalystService
import com.rensatra.core.driver.data.source.exception.LogoutWithActiveOrdersException
import com.rensatra.core.driver.data.source.extension.buildLogApplicationState
import com.rensatra.core.driver.data.source.extension.buildLogNotificationSingle
import com.rensatra.core.driver.data.source.extension.buildLogOrdersDeliverySingle
import com.rensatra.core.driver.data.source.extension.buildLogRouteFlowable
import com.rensatra.core.driver.data.source.extension.buildOrderDriverStatusUpdateFlowable
import com.rensatra.core.driver.data.source.firebase.ActiveOrdersLoader
import com.rensatra.core.driver.data.source.firebase.ConfirmDeliveryFunction
import com.rensatra.core.driver.data.source.firebase.ConnectedLoader
import com.rensatra.core.driver.data.source.firebase.AppVersionUpdate
import com.rensatra.core.driver.data.source.firebase.AvailableFlagUpdate
import com.rensatra.core.driver.data.source.firebase.AvailableFlagLoader
import com.rensatra.core.driver.data.source.firebase.DriverOrderStatusCompletable
import com.rensatra.core.driver.data.source.firebase.FcmSource
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSource
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource
import com.rensatra.core.driver.data.source.firebase.OrderBrandNameLoader
import com.rensatra.core.driver.data.source.firebase.OrderCoordinateLoader
import com.rensatra.core.driver.data.source.firebase.OrderCustomerNamesLoader
import com.rensatra.core.driver.data.source.firebase.OrderDriverStatusLoader
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource.OrderFetcher
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource.OrderNamesFetcher
import com.rensatra.core.driver.data.source.firebase.OrdersLoader
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource.CurrentWayPointLoader
import com.rensatra.core.driver.data.source.firebase.OrderListFlowable
import com.rensatra.core.driver.data.source.firebase.ProcessLogUpdate
import com.rensatra.core.driver.data.source.firebase.RemoteGuidLoader
import com.rensatra.core.driver.data.source.firebase.StorageSource
import com.rensatra.core.driver.data.source.os.DeviceIdSource
import com.rensatra.core.driver.data.source.os.GuidStore
import com.rensatra.core.driver.data.source.os.LifecycleStates
import com.rensatra.core.driver.data.source.os.PermissionChecks
import com.rensatra.core.driver.data.source.os.notification.NotificationPublisher
import com.rensatra.core.driver.data.source.os.location.GpsProviderMonitor
import com.rensatra.core.driver.data.source.os.location.LocationUpdates
import com.rensatra.core.driver.util.versionNameSingle
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.concurrent.TimeUnit

class AppRepository(
        private val application: Application,
        private val appSchedulers: AppSchedulers,
        private val deviceGuidService: DeviceIdSource,
        internal val preferencesService: GuidStore,
        val permissionsService: PermissionChecks,
        val locationService: GpsProviderMonitor,
        private val fusedLocationService: LocationUpdates,
        private val lifecycleService: LifecycleStates,
        val notificationService: NotificationPublisher,
        val catalystService: CatalystService,
        private val firebaseAuthService: FirebaseAuthSource,
        private val firebaseInstanceIdService: FcmSource,
        val firebaseRealtimeDatabaseService: FirebaseDataSource,
        private val firebaseCloudStorageService: StorageSource
) {

	companion object {
		@JvmStatic
		fun currentWayPointFlowable(repository: AppRepository) =
						with(repository.firebaseRealtimeDatabaseService) {
							// Resolves the database paths once, then follows the waypoint stream
							// that CurrentWayPointLoader builds from them.
							pathsSingle().flatMapPublisher(CurrentWayPointLoader(this))
						}
	}

	/**
	 * A getter rather than a stored value: each read returns a fresh Flowable from the companion
	 * function.
	 */
	val currentWayPointFlowable get() = currentWayPointFlowable(this)

	/**
	 * Collects every subscription that the init block starts.
	 */
	private val disposables = CompositeDisposable()

	/**
	 * Maps each auth state to whether a user is signed in, and an auth stream error becomes one
	 * final false. share().replay(1).refCount() gives late subscribers the last value and drops
	 * the upstream once nobody listens.
	 */
	val userSignedInFlowable: Flowable<Boolean> =
					firebaseAuthService.authStateFlow
									.doOnNext { auth ->
										val driverId = auth.currentUser?.uid
										// Tags crash and remote log reports with the signed-in
										// uid; after sign-out the uid passed here is null.
										Bugsnag.setUserId(driverId)
										Bugfender.setDeviceString("\$driver_id", driverId)
									}
									.map { it.currentUser != null }
									.onErrorReturn { false }
									.share()
									.replay(1)
									.refCount()

	// Emits (local, remote) when another, newer device guid is registered for the driver
	val guidConflictFlowable: Flowable<Pair<Guid, Guid>> =
					userSignedInFlowable
									.filter { it }
									.switchMap { _ ->
										with(firebaseRealtimeDatabaseService) {
											// Runs only while signed in: switchMap drops the
											// remote guid watch when the user signs out, and
											// reloads it whenever the paths change.
											pathsFlowable.switchMap(RemoteGuidLoader(this))
										}
														.switchMap { remoteGuid ->
															preferencesService.localGuid().flatMapPublisher { localGuid ->
																if (localGuid.id != remoteGuid.id && localGuid.timestamp < remoteGuid.timestamp)
																	// Emits only when the ids differ and the local guid
																	// is older. Example: local (A, 100) and remote (B,
																	// 200) emit the pair, while remote (B, 50) or remote
																	// (A, 200) emit nothing. A later error ends the
																	// inner stream silently instead of reaching
																	// subscribers.
																	Flowable.just(Pair(localGuid, remoteGuid))
																else Flowable.never<Pair<Guid, Guid>>()
															}
														}
														.onErrorResumeNext(Flowable.never<Pair<Guid, Guid>>())
									}
									.share()
									.replay(1)
									.refCount()

	val connectionStatusFlowable: Flowable<Boolean> =
					firebaseRealtimeDatabaseService.connectionStatusFlowable

	/**
	 * Replayed so that a subscriber arriving after the permission result still sees it; the phone
	 * and camera permission streams below are shared the same way.
	 */
	val permissionsAccessFineLocationFlowable: Flowable<Resource<Unit>> =
					permissionsService.accessFineLocationPermission
									.share()
									.replay(1)
									.refCount()

	val callPhonePermission: Flowable<Resource<Unit>> =
					permissionsService.callPhonePermission
									.share()
									.replay(1)
									.refCount()

	val cameraPermission: Flowable<Resource<Unit>> =
					permissionsService.cameraPermission
									.share()
									.replay(1)
									.refCount()

	/**
	 * Unlike refCount, autoConnect keeps the lifecycle source subscribed after the last subscriber
	 * leaves; the init block subscribes to it, so it starts together with the repository.
	 */
	val lifecycleEventFlowable: Flowable<Lifecycle.Event> =
					lifecycleService
									.lifecycleMonitorFlowable
									.share()
									.replay(1)
									.autoConnect()

	/**
	 * GPS provider states are watched only while fine location is granted. Otherwise a single idle
	 * resource is emitted.
	 */
	val locationServiceGpsProviderFlowable: Flowable<Resource<Any?>> =
					permissionsAccessFineLocationFlowable
									.switchMap { resource ->
										if (Status.SUCCESS == resource.status) locationService.gpsProviderStates
										else Flowable.just(Resource.idle())
									}
									.share()
									.replay(1)
									.refCount()

	/**
	 * Not shared, so every subscriber gets its own switchMap into the fused location stream. When
	 * the GPS state leaves SUCCESS, the current location stream is dropped and nothing is emitted
	 * until the state returns.
	 */
	val locationUpdatesFlowable: Flowable<Location> =
					locationServiceGpsProviderFlowable
									.switchMap { resource ->
										if (Status.SUCCESS == resource.status) fusedLocationService.locationUpdates
										else Flowable.never<Location>()
									}

	/**
	 * The field initializers above run before this block, so the shared streams already exist when
	 * these subscriptions start.
	 */
	init {

		Bugfender.d("SketchAppRepository", "init")

		// Each move to the foreground or background, ON_START or ON_STOP, sends an explicit
		// broadcast to ActivateForegroundServiceBroadcastReceiver.
		disposables.add(lifecycleEventFlowable
						.filter { it == Lifecycle.Event.ON_STOP || it == Lifecycle.Event.ON_START }
						.map { Unit }
						.subscribe {
							application.sendBroadcast(
											Intent(
															application,
															ActivateForegroundServiceBroadcastReceiver::class.java
											)
							)
						}
		)

		disposables.add(
						buildLogRouteFlowable()
										.flatMap { log ->
											Bugfender.d(
															"logRouteFlowable",
															"submitLog=$log"
											)
											// andThen turns each finished write into one Unit so
											// flatMap can go on. On any error, retryWhen waits 5
											// seconds and resubscribes to the whole route log
											// chain.
											firebaseRealtimeDatabaseService.submitLog(log).andThen(Flowable.just(Unit))
										}
										.doOnError { Bugfender.d("logRouteFlowable", "error=$it") }
										.retryWhen { it.delay(5, TimeUnit.SECONDS) }
										.subscribe()
		)

		disposables.add(
						buildOrderDriverStatusUpdateFlowable()
										.flatMapCompletable { update ->
											Bugfender.d(
															"buildOrderDriverStatusUpdateFlowable",
															"submitOrderDriverStatusUpdate=$update"
											)
											with(firebaseRealtimeDatabaseService) {
												// Each update resolves the paths afresh. As above,
												// any failure restarts the whole update stream after
												// 5 seconds.
												pathsSingle().flatMapCompletable(DriverOrderStatusCompletable(this, update))
											}
										}
										.doOnError { Bugfender.d("buildOrderDriverStatusUpdateFlowable", "error=$it") }
										.retryWhen { it.delay(5, TimeUnit.SECONDS) }
										.subscribe()
		)

		// Application state logs retry after one minute instead, and their failures are not
		// logged.
		disposables.add(
						buildLogApplicationState()
										.flatMapCompletable { log -> firebaseRealtimeDatabaseService.submitLog(log) }
										.retryWhen { it.delay(1, TimeUnit.MINUTES) }
										.subscribe()
		)

		// Any detected guid conflict signs this device out, and errors and completion are ignored.
		disposables.add(guidConflictFlowable
						.flatMapCompletable { FirebaseAuthSource.signOut() }
						.subscribe({ }, { })
		)

		// Forwards every auth state into the data source's authSubject; a stream error just ends
		// the forwarding.
		disposables.add(firebaseAuthService.authStateFlow
						.subscribe({ firebaseRealtimeDatabaseService.authSubject.onNext(it) }, { })
		)

		// While disconnected but still marked available, report unavailability every 15 minutes
		disposables.add(
						with(firebaseRealtimeDatabaseService) {
							// The 15-minute timer fires once, after the driver is seen
							// disconnected and available. Any change in connection or availability
							// cancels it through switchMap, and an availability read error counts
							// as unavailable.
							pathsSingle().flatMapPublisher(ConnectedLoader(this))
						}
										.switchMap { connected ->
											if (!connected) driverAvailabilityFlowable()
															.onErrorReturn { false }
															.switchMap { available ->
																if (available) Flowable.timer(15, TimeUnit.MINUTES).map { Unit }
																else Flowable.never<Unit>()
															}
											else Flowable.never<Unit>()
										}
										.switchMapCompletable {
											// switchMapCompletable cancels a pending notification
											// when a newer tick arrives. Notification errors are
											// logged and swallowed, so only upstream errors reach
											// the 2-second retry.
											notificationService.notifyDeviceUnavailable()
															.doOnComplete {
																Bugfender.d("connectedFlowable", "notifyOfUnavailabilityToReceiveNewOrders() success")
															}
															.doOnError {
																Bugfender.d("connectedFlowable", "notifyOfUnavailabilityToReceiveNewOrders() error=$it")
															}
															.onErrorComplete()
										}
										.retryWhen { it.delay(2, TimeUnit.SECONDS) }
										.subscribe()
		)

		// versionNameSingle is an Application extension, which is why it runs inside
		// with(application).
		with(application) {

			// Writes the app version name through AppVersionUpdate. Any failure is dropped.
			disposables.add(
							versionNameSingle()
											.flatMapCompletable { versionName ->
												with(firebaseRealtimeDatabaseService) {
													pathsSingle().flatMapCompletable(AppVersionUpdate(this, versionName))
												}
											}
											.onErrorComplete()
											.subscribe()
			)
		}

		// Record the process id on devices known to kill background apps
		disposables.add(
						when {
							// Devices whose manufacturer name contains neither huawei nor samsung
							// skip this and complete at once. On the other path, onErrorComplete
							// drops any failure.
							Build.MANUFACTURER
											.run { contains("huawei", ignoreCase = true) or contains("samsung", ignoreCase = true) }.not() -> Completable.complete()
							else -> firebaseRealtimeDatabaseService
											.fetchProcessRecords()
											.map { pids ->
												val last = pids.lastOrNull()
												// overwrite is true only when a record exists and
												// the newest one, last in the list, is not from
												// today. Example: a last record from yesterday gives
												// true, while no records or a last record from today
												// give false.
												last != null && !DateUtils.isToday(last.timestamp)
											}
											.flatMapCompletable { overwrite ->
												val pid = ProcessRecord(
																Date().time,
																Process.myPid().toString()
												)
												with(firebaseRealtimeDatabaseService) {
													// Stores the current time with Process.myPid() as
													// text, and passes overwrite through to
													// ProcessLogUpdate.
													pathsSingle().flatMapCompletable(ProcessLogUpdate(this, overwrite, pid))
												}
											}
						}.onErrorComplete().subscribe()
		)
	}

	fun orderListFlowable(): Flowable<List<DeliveryOrder>> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMapPublisher(OrderListFlowable(this))
					}


	/**
	 * Fails with LogoutWithActiveOrdersException while the driver has active orders. Otherwise it
	 * marks the driver unavailable with a null token and guid, then signs out.
	 */
	fun logout(): Completable {
		val dataSource = firebaseRealtimeDatabaseService
		// take(1) reads the active-order flag once, so the Completable ends after one decision
		// instead of following later changes.
		return dataSource.pathsFlowable
						.switchMap(ActiveOrdersLoader(dataSource))
						.take(1)
						.flatMapCompletable { driverHasActiveOrders ->
							if (!driverHasActiveOrders) firebaseRealtimeDatabaseService
											.setDriverAvailability(false, null, null)
											.andThen(FirebaseAuthSource.signOut())
							else Completable.error(LogoutWithActiveOrdersException)
						}
	}

	fun getOrders(orderIds: List<String>): Single<List<DeliveryOrder>> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMap(OrdersLoader(this, orderIds))
					}

	fun getOrder(orderId: String): Single<DeliveryOrder> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMap(OrderFetcher(this, orderId))
					}


	fun getOrderNames(orderIds: List<String>): Single<List<String>> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMap(OrderNamesFetcher(this, orderIds))
					}

	fun getOrderCustomerNames(orderIds: List<String>): Single<List<String>> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMap(OrderCustomerNamesLoader(this, orderIds))
					}

	fun getOrderDriverStatusFlowable(orderId: String): Flowable<DeliveryOrder.DriverStatus> =
					firebaseRealtimeDatabaseService.run {
						pathsSingle().flatMapPublisher(OrderDriverStatusLoader(this, orderId))
					}

	fun getOrderBrandName(orderId: String, locale: BrandNameLanguage): Single<String> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMap(OrderBrandNameLoader(this, orderId, locale))
	}

	fun getOrderCoordinate(orderId: String): Single<Coordinate> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMap(OrderCoordinateLoader(this, orderId))
	}

	/**
	 * Follows the available flag and reloads it whenever the paths change.
	 */
	fun driverAvailabilityFlowable(): Flowable<Boolean> = firebaseRealtimeDatabaseService.run {
		pathsFlowable.switchMap(AvailableFlagLoader(this))
	}


	fun setDriverAvailability(isAvailable: Boolean): Completable = firebaseRealtimeDatabaseService.run {
		// take(1) writes with the first paths only, so the Completable completes after one write.
		pathsFlowable
						.take(1)
						.flatMapCompletable(AvailableFlagUpdate(this, isAvailable))
	}

	fun confirmDelivery(
					currentLocation: Location,
					wayPointId: String,
					wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
					endDriverCoordinate: Coordinate?,
					pickupConfirmed: Boolean?
	): Completable {

		// Builds the delivery logs from the current and end positions before anything is written;
		// if building fails, nothing is written.
		return buildLogOrdersDeliverySingle(currentLocation, endDriverCoordinate, wayPointOrderDeliveryStatuses)
						.flatMapCompletable { logs ->
							Bugfender.d("SketchAppRepository", "confirmDelivery beforeFirebaseRealtimeDatabaseService.confirmDelivery=${wayPointOrderDeliveryStatuses.toString()}")
							with(firebaseRealtimeDatabaseService) {
								pathsSingle().flatMapCompletable(
												ConfirmDeliveryFunction(
																this,
																wayPointOrderDeliveryStatuses,
																logs,
																pickupConfirmed,
																wayPointId
												)
								)
							}
						}
	}

	fun fetchOrderStatus(orderId: String): Single<DeliveryOrder.OrderStatus> = firebaseRealtimeDatabaseService.run {
		// firstOrError takes the first status and cancels the stream. If the stream completes
		// empty, the Single fails with NoSuchElementException.
		pathsSingle().flatMapPublisher(OrderStatusFetcher(this, orderId)).firstOrError()
	}

	fun pickupLocation(pickupLocationId: String): Single<PickupLocation> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMap(PickupLocationMapper(this, pickupLocationId))
	}

	fun pickupLocationFlowableById(pickupLocationId: String): Flowable<PickupLocation> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMapPublisher(PickupLocationFlowable(this, pickupLocationId))
	}

	fun getLocationName(pickupLocationId: String): Single<String> = firebaseRealtimeDatabaseService.run {
		// The third argument, false here and true in getArabicLocationName, is the only difference
		// between the two name lookups.
		pathsSingle().flatMap(PickupLocationNameLoader(this, pickupLocationId, false))
	}

	fun getArabicLocationName(pickupLocationId: String): Single<String> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMap(PickupLocationNameLoader(this, pickupLocationId, true))
	}

	fun getImportantNumbers(): Flowable<List<ImportantNumber>> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMapPublisher(DriverImportantNumbersLoader(this))
	}

	fun getDriverName(): Flowable<String> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMapPublisher(DriverNameLoader(this))
	}

	fun wayPointsFlowable(): Flowable<List<WayPoint>> = firebaseRealtimeDatabaseService.run {
		pathsSingle().flatMapPublisher(WayPointsFlowable(this))
	}

	/**
	 * On Huawei and Samsung devices, which kill background apps, the guide to whitelisting the app,
	 * once the process records show it was restarted more than twice, the last time today.
	 */
	fun whitelistGuideUrlSingle(): Single<String> = when {
		// Huawei is tested first, so a manufacturer string containing both names takes the Huawei
		// path. Other devices get Single.never, which neither emits nor ends, so the log consumer
		// runs only when a guide is chosen.
		Build.MANUFACTURER.contains("huawei", ignoreCase = true) ->
			firebaseRealtimeDatabaseService.fetchProcessRecords().flatMap(HuaweiWhitelistGuideFunction)
		Build.MANUFACTURER.contains("samsung", ignoreCase = true) ->
			firebaseRealtimeDatabaseService.fetchProcessRecords().flatMap(SamsungWhitelistGuideFunction)
		else -> Single.never()
	}.doOnSuccess(WhitelistGuideLogConsumer)

	/**
	 * Logs that the driver accepted the pickup's orders where it stands, and moves the orders on to
	 * driving to, or arrived at, the pickup location.
	 */
	fun logOrdersAcceptedCompletable(pickupCoordinate: Coordinate, orderIds: List<String>, location: Location): Completable =
					Single.just<Log>(LogRouteAcceptedOrders(location.coordinate(), location.speed.toDouble(), null, null, orderIds))
									.flatMapCompletable(PickupArrivalLogFunction(this, location, pickupCoordinate, orderIds))

	/**
	 * Logs the pickup confirmation where the driver stands, then marks the picked orders picked up
	 * and removes the pickup's waypoints.
	 */
	fun confirmOrdersPickup(location: Location, wayPointIds: List<String>, wayPointCoordinate: Coordinate, pickedOrderIds: List<String>): Completable =
					Single.fromCallable<Log> {
						// fromCallable builds the log at subscription rather than at call time,
						// and turns an exception from the location helpers into an error.
						// logOrdersAcceptedCompletable instead builds its log eagerly with
						// Single.just.
						LogOrdersPickupConfirmation(location.coordinate(), location.speed.toDouble(), null, null, pickedOrderIds, location.isWithin(wayPointCoordinate))
					}.flatMapCompletable(PickupLogFunction(this, wayPointIds, pickedOrderIds))

	/**
	 * Pushes a request into the permission service's subject; nothing is returned or awaited.
	 */
	fun requestLocationPermission() =
					with(permissionsService) { locationRequests.onNext(true) }


	fun requestCameraPermission() =
					with(permissionsService) { cameraRequests.onNext(Unit) }

	/**
	 * The log write runs only after notifyNewOrders completes. Its own errors are dropped,
	 * but an error from notifyNewOrders still fails the call.
	 */
	fun logNotification(): Completable = notificationService.run {
		notifyNewOrders().andThen(
						buildLogNotificationSingle(null)
										.flatMapCompletable { log -> firebaseRealtimeDatabaseService.submitLog(log) }
										.onErrorComplete()
		)
	}
}
