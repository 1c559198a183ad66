/*
 * Decides from a driver status alone whether the pickup is over.
 */
package com.rensatra.opti.ui.waypointlist.pickupstatus

import com.rensatra.core.driver.data.delivery.DeliveryOrder.DriverStatus
import com.rensatra.opti.ui.waypointlist.WayPointListViewModel

/**
 * Every status except the three pre-pickup ones counts as completed, so any newly added status
 * also counts as completed.
 */
fun WayPointListViewModel.isPickupCompleted(driverStatus: DriverStatus): Boolean {
	// IDLE, DRIVING_TO_PICKUP_LOCATION and ARRIVED_AT_PICKUP_LOCATION give false. The receiver's
	// state is never read.
	return driverStatus != DriverStatus.IDLE &&
			driverStatus != DriverStatus.DRIVING_TO_PICKUP_LOCATION &&
			driverStatus != DriverStatus.ARRIVED_AT_PICKUP_LOCATION
}
