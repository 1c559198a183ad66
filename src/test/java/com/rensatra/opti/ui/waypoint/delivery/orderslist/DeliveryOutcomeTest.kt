/*
 * Checks how an order-list selection becomes per-order results. Each selected id is paired with
 * SUCCEEDED, and each unselected id is paired with the single failure cause passed to
 * FailedStatusMapper, with list order kept.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult.FAILED_CAR_TROUBLE
import com.rensatra.core.driver.data.delivery.DeliveryResult.SUCCEEDED
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import org.junit.Assert.assertEquals
import org.junit.Test

class DeliveryOutcomeTest {

    @Test
    fun theSelectedOrdersAreDeliveredAndEveryOtherOrderFailsWithTheChosenCause() {
        val selection = DeliveryOrderListSelection(listOf("o2"), listOf("o1", "o3"))
        assertEquals(listOf("o2" to SUCCEEDED), SucceededStatusMapper.apply(selection.selectedOrderIds))
        assertEquals(listOf("o1" to FAILED_CAR_TROUBLE, "o3" to FAILED_CAR_TROUBLE),
                FailedStatusMapper(selection.unselectedOrderIds).apply(FAILED_CAR_TROUBLE))
    }
}
