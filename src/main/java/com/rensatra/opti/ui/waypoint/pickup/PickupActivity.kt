/*
 * Drives the pickup screen from PickupInitializationViewModel, which the injected factory
 * supplies. onCreate subscribes, on the main thread, to the view model's streams: loading
 * visibility, a UI model bound to text and buttons, and a pickup position combined with the map to
 * move the camera. It also subscribes to events that open the order list, restart RouteActivity,
 * dial a number, or request call permission. Button clicks run actions carried by the latest UI
 * model. A granted call permission is passed back through phoneCallViewModel, and all
 * subscriptions are cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.pickup

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.waypoint.expandedmap.ExpandedMapActivity
import com.rensatra.opti.ui.waypoint.pickup.model.PickupUiModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.Single
import javax.inject.Inject

class PickupActivity : AppCompatActivity() {
  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  private lateinit var viewModel: PickupInitializationViewModel
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as App).component.inject(this)
    // The view model is scoped to this activity, so the same instance survives configuration
    // changes.
    viewModel = ViewModelProviders.of(this, viewModelFactory).get(PickupInitializationViewModel::class.java)

    setContentView(R.layout.activity_pickup)

    findViewById<FloatingActionButton>(R.id.closeButton).setOnClickListener { onBackPressed() }

    viewModel.loadingStateFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe { visible -> findViewById<FrameLayout>(R.id.initializationFrameLayout).setVisible(visible) }
      .let { disposables.add(it) }

    viewModel.pickupUiModelFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe { uiModel -> bindUiModel(uiModel) }
      .let { disposables.add(it) }

    val fragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment
    // Same pattern as the expanded map: a map error is reported once and then turned into a stream
    // that stays silent instead of failing.
    val mapFlowable = fragment?.mapSingle()?.doOnError(PickupErrorReporter.INSTANCE)?.onErrorResumeNext(Single.never())?.toFlowable()
    if (mapFlowable != null) {
      // Each new pickup position pairs with the already-ready map and runs CameraMoveToCoordinate
      // again.
      Flowable.combineLatest(
        mapFlowable,
        viewModel.pickupGeoPositionFlowable,
        BiFunction<GoogleMap, Coordinate, Pair<GoogleMap, Coordinate>> { googleMap: GoogleMap, coordinate: Coordinate ->
          googleMap to coordinate
        }
      )?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe(CameraMoveToCoordinate.INSTANCE)
        ?.let { disposables.add(it) }
    }

    viewModel.pickupActionFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe { openOrderList() }
      .let { disposables.add(it) }

    viewModel.retryFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        Intent(this, RouteActivity::class.java).apply {
          // If a RouteActivity is already in the task, CLEAR_TOP finishes every activity above it,
          // this one included.
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
          startActivity(this)
        }
      }.let { disposables.add(it) }

    viewModel.phoneUriFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe { uri ->
        dialPhone(uri)
      }.let { disposables.add(it) }

    viewModel.requestCallPermissionFlowable.observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        requestCallPermission()
      }.let { disposables.add(it) }

    // switchMapSingle takes the current position on each click, and a newer click cancels a
    // pending lookup. If the position stream ends empty, firstOrError fails, Single.never swallows
    // the failure, and the click stream stays alive.
    findViewById<FloatingActionButton>(R.id.expandButton).clicks().switchMapSingle {
      viewModel.pickupGeoPositionFlowable.firstOrError().onErrorResumeNext(Single.never())
    }.observeOn(AndroidSchedulers.mainThread())
      .subscribe { coordinate -> openExpandedMap(coordinate) }
      .let { disposables.add(it) }
  }

  override fun onDestroy() {
    disposables.clear()
    super.onDestroy()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    AnimationUtils.slideDown(this)
  }

  private fun bindUiModel(uiModel: PickupUiModel) {
    findViewById<TextView>(R.id.orderNumTextView).text = uiModel.orderNumbersText
    findViewById<TextView>(R.id.locationNameTextView).text = uiModel.locationNameText
    findViewById<Button>(R.id.phoneNumberButton).text = uiModel.locationPhoneText
    // New listeners are set for every emitted UI model, so a click always acts on the latest
    // model.
    findViewById<Button>(R.id.phoneNumberButton).setOnClickListener(CallButtonClickListener(uiModel))
    findViewById<Button>(R.id.pickupButton).setOnClickListener(PickupButtonClickListener(uiModel))
  }

  private fun openOrderList() {
    startActivity(Intent(this, PickupOrderListActivity::class.java))
    AnimationUtils.slideUp(this)
  }

  private fun dialPhone(uri: Uri) {
    // ACTION_CALL dials without further confirmation and needs the CALL_PHONE permission, which
    // requestCallPermission asks for.
    Intent(Intent.ACTION_CALL).apply {
      data = uri
      startActivity(this)
    }
  }

  private fun requestCallPermission() {
    // The request code 5601 must match the one checked in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 5601)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    when (requestCode) {
      5601 -> {
        // Only a grant is forwarded. A denial, or an empty result from an interrupted request,
        // leaves the view model untouched.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          viewModel.phoneCallViewModel.acknowledgeError()
        }
      }
      else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  private fun openExpandedMap(coordinate: Coordinate) {
    Intent(this, ExpandedMapActivity::class.java).apply {
      // The key must match the one ExpandedMapActivity reads in onCreate.
      putExtra("extra_coordinate", coordinate)
      startActivity(this)
    }
    AnimationUtils.slideUp(this)
  }

  /**
   * Keeps the map's zoom, tilt and bearing, moves the target to the coordinate, and adds a marker
   * there.
   */
  private class CameraMoveToCoordinate : Consumer<Pair<GoogleMap, Coordinate>> {
    override fun accept(pair: Pair<GoogleMap, Coordinate>) {
      val (map, coordinate) = pair
      map.moveCamera(CameraUpdateFactory.newCameraPosition(
        CameraPosition.builder(map.cameraPosition).target(LatLng(coordinate.lat, coordinate.lng)).build()))
      map.addMarker(MarkerOptions()
        .position(LatLng(coordinate.lat, coordinate.lng))
      )
    }

    companion object {
      val INSTANCE = CameraMoveToCoordinate()
    }
  }

  private class PickupErrorReporter : Consumer<Throwable> {
    override fun accept(error: Throwable) {
      Bugsnag.notify(error)
    }

    companion object {
      val INSTANCE = PickupErrorReporter()
    }
  }

  /**
   * Holds the UI model it was built with, so it runs that model's phone action and not a later
   * one.
   */
  private class CallButtonClickListener(private val uiModel: PickupUiModel) : View.OnClickListener {
    override fun onClick(v: View?) {
      uiModel.phoneCallAction.run()
    }
  }

  /**
   * Runs the pickup action of the UI model that was bound when this listener was set.
   */
  private class PickupButtonClickListener(private val uiModel: PickupUiModel) : View.OnClickListener {
    override fun onClick(v: View?) {
      uiModel.pickupAction.run()
    }
  }
}
