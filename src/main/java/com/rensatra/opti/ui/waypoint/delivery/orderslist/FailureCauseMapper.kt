/*
 * Turns an array of delivery results into UI models for a failure-cause list, pairing each of five
 * failure values with its title and description string resources. Results without a mapping, such
 * as SUCCEEDED, are dropped rather than shown, so the output can be shorter than the input. Input
 * order and duplicates are kept.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import io.reactivex.functions.Function

object FailureCauseMapper
    :
    Function<Array<DeliveryResult>, List<FailedStatusUiModel>>
{
    override fun apply(
        t: Array<DeliveryResult>
    ): List<FailedStatusUiModel> {
        val result: MutableList<FailedStatusUiModel> = mutableListOf()

        t.forEach({
            // The when yields null for any value outside the five handled failures; a new failure
            // cause needs its own branch and string resources here, or it silently disappears from
            // the list.
            val failedStatusUiModel: FailedStatusUiModel? = when (
                it
            ) {
                DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE -> FailedStatusUiModel(
                        deliveryStatus = DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE,
                        reason = R.string.failure_cause_title_customer_not_available,
                        description = R.string.failure_cause_description_customer_not_available
                )
                DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER -> FailedStatusUiModel(
                        deliveryStatus = DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER,
                        reason = R.string.failure_cause_title_customer_rejected_late_order,
                        description = R.string.failure_cause_description_customer_rejected_late_order
                )
                DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER -> FailedStatusUiModel(
                        deliveryStatus = DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER,
                        reason = R.string.failure_cause_title_customer_rejected_wrong_order,
                        description = R.string.failure_cause_description_customer_rejected_wrong_order
                )
                DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING -> FailedStatusUiModel(
                        deliveryStatus = DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING,
                        reason = R.string.failure_cause_title_customer_denied_ordering,
                        description = R.string.failure_cause_description_customer_denied_ordering
                )
                DeliveryResult.FAILED_CAR_TROUBLE -> FailedStatusUiModel(
                        deliveryStatus = DeliveryResult.FAILED_CAR_TROUBLE,
                        reason = R.string.failure_cause_title_car_trouble,
                        description = R.string.failure_cause_description_car_trouble
                )
                else -> null
            }

            // Skipping nulls is what filters out unmapped results; e.g. [FAILED_CAR_TROUBLE,
            // SUCCEEDED, FAILED_CAR_TROUBLE] gives two car-trouble models.
            if (
                failedStatusUiModel != null
            ) {
                result.add(
                        failedStatusUiModel
                )
            }
        })

        // An empty input array returns an empty list.
        return result
    }
}
