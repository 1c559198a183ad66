/*
 * Shows the driver's route screen: a map centred on the current destination, a card for the next
 * way point, and overlays and banners that the view model switches on and off. onCreate first
 * injects the activity, then looks up RouteViewModel and inflates the layout, and only then
 * subscribes to the view model's streams. Each stream is observed on the main thread and added to
 * a single CompositeDisposable, which is cleared in onDestroy. Emissions flow into bind and hide
 * methods, or into methods that start other activities, request permissions or dial a number.
 * Input flows back through button clicks, ui-model click lambdas, the availability subject and
 * requestRefresh.
 */
package com.rensatra.opti.ui.route

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bugfender.sdk.Bugfender
import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.exception.LogoutWithActiveOrdersException
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.core.driver.ui.rxbinding.mapSingle
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.login.LoginActivity
import com.rensatra.opti.ui.route.dialog.ForcedLogoutDialog
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.route.waypoint.RouteAcceptedPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteCustomerLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteNeigborhoodLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteUnspecifiedLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteWayPoint
import com.rensatra.opti.ui.route.waypoint.StartTripUiModel
import com.rensatra.opti.ui.route.waypoint.WayPointUiModel
import com.rensatra.opti.ui.settings.main.SettingsActivity
import com.rensatra.opti.ui.waypoint.delivery.DeliveryActivity
import com.rensatra.opti.ui.waypoint.pickup.PickupActivity
import com.rensatra.opti.ui.waypointlist.WayPointListActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_route.*

/**
 * Shows the current route with its next way point, contact overlays and driver banners.
 */
class RouteActivity : AppCompatActivity() {

    // Supplied by the application component's inject call in onCreate. It must be set before the
    // ViewModel lookup that reads it, or the lateinit access throws.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Assigned once in onCreate. Every subscription, click handler and the nested GuideUrlConsumer
    // read it, so nothing may touch it before that assignment.
    private lateinit var routeViewModel: RouteViewModel

    // Holds every subscription this activity makes. onDestroy clears it so that no stream keeps
    // calling into views after the activity is gone.
    private val disposables = CompositeDisposable()

    // Wires the whole screen in one pass: injection, ViewModel lookup, layout and drawer menu.
    // Then comes one main-thread subscription per view-model stream, plus the click listeners that
    // feed input back.
    @SuppressLint("ClickableViewAccessibility")
    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This action only adds a debug log; the screen is set up the same way whether or not it
        // came from that notification.
        if ("action_view_new_order" == intent.action) {
            Bugfender.d("NotificationService", "ACTION_VIEW_NEW_ORDER")
        }

        (application as App).component.inject(this)
        // Relies on the injection just above, because the factory is lateinit and would throw if
        // read first.
        routeViewModel = ViewModelProviders.of(this, viewModelFactory).get(RouteViewModel::class.java)

        // Must come before every synthetic view reference below, since those look up views in this
        // layout.
        setContentView(R.layout.activity_route)
        // Keeps the display on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        menuButton.setOnClickListener({
            drawerLayout.openDrawer(GravityCompat.START)
        })

        // Marks the route entry as selected. The drawer listener below resets this each time the
        // drawer opens, so the highlight returns here after another entry was tapped.
        navigationView.setCheckedItem(R.id.menu_option_mission)
        // Returning true shows the tapped item as selected; any id not listed returns false.
        navigationView.setNavigationItemSelectedListener { menuItem ->

            when (menuItem.itemId) {
                R.id.menu_option_tasks -> {
                    val intent = Intent(this@RouteActivity, WayPointListActivity::class.java)
                    startActivity(intent)

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    drawerLayout.closeDrawer(GravityCompat.START)
                    return@setNavigationItemSelectedListener true
                }

                R.id.menu_option_logout -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    // The success callback is empty, so a successful logout leaves this screen
                    // only through the userSignedOutFlowable subscription set up in
                    // handleUserSignedOut.
                    disposables.add(routeViewModel.appRepository.logout()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {},
                            {
                                // A LogoutWithActiveOrdersException gets its own message; any
                                // other error falls back to the generic unknown-error text.
                                val exception = it as? LogoutWithActiveOrdersException
                                val textResourceId = if (exception != null) {
                                    R.string.error_unable_to_logout_with_active_orders
                                } else {
                                    R.string.error_unknown_error_occured
                                }
                                Toast.makeText(this, textResourceId, Toast.LENGTH_LONG).show()
                            }
                        ))

                    return@setNavigationItemSelectedListener true
                }

                R.id.menu_option_settings -> {
                    val intent = Intent(this@RouteActivity, SettingsActivity::class.java)
                    startActivity(intent)

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    drawerLayout.closeDrawer(GravityCompat.START)
                    return@setNavigationItemSelectedListener true
                }

                else ->
                    return@setNavigationItemSelectedListener false
            }
        }

        // Only the opened event does anything. The other three callbacks are required by the
        // interface and left empty.
        drawerLayout.addDrawerListener(object :
            DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // no op
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // no op
            }

            override fun onDrawerClosed(drawerView: View) {
                // no op
            }

            override fun onDrawerOpened(drawerView: View) {
                navigationView.setCheckedItem(R.id.menu_option_mission)
            }
        })

        // Reads the launch intent, so a forced-logout dialog can appear as soon as the screen
        // opens.
        handleConcurrentLoginAttempt(intent)

        // An emission from the sign-out stream replaces the whole task with the login screen.
        handleUserSignedOut()

        // Each boolean from the view model shows or hides the full-screen initialization overlay.
        disposables.add(routeViewModel.splashVisibleFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ visible ->
                initializationFrameLayout.setVisible(visible)
            }))

        // Each emission raises the fine-location prompt. The answer comes back in
        // onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
        disposables.add(routeViewModel.fineLocationNotGrantedFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requestLocationPermission()
            }
        )

        // Opens the system location settings each time this stream emits.
        disposables.add(routeViewModel.openLocationSettingsFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                openLocationSettings()
            }
        )

        // Logs each new ui model and then rebinds the way point card with it.
        disposables.add(routeViewModel.wayPointUiModel
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { uiModel ->
                Bugfender.d(TAG, "currentWayPointUiModelFlowable=$uiModel")
            }
            .subscribe { uiModel ->
                bindWayPointUiModel(uiModel)
            }
        )

        // Each tap takes only the first emitted list of route way points and maps it to a
        // coordinate with RouteDestinationMapper. It then logs the request and passes that same
        // coordinate on.
        disposables.add(directionsButton.clicks()
            .flatMapSingle {
                routeViewModel.adapter.routeWayPoints.firstOrError().flatMap(RouteViewModel.RouteDestinationMapper)
                    .flatMap { coordinate ->
                        routeViewModel.logRouteRequested(coordinate)
                            .andThen(Single.just(coordinate))
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { coordinate ->
                val gmmIntentUri = Uri.parse("google.navigation:q=${coordinate.lat},${coordinate.lng}")
                // Starts turn-by-turn navigation to the coordinate; for example, lat 52.1 and lng
                // 4.3 give the URI google.navigation:q=52.1,4.3.
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Setting the maps app package sends the intent straight to that app instead of
                // letting the system pick a handler.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            })

        // Keeps the map centered on the current destination; map errors are reported and never end the stream
        (supportFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment)
            ?.mapSingle()
            ?.doOnError(ErrorLogger)
            ?.onErrorResumeNext(Single.never<GoogleMap>())
            ?.toFlowable()
            ?.let { googleMapFlowable ->
                val destinationFlowable = routeViewModel.destinationFlowable

                // Emits nothing until both the map and a first destination exist, then a new pair
                // on each later destination. Because the map Single emits once, the map half of
                // every pair is the same object.
                Flowable.combineLatest(googleMapFlowable, destinationFlowable, GoogleMapCoordinateZipper)
                    ?.let { cameraUpdateFlowable ->
                        disposables.add(cameraUpdateFlowable.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CameraMoveConsumer))
                    }
            }

        // Shows the start-trip panel and points its button at the newest ui model.
        disposables.add(routeViewModel.showStartTripFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uiModel ->
                bindStartTrip(uiModel)
            }
        )

        // Hides the start-trip panel whenever the view model says so.
        disposables.add(routeViewModel.hideStartTripFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hideStartTrip() }
        )

        // Subscribed only so the stream runs its own side effects; the emitted values are ignored
        // here.
        disposables.add(routeViewModel.acceptOrdersFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        )

        // Logs each emission, then shows the full contact overlay with its call and message
        // actions.
        disposables.add(routeViewModel.showContactCustomerOverlayFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Bugfender.d(TAG, "showContactCustomerOverlayFlowable")
            }
            .subscribe { uiModel ->
                bindContactCustomer(uiModel)
            }
        )

        // Logs each emission, then hides the contact overlay.
        disposables.add(routeViewModel.hideContactCustomerOverlayFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Bugfender.d(TAG, "hideContactCustomerOverlayFlowable")
            }
            .subscribe { hideContactCustomer() }
        )

        // The warning reuses ContactCustomerUiModel but binds it into the smaller banner rather
        // than the overlay.
        disposables.add(routeViewModel.showContactCustomerWarningFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Bugfender.d(TAG, "showContactCustomerWarningFlowable")
            }
            .subscribe { uiModel ->
                bindContactBanner(uiModel)
            }
        )

        // Logs each emission, then hides the contact warning banner.
        disposables.add(routeViewModel.hideContactCustomerWarningFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Bugfender.d(TAG, "hideContactCustomerWarningFlowable")
            }
            .subscribe { hideContactBanner() }
        )

        // Opens the detail screen that matches the emitted way point's type.
        disposables.add(
            routeViewModel.openWayPointDetailsFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { routeWayPoint ->
                    handleWayPointType(routeWayPoint)
                })

        // Shows or hides the availability banner with each boolean.
        disposables.add(
            routeViewModel.availabilityBannerVisibleFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isVisible ->
                    setAvailabilityBannerVisible(isVisible)
                })

        // Shows each availability message as a long toast.
        disposables.add(
            routeViewModel.availabilityMessageFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { message ->
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                })

        // Each emitted Uri is dialled directly with ACTION_CALL, which needs the CALL_PHONE
        // permission requested by the stream below.
        disposables.add(routeViewModel.dialPhoneFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { phoneNumber ->
                dialPhone(phoneNumber)
            }
        )

        // A granted result comes back under REQUEST_CALL_PERMISSION and is acknowledged through
        // phoneCallViewModel.
        disposables.add(routeViewModel.requestCallPermissionFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requestCallPermission()
            }
        )

        // Opens each emitted Uri with whatever app handles ACTION_VIEW for it.
        disposables.add(routeViewModel.openUriFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uri: Uri ->
                openUri(uri)
            }
        )

        // Shows or hides the connection banner with each boolean.
        disposables.add(routeViewModel.connectionBannerVisibleFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                connectionBannerLayout.setVisible(it)
            }
        )
        // Each tap opens the general system settings screen.
        disposables.add(checkSettingsButton.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            })

        // Shows the manufacturer specific whitelist guide, if there is one
        disposables.add(routeViewModel.appRepository.whitelistGuideUrlSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GuideUrlConsumer(this)))

        // Subscribed only for its side effects; the completable's result is ignored.
        disposables.add(routeViewModel.finishAddingToWhitelistCompletable().subscribe())

        // Pushes true into the view model's availability subject, and the view model decides what
        // follows.
        availabilityFixButton.setOnClickListener {
            routeViewModel.setAvailabilitySubject.onNext(true)
        }

        // Hides the whitelist guide and asks for a refresh. The follow button takes this same path
        // when its settings screen cannot be started.
        doneButton.setOnClickListener {
            guideLayout.visibility = View.GONE

            // Asks the view model to refresh after the guide is closed.
            routeViewModel.requestRefresh()
        }

        // This completable and the next one run for the life of the activity and are disposed only
        // through the composite in onDestroy.
        disposables.add(routeViewModel.wayPointChangesCompletable().subscribe())

        disposables.add(routeViewModel.wayPointTransitionsCompletable().subscribe())
    }

    override fun onDestroy() {
        // clear disposes every subscription but keeps the composite usable. It runs before super
        // so that no stream reacts while the activity is torn down.
        disposables.clear()
        super.onDestroy()
    }

    // A granted location result calls the repository's requestLocationPermission, and a granted
    // call result acknowledges the phone-call error state. A denied or empty result for either
    // code does nothing more, and only codes not listed here reach super.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {

            REQUEST_LOCATION_PERMISSION -> {
                // grantResults can be empty when the request is interrupted, so the size check
                // guards the index.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    routeViewModel.appRepository.requestLocationPermission()

                    return
                }
            }
            // Same check for the call permission; only the first result is read because only one
            // permission was requested.
            REQUEST_CALL_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    routeViewModel.phoneCallViewModel.acknowledgeError()

                    return
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Back first closes an open drawer; default back handling runs only when the drawer is already
    // closed.
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so pressing back
    // from login cannot return here.
    private fun navigateToLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_CLEAR_TASK or
            Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(loginIntent)
    }

    // The result is delivered to onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
    private fun requestLocationPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION
        )
    }

    private fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    // Called for every ui model, so the click listener is replaced each time and always runs the
    // latest model's detailsAction.
    private fun bindWayPointUiModel(uiModel: WayPointUiModel) {
        wayPointTypeImageView.setVisible(uiModel.imageVisible)
        wayPointTypeImageView.setImageDrawable(uiModel.imageDrawable)
        wayPointTypeTextView.text = uiModel.typeText
        wayPointTitleTextView.text = uiModel.titleText

        wayPointDescriptionTextView.text = uiModel.descriptionText

        wayPointDetailsButton.setVisible(uiModel.detailsButtonVisible)
        wayPointDetailsButton.setOnClickListener {
            uiModel.detailsAction()
        }
    }

    // Replacing the listener on each bind keeps the button tied to the newest ui model.
    private fun bindStartTrip(uiModel: StartTripUiModel) {
        startTripLayout.setVisible(true)

        startTripButton.setOnClickListener {
            uiModel.startTripClickListener()
        }
    }

    private fun hideStartTrip() {
        startTripLayout.setVisible(false)
    }

    // Fills the overlay; bindContactBanner reads the same model fields into the banner's views.
    private fun bindContactCustomer(uiModel: ContactCustomerUiModel) {
        contactCustomerLayout.setVisible(true)

        contactCustomerTextView.text = uiModel.title

        callButton.setOnClickListener {
            uiModel.callClickListener()
        }

        messageButton.setOnClickListener {
            uiModel.messageClickListener()
        }
    }

    private fun hideContactCustomer() {
        contactCustomerLayout.setVisible(false)
    }

    // Same binding as bindContactCustomer, but into the banner's own text view and buttons.
    private fun bindContactBanner(uiModel: ContactCustomerUiModel) {
        contactBannerLayout.setVisible(true)

        contactMessageTextView.text = uiModel.title

        contactCallButton.setOnClickListener {
            uiModel.callClickListener()
        }

        contactMessageButton.setOnClickListener {
            uiModel.messageClickListener()
        }
    }

    private fun hideContactBanner() {
        contactBannerLayout.setVisible(false)
    }

    // A pickup opens PickupActivity, and all three delivery kinds open DeliveryActivity with the
    // same slide-up animation. Any other type is ignored, and the intents carry no extras.
    private fun handleWayPointType(routeWayPoint: RouteWayPoint) {
        when (routeWayPoint) {
            is RouteAcceptedPickupWayPoint -> {
                val pickupIntent = Intent(this@RouteActivity, PickupActivity::class.java)
                startActivity(pickupIntent)
                AnimationUtils.slideUp(this@RouteActivity)
            }

            is RouteCustomerLocationDeliveryWayPoint -> {
                val deliveryIntent = Intent(this@RouteActivity, DeliveryActivity::class.java)
                startActivity(deliveryIntent)
                AnimationUtils.slideUp(this@RouteActivity)
            }

            is RouteNeigborhoodLocationDeliveryWayPoint -> {
                val deliveryIntent = Intent(this@RouteActivity, DeliveryActivity::class.java)
                startActivity(deliveryIntent)
                AnimationUtils.slideUp(this@RouteActivity)
            }

            is RouteUnspecifiedLocationDeliveryWayPoint -> {
                val deliveryIntent = Intent(this@RouteActivity, DeliveryActivity::class.java)
                startActivity(deliveryIntent)
                AnimationUtils.slideUp(this@RouteActivity)
            }

            else -> Unit
        }
    }

    // A Guid extra marks a forced logout; when it is absent, nothing happens.
    private fun handleConcurrentLoginAttempt(intent: Intent) {
        // Tell the driver about the forced logout if another login took over
        val concurrentLoginGuid = intent.getParcelableExtra<Guid>(EXTRA_CONCURRENT_LOGIN_GUID)

        concurrentLoginGuid?.let {
            ForcedLogoutDialog.newInstance(concurrentLoginGuid)
                .show(supportFragmentManager)

            // After removal, a later call with this same Intent object finds no Guid and shows no
            // second dialog.
            intent.removeExtra(EXTRA_CONCURRENT_LOGIN_GUID)
        }
    }

    // Kept separate from onCreate's other streams, but it adds its subscription to the same
    // composite, so onDestroy disposes it too.
    private fun handleUserSignedOut() {
        disposables.add(routeViewModel.userSignedOutFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                navigateToLogin()
            })
    }

    private fun setAvailabilityBannerVisible(isVisible: Boolean) {
        availabilityBannerLayout.setVisible(isVisible)
    }

    // phoneNumberUri is used as the call intent's data unchanged.
    private fun dialPhone(phoneNumberUri: Uri) {
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = phoneNumberUri
        startActivity(callIntent)
    }

    // The result is delivered under REQUEST_CALL_PERMISSION; a granted result is acknowledged in
    // onRequestPermissionsResult.
    private fun requestCallPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL_PERMISSION
        )
    }

    private fun openUri(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    // Shows the whitelist guide page in the web view and sets the follow button to open a settings
    // screen, chosen by the URL. If that screen cannot be started, the guide closes and a refresh
    // is requested, just as with the done button.
    private class GuideUrlConsumer(private val activity: RouteActivity) : Consumer<String> {
        override fun accept(url: String) {
            activity.guideLayout.visibility = View.VISIBLE

            // Passing true also clears the disk cache, so the web view fetches the page again each
            // time.
            activity.guideWebView.clearCache(true)
            activity.guideWebView.loadUrl(url)
            // A URL containing this substring gets this app's details settings page; any other URL
            // gets the general settings screen.
            if (url.contains("huawei")) {
                activity.followButton.setOnClickListener {
                    // Builds a package URI naming this app, which
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs to know which app to show.
                    val packageUri = Uri.fromParts(
                        "package",
                        activity.packageName, null
                    )
                    val startIntent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = packageUri
                    }
                    // startActivity throws when no activity can handle the intent; the catch takes
                    // any Exception and falls back to closing the guide.
                    try {
                        Bugfender.d("whitelist", "start ACTION_APPLICATION_DETAILS_SETTINGS intent")
                        activity.startActivity(startIntent)
                    } catch (e: Exception) {
                        Bugfender.d("whitelist", "FAILED to start ACTION_APPLICATION_DETAILS_SETTINGS intent=$e")

                        activity.guideLayout.visibility = View.GONE

                        activity.routeViewModel.requestRefresh()
                    }
                }
            } else {
                // This branch uses the general settings action, which needs no data URI.
                activity.followButton.setOnClickListener {
                    val startIntent = Intent().apply {
                        action = Settings.ACTION_SETTINGS
                    }
                    try {
                        Bugfender.d("whitelist", "start ACTION_BATTERY_SAVER_SETTINGS intent")
                        activity.startActivity(startIntent)
                    } catch (e: Exception) {
                        Bugfender.d("whitelist", "FAILED to start ACTION_BATTERY_SAVER_SETTINGS intent=$e")

                        activity.guideLayout.visibility = View.GONE

                        activity.routeViewModel.requestRefresh()
                    }
                }
            }
        }
    }

    // Reports each map error. It is used only as the doOnError hook before the map stream is
    // swapped for a Single that never emits.
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Bugsnag.notify(error)
        }
    }

    // Pairs the latest map with the latest destination so the consumer receives both in one value.
    object GoogleMapCoordinateZipper :
        BiFunction<GoogleMap, Coordinate, Pair<GoogleMap, Coordinate>> {
        override fun apply(
            googleMap: GoogleMap,
            coordinate: Coordinate
        ): Pair<GoogleMap, Coordinate> {

            return Pair<GoogleMap, Coordinate>(googleMap, coordinate)
        }
    }

    // Moves the camera to the destination without animation, then redraws a single marker there.
    object CameraMoveConsumer : Consumer<Pair<GoogleMap, Coordinate>> {
        override fun accept(googleMapCoordinatePair: Pair<GoogleMap, Coordinate>) {
            val googleMap = googleMapCoordinatePair.first
            val coordinate = googleMapCoordinatePair.second

            // Starting the builder from googleMap.cameraPosition copies zoom, tilt and bearing, so
            // only the target changes.
            googleMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder(googleMap.cameraPosition)
                        .target(
                            LatLng(
                                coordinate.lat,
                                coordinate.lng
                            )
                        )
                        .build()
                )
            )

            // Removes everything drawn before, so only the newest destination keeps a marker.
            googleMap.clear()

            val destinationMarker = MarkerOptions()
                .position(LatLng(coordinate.lat, coordinate.lng))

            googleMap.addMarker(destinationMarker)
        }
    }

    // Keys and request codes used only inside this activity.
    companion object {
        private const val TAG = "RouteActivity"
        private const val EXTRA_CONCURRENT_LOGIN_GUID = "extra_concurrent_login_guid"
        /**
         * These request codes route permission results to the matching branch in
         * onRequestPermissionsResult, so the two must stay different.
         */
        private const val REQUEST_LOCATION_PERMISSION = 5701
        private const val REQUEST_CALL_PERMISSION = 5601
    }
}
