/*
 * Shows one delivery stop. onCreate subscribes to the streams of DeliveryViewModel and turns each
 * emission into a view update, a dialog or a screen change on the main thread. Each
 * DeliveryUiModel rebinds the click listeners, so taps call back into actions carried by the
 * latest model. Every subscription goes into one CompositeDisposable, including the ones made
 * later by back presses, and onDestroy clears it. Phone calls go through a CALL_PHONE request, and
 * its result is passed back to phoneCallViewModel.
 */
package com.rensatra.opti.ui.waypoint.delivery

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.extensions.run
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.core.driver.ui.rxbinding.mapSingle
import com.rensatra.opti.App
import com.rensatra.opti.GlideHelper
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryErrorDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryFailureCauseDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.dialog.create
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.DeliveryOrderListActivity
import com.rensatra.opti.ui.waypoint.expandedmap.ExpandedMapActivity
import com.rensatra.opti.ui.waypoint.photopreview.PhotoPreviewActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

/**
 * No views are kept as fields. Each handler looks up its views with findViewById when it runs,
 * which works because every subscription is made after setContentView.
 */
class DeliveryActivity : AppCompatActivity() {
  /**
   * Set by the component's inject call in onCreate. Reading it before then throws
   * UninitializedPropertyAccessException.
   */
  @Inject
  internal lateinit var viewModelFactory: ViewModelProvider.Factory
  /**
   * Assigned in onCreate. onBackPressed and onRequestPermissionsResult read it, so they rely on
   * onCreate having run first.
   */
  private lateinit var viewModel: DeliveryViewModel
  /**
   * Holds every subscription of this screen, including those added later by onBackPressed. clear()
   * disposes them and leaves the container usable.
   */
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as App).component.inject(this)
    viewModel = ViewModelProviders.of(this, viewModelFactory).get(DeliveryViewModel::class.java)
    // Must come before the first findViewById. Without the layout, the lookup on the next line
    // would return null and setOnClickListener would fail.
    setContentView(R.layout.activity_delivery)
    val closeButton = findViewById<FloatingActionButton>(R.id.closeButton)
    // Closing goes through onBackPressed, so it waits for the same in-progress check as the system
    // back key.
    closeButton.setOnClickListener { onBackPressed() }
    // The initialization overlay is shown while the latest value is true and hidden when it is
    // false.
    disposables.add(viewModel.splashVisibleFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Boolean ->
                          val initializationFrameLayout =
                            findViewById<FrameLayout>(R.id.initializationFrameLayout)
                          initializationFrameLayout.setVisible(value)
                        }
    )
    // Each new model replaces the texts and all click listeners. Taps therefore always run the
    // actions of the most recent model.
    disposables.add(viewModel.deliveryUiModelFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { uiModel: DeliveryUiModel ->
                          bindDeliveryUiModel(uiModel)
                        }
    )
    // The safe cast skips the map setup if the fragment is missing or is another type. The other
    // subscriptions are made either way.
    val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment
    if (mapFragment != null) {
      // The map Single emits at most once, so zipWith yields at most one pair. Only the first
      // coordinate from coordinateFlowable gets a camera move and a marker, and later
      // coordinates are ignored.
      disposables.add(mapFragment.mapSingle()
                          .doOnError { Bugsnag.notify(it) }
                          // A map that fails to load is reported and never emits
                          .onErrorResumeNext(Single.never())
                          .toFlowable()
                          .zipWith<Coordinate, Pair<GoogleMap, Coordinate>>(
                            viewModel.coordinateFlowable, BiFunction { googleMap: GoogleMap, coordinate: Coordinate -> Pair(
                            googleMap,
                            coordinate
                        ) })
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe { (googleMap, coordinate): Pair<GoogleMap, Coordinate> ->
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                CameraPosition.builder(googleMap.cameraPosition)
                                    .target(LatLng(coordinate.lat, coordinate.lng))
                                    .build()
                            ))
                            // The marker is added without clearing earlier ones. Because of zip,
                            // this runs at most once per screen.
                            googleMap.addMarker(MarkerOptions().position(
                                LatLng(
                                    coordinate.lat,
                                    coordinate.lng
                                )
                            ))
                          }
      )
    }
    // Each Uri is loaded into locationImageView, with the launcher icon shown as a placeholder
    // until the image arrives.
    disposables.add(viewModel.locationUriFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Uri ->
                          GlideHelper
                              .with(this)
                              .load(value)
                              .placeholder(R.mipmap.ic_launcher)
                              .into(findViewById<ImageView>(R.id.locationImageView))
                        }
    )
    disposables.add(viewModel.photoPreviewUriFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Uri ->
                          openPhotoPreview(
                              value
                          )
                        }
    )
    // Each emission opens the order list. The emitted value is ignored.
    disposables.add(viewModel.deliverActionFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { openOrderList() }
    )
    // lockLayout follows the latest value: shown when true, hidden when false.
    disposables.add(viewModel.lockFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Boolean ->
                          val lockLayout = findViewById<FrameLayout>(R.id.lockLayout)
                          lockLayout.setVisible(value)
                        }
    )
    disposables.add(viewModel.processingConfirmationFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                          // retainInstance keeps the dialog fragment instance across configuration
                          // changes.
                          DeliveryFailureCauseDialogFragment.create()
                              .apply { retainInstance = true }
                              .show(supportFragmentManager)
                        }
    )
    disposables.add(viewModel.processingErrorFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                          DeliveryErrorDialogFragment.create()
                              .apply { retainInstance = true }
                              .show(supportFragmentManager)
                        }
    )
    disposables.add(viewModel.contactCustomerUiModelFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: ContactCustomerUiModel ->
                          bindContactCustomer(
                              value
                          )
                        }
    )
    // This hides the contact panel that contactCustomerUiModelFlowable shows. Which of the two
    // streams emits last decides whether the panel is visible.
    disposables.add(viewModel.deliveryLoadedFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { hideContactCustomer() }
    )
    disposables.add(viewModel.refreshOrConfirmFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                          // CLEAR_TOP finishes any activities above an existing RouteActivity in
                          // the task, so the user returns to that instance instead of stacking
                          // another one.
                          val intent = Intent(this@DeliveryActivity, RouteActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                          }
                          startActivity(intent)
                        })
    // Phone Uris are handed to ACTION_CALL. Messenger Uris on the next stream are opened with
    // ACTION_VIEW.
    disposables.add(viewModel.dialPhoneFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Uri -> dialPhone(value) })
    disposables.add(viewModel.startMessengerFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { value: Uri -> viewUri(value) })
    // Any emission here asks for CALL_PHONE. The phone call is enabled only after the grant arrives
    // in onRequestPermissionsResult.
    disposables.add(viewModel.requestCallPermissionFlowable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { requestCallPermission() })
    val expandButton = findViewById<FloatingActionButton>(R.id.expandButton)
    // Each click reads the first coordinate from coordinateFlowable. If that stream fails or
    // ends empty, the error becomes a Single that never emits, so the click opens nothing and the
    // click stream stays subscribed.
    disposables.add(expandButton.clicks()
                        .flatMapSingle {
                          viewModel.coordinateFlowable.firstOrError().onErrorResumeNext(Single.never())
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { coordinate: Coordinate -> openExpandedMap(coordinate) })
  }

  override fun onDestroy() {
    // Disposing here stops every pending callback, including a back press still waiting, from
    // touching views after destroy.
    disposables.clear()
    super.onDestroy()
  }

  /**
   * The first value of requestFlowable decides the outcome. If it is true, this press does nothing
   * and a later press checks again. If it is false, the activity goes back and plays the
   * slide-down animation.
   */
  override fun onBackPressed() {
    // Going back waits until the current request allows it
    val backAllowedSingle =
      viewModel.requestFlowable
          .firstOrError()
          .flatMap { inProgress -> if (inProgress) Single.never<Unit>() else Single.just(Unit) }
    // The subscription is added to disposables so that onDestroy cancels a back press that is
    // still waiting.
    disposables.add(backAllowedSingle
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                          super.onBackPressed()
                          AnimationUtils.slideDown(this)
                        }
    )
  }

  /**
   * Only results for REQUEST_CODE_CALL_PERMISSION are handled here. Any other request code goes to
   * the superclass.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    when (requestCode) {
      REQUEST_CODE_CALL_PERMISSION -> {
        // grantResults can be empty when the permission request is interrupted. The phone call is
        // enabled only when CALL_PHONE was granted.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          viewModel.phoneCallViewModel.acknowledgeError()
        }
      }
      else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * Called for every emitted DeliveryUiModel. The click lambdas capture this uiModel, so a newer
   * model has to rebind them.
   */
  private fun bindDeliveryUiModel(uiModel: DeliveryUiModel) {
    findViewById<ImageView>(R.id.locationImageView)
        .setOnClickListener { uiModel.showPhotoPreviewAction.run() }
    findViewById<TextView>(R.id.orderNumTextView).text = uiModel.orderNumbersText
    findViewById<TextView>(R.id.totalPriceTextView).text = uiModel.totalPriceText
    findViewById<TextView>(R.id.locationDetailsTextView).text = uiModel.locationDetailsText
    findViewById<TextView>(R.id.customerNameTextView).text = uiModel.customerNameText
    findViewById<Button>(R.id.phoneNumberButton).text = uiModel.customerPhoneNumber
    findViewById<Button>(R.id.phoneNumberButton)
        .setOnClickListener { uiModel.callAction.run() }
    findViewById<Button>(R.id.deliverButton)
        .setOnClickListener { uiModel.deliverAction.run() }
    findViewById<Button>(R.id.failButton)
        .setOnClickListener { uiModel.failureAction.run() }
  }

  /**
   * The receiver must read the Uri under the same extra key, "extra_photo_uri".
   */
  private fun openPhotoPreview(uri: Uri) {
    val intent = Intent(this@DeliveryActivity, PhotoPreviewActivity::class.java).apply {
      putExtra(
          "extra_photo_uri", uri
      )
    }
    startActivity(intent)
    // The slide-up animation is applied right after startActivity, so it runs with the new
    // screen's entry.
    AnimationUtils.slideUp(this@DeliveryActivity)
  }

  private fun openOrderList() {
    val intent = Intent(this@DeliveryActivity, DeliveryOrderListActivity::class.java)
    startActivity(intent)
    AnimationUtils.slideUp(this@DeliveryActivity)
  }

  /**
   * Makes the contact panel visible, sets its title and wires the call and message buttons to the
   * model's listeners.
   */
  private fun bindContactCustomer(uiModel: ContactCustomerUiModel) {
    findViewById<ConstraintLayout>(R.id.contactCustomerLayout).setVisible(true)
    findViewById<TextView>(R.id.contactCustomerTextView).text = uiModel.title
    findViewById<Button>(R.id.callButton)
        .setOnClickListener { uiModel.callClickListener.run() }
    findViewById<Button>(R.id.messageButton)
        .setOnClickListener { uiModel.messageClickListener.run() }
  }

  /**
   * Only hides the panel. Its buttons keep the listeners from the last bound model.
   */
  private fun hideContactCustomer() = findViewById<ConstraintLayout>(R.id.contactCustomerLayout).setVisible(
      false
  )

  /**
   * ACTION_CALL needs CALL_PHONE to be granted, which is requested through
   * requestCallPermissionFlowable.
   */
  private fun dialPhone(uri: Uri) {
    // ACTION_CALL places the call directly, without the dialer's confirmation step.
    val intent = Intent(Intent.ACTION_CALL)
    intent.data = uri
    startActivity(intent)
  }

  /**
   * If no installed app can handle the Uri, startActivity throws ActivityNotFoundException.
   */
  private fun viewUri(uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(intent)
  }

  /**
   * The user's answer arrives in onRequestPermissionsResult under REQUEST_CODE_CALL_PERMISSION.
   */
  private fun requestCallPermission() {
    ActivityCompat.requestPermissions(
        this, arrayOf(Manifest.permission.CALL_PHONE),
        REQUEST_CODE_CALL_PERMISSION
    )
  }

  /**
   * The receiver must read the coordinate under the extra key "extra_coordinate". Passing
   * Coordinate to putExtra compiles only if the type is Parcelable or Serializable.
   */
  private fun openExpandedMap(coordinate: Coordinate) {
    val intent = Intent(this@DeliveryActivity, ExpandedMapActivity::class.java).apply { putExtra("extra_coordinate", coordinate) }
    startActivity(intent)
    AnimationUtils.slideUp(this@DeliveryActivity)
  }

  companion object {
    /**
     * Links requestCallPermission to the matching branch in onRequestPermissionsResult. Both
     * places must use the same value.
     */
    private const val REQUEST_CODE_CALL_PERMISSION = 5601
  }
}
