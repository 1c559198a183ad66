/*
 * Shows a full-screen map centred on a coordinate from the launching intent, and lets the user
 * switch the map type from a popup menu. The fragment's asynchronous map becomes a Flowable whose
 * error is reported to Bugsnag and then replaced by a stream that never emits, so the subscribers,
 * which take no error callback, just wait. One subscription moves the camera and adds a marker. A
 * second pairs the map with menu clicks, seeded with the default layer, and applies the chosen map
 * type. Every subscription goes into one CompositeDisposable, which is cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.expandedmap

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.core.driver.ui.rxbinding.mapSingle
import com.rensatra.core.driver.ui.rxbinding.menuItemClicks
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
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

class ExpandedMapActivity : AppCompatActivity() {
  private lateinit var popupMenu: PopupMenu
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_delivery_expanded_map)

    findViewById<FloatingActionButton>(R.id.closeButton).setOnClickListener { onBackPressed() }

    // The menu must exist before the combineLatest below subscribes to its item clicks.
    popupMenu = PopupMenu(this, findViewById<FloatingActionButton>(R.id.layersButton)).apply {
      menuInflater.inflate(R.menu.menu_map_layers, menu)
    }

    findViewById<FloatingActionButton>(R.id.layersButton)
      .clicks()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        popupMenu.show()
      }
      .let { disposables.add(it) }

    // The safe cast yields null if the fragment is missing or of another type, and then no map
    // subscription is made.
    val fragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as? SupportMapFragment
    val mapFlowable = fragment?.mapSingle()?.doOnError(ExpandedMapErrorReporter.INSTANCE)?.onErrorResumeNext(Single.never())?.toFlowable()

    mapFlowable?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe { map ->
        val coordinate = intent.getParcelableExtra<Coordinate>("extra_coordinate")
        // With no coordinate extra, the map keeps its starting camera and gets no marker.
        if (coordinate != null) {
          // The builder starts from the current position, so zoom, tilt and bearing are kept and
          // only the target changes.
          map.moveCamera(CameraUpdateFactory.newCameraPosition(
            CameraPosition.builder(map.cameraPosition).target(LatLng(coordinate.lat, coordinate.lng)).build()))
          map.addMarker(MarkerOptions()
            .position(LatLng(coordinate.lat, coordinate.lng))
          )
        }
      }
      ?.let { disposables.add(it) }

    if (mapFlowable != null) {
      // combineLatest waits until both sources have emitted; startWith supplies defaultMap, so the
      // normal type is applied as soon as the map is ready, and each later menu click re-emits
      // with the same map.
      Flowable.combineLatest(
        mapFlowable,
        popupMenu.menuItemClicks().startWith(R.id.defaultMap),
        MapAndLayerCombiner.INSTANCE
      )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(MapTypeApplier.INSTANCE)
        .let { disposables.add(it) }
    }
  }

  override fun onDestroy() {
    disposables.clear()
    super.onDestroy()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    AnimationUtils.slideDown(this)
  }

  private class MapAndLayerCombiner : BiFunction<GoogleMap, Int, Pair<GoogleMap, Int>> {
    override fun apply(map: GoogleMap, layer: Int): Pair<GoogleMap, Int> {
      return map to layer
    }

    companion object {
      val INSTANCE = MapAndLayerCombiner()
    }
  }

  private class MapTypeApplier : Consumer<Pair<GoogleMap, Int>> {
    override fun accept(pair: Pair<GoogleMap, Int>) {
      val (map, layer) = pair
      // Any other id, such as an unlisted menu item, falls through to MAP_TYPE_NONE, which shows
      // no base map tiles.
      map.mapType = when (layer) {
        R.id.defaultMap -> GoogleMap.MAP_TYPE_NORMAL
        R.id.hybridMap -> GoogleMap.MAP_TYPE_HYBRID
        else -> GoogleMap.MAP_TYPE_NONE
      }
    }

    companion object {
      val INSTANCE = MapTypeApplier()
    }
  }

  private class ExpandedMapErrorReporter : Consumer<Throwable> {
    override fun accept(error: Throwable) {
      Bugsnag.notify(error)
    }

    companion object {
      val INSTANCE = ExpandedMapErrorReporter()
    }
  }
}
