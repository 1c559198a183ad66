/*
 * Turns one waypoint list item into the icon, texts and colors a list row shows, wrapped in an
 * RxJava Single. buildWayPointUiModel creates the Single around a WayPointListItemEmitter; on each
 * subscription, subscribe matches the item's subtype, reads strings and colors from viewModel.app,
 * and emits one WayPointListItemUiModel or the thrown exception. Pickup rows depend on the current
 * clock, so two subscriptions can give different results.
 */
package com.rensatra.opti.ui.waypointlist.pickupstatus

import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import com.rensatra.core.driver.extensions.toHHmmString
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypointlist.WayPointListViewModel
import com.rensatra.opti.ui.waypointlist.items.CustomerLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.NeighborhoodLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.PickupWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.UnspecifiedLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItemUiModel
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Holds the view model for its app resources and the item to map; nothing is computed until
 * subscribe runs.
 */
class WayPointListItemEmitter internal constructor(
		private val viewModel: WayPointListViewModel,
		private val item: WayPointListItem
) : SingleOnSubscribe<WayPointListItemUiModel> {

	/**
	 * Runs once per subscriber; an exception outside the inner string lookups, such as a failed
	 * color lookup, goes to onError instead of being thrown.
	 */
	override fun subscribe(emitter: SingleEmitter<WayPointListItemUiModel>) {
		try {
			// The when is an expression over a sealed type, so a new subtype will not compile
			// until it gets a branch here.
			val wayPointListItemUiModel = when (item) {
				is PickupWayPointListItem -> {
					val pickupLocationTitle = item.pickupLocationTitle
					val waitUntil = item.waitUntil
					// Milliseconds until waitUntil; a null waitUntil counts as 0, which gives a
					// large negative difference.
					val diff = (waitUntil ?: 0L) - Date().time
					// Clamped so a past or missing wait reads as zero: waitUntil at 10:05:00
					// checked at 10:03:30 gives 90000 ms, and any later check gives 0.
					val timeLeft = max(0L, diff)
					val orderNames = item.orderNames
					val orderNamesString = orderNames.joinToString(", ")
					// A failed string lookup leaves the details empty
					val details = try {
						// While a wait is running, the details show the countdown instead of the
						// orders: 90000 ms becomes 90 seconds, shown by formatElapsedTime as
						// 01:30.
						if (timeLeft > 0) {
							viewModel.app.getString(R.string.waypoint_list_wait_for_new_orders,
									DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeLeft)))
						} else {
							viewModel.app.getString(R.string.pickup_orders, orderNamesString)
						}
					} catch (e: Exception) {
						""
					}
					// startTime is taken as epoch milliseconds, as Date(Long) expects.
					val startTime = Date(item.startTime).toHHmmString()
					val imageResId = R.drawable.ic_store
					val tintColorResId = R.color.gray
					// Text turns orange only while a wait is still running; the icon tint stays
					// gray either way.
					val textTintColor = if (timeLeft == 0L) {
						ContextCompat.getColor(viewModel.app, R.color.gray)
					} else {
						ContextCompat.getColor(viewModel.app, R.color.orange)
					}
					WayPointListItemUiModel(
							imageResId = imageResId,
							titleText = pickupLocationTitle,
							detailsText = details,
							timeText = startTime,
							tintColorResId = tintColorResId,
							textTintColor = textTintColor
					)
				}
				is CustomerLocationDeliveryWayPointListItem -> {
					val customerNames = item.customerNames
					// Duplicate customer names are dropped, keeping first-seen order, so [A, B, A]
					// becomes "A, B"; order names are joined with no duplicate removal.
					val customerNamesString = customerNames.distinct().joinToString(", ")
					val orderNames = item.orderNames
					val orderNamesString = orderNames.joinToString(", ")
					val details = try {
						viewModel.app.getString(R.string.deliver_orders, orderNamesString)
					} catch (e: Exception) {
						""
					}
					val startTime = Date(item.startTime).toHHmmString()
					val imageResId = R.drawable.ic_customer
					// A completed pickup colors both icon and text orange, otherwise both are
					// gray; the icon gets the resource id, the text the resolved color.
					val tintColorResId = when {
						item.pickupCompleted -> R.color.orange
						else -> R.color.gray
					}
					val textTintColor = when {
						item.pickupCompleted -> ContextCompat.getColor(viewModel.app, R.color.orange)
						else -> ContextCompat.getColor(viewModel.app, R.color.gray)
					}
					WayPointListItemUiModel(
							imageResId = imageResId,
							titleText = customerNamesString,
							detailsText = details,
							timeText = startTime,
							tintColorResId = tintColorResId,
							textTintColor = textTintColor
					)
				}
				is NeighborhoodLocationDeliveryWayPointListItem -> {
					// Builds the same row as the customer-location branch: same icon, details
					// string, time format and colors.
					val customerNames = item.customerNames
					val customerNamesString = customerNames.distinct().joinToString(", ")
					val orderNames = item.orderNames
					val orderNamesString = orderNames.joinToString(", ")
					val details = try {
						viewModel.app.getString(R.string.deliver_orders, orderNamesString)
					} catch (e: Exception) {
						""
					}
					val startTime = Date(item.startTime).toHHmmString()
					val imageResId = R.drawable.ic_customer
					val tintColorResId = when {
						item.pickupCompleted -> R.color.orange
						else -> R.color.gray
					}
					val textTintColor = when {
						item.pickupCompleted -> ContextCompat.getColor(viewModel.app, R.color.orange)
						else -> ContextCompat.getColor(viewModel.app, R.color.gray)
					}
					WayPointListItemUiModel(
							imageResId = imageResId,
							titleText = customerNamesString,
							detailsText = details,
							timeText = startTime,
							tintColorResId = tintColorResId,
							textTintColor = textTintColor
					)
				}
				is UnspecifiedLocationDeliveryWayPointListItem -> {
					val customerNames = item.customerNames
					val customerNamesString = customerNames.distinct().joinToString(", ")
					val orderNames = item.orderNames
					val orderNamesString = orderNames.joinToString(", ")
					val details = try {
						viewModel.app.getString(R.string.deliver_orders, orderNamesString)
					} catch (e: Exception) {
						""
					}
					// This item type carries no start time, so the time column shows a dash.
					val startTime = "-"
					val imageResId = R.drawable.ic_customer
					val tintColorResId = when {
						item.pickupCompleted -> R.color.orange
						else -> R.color.gray
					}
					val textTintColor = when {
						item.pickupCompleted -> ContextCompat.getColor(viewModel.app, R.color.orange)
						else -> ContextCompat.getColor(viewModel.app, R.color.gray)
					}
					WayPointListItemUiModel(
							imageResId = imageResId,
							titleText = customerNamesString,
							detailsText = details,
							timeText = startTime,
							tintColorResId = tintColorResId,
							textTintColor = textTintColor
					)
				}
			}
			// Emits the one result; a Single delivers only one onSuccess or onError per
			// subscriber.
			emitter.onSuccess(wayPointListItemUiModel)
		} catch (e: Exception) {
			emitter.onError(e)
		}
	}
}

/**
 * Creates a cold Single, so no mapping or clock read happens until someone subscribes, and each
 * subscriber triggers its own mapping.
 */
fun WayPointListViewModel.buildWayPointUiModel(item: WayPointListItem): Single<WayPointListItemUiModel> =
		Single.create(WayPointListItemEmitter(this, item))
