/*
 * Turns route data into UI models for the route screen, each wrapped in an RxJava Single by an
 * extension function on RouteViewModel. Each source catches exceptions from its work, including
 * failed resource lookups, and passes them to the subscriber's onError instead of throwing.
 * Because every Single is built with Single.create, the work runs when the Single is subscribed,
 * and again on each new subscription. The click actions placed in the models feed back into the
 * view model: calls go to phoneCallViewModel, links to openUriSubject, order acceptance to
 * acceptOrdersSubject and stop completion to submitWayPoint.
 */
package com.rensatra.opti.ui.route.builder

import android.net.Uri
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.opti.R
import com.rensatra.opti.ui.route.RouteViewModel
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.route.waypoint.RouteAcceptedPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteCustomerLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteDriverBaseWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteHomeWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteNeigborhoodLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RoutePendingPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteUnspecifiedLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteWayPoint
import com.rensatra.opti.ui.route.waypoint.StartTripUiModel
import com.rensatra.opti.ui.route.waypoint.WayPointUiModel
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Emits a model with a warning that names the customer, plus two actions. One places a phone call
 * to the customer's number. The other opens a WhatsApp message prefilled from a string template
 * that takes the Arabic brand name and the English possessive form. The URIs are built once per
 * subscription and captured by the listeners, so later changes to the order do not reach them.
 */
fun RouteViewModel.buildContactCustomerUiModel(deliveryOrder: DeliveryOrder?,brandNameEnglish:String,brandNameArabic:String): Single<ContactCustomerUiModel> {
    return Single.create(
        SingleOnSubscribe<ContactCustomerUiModel> { source ->
            try {
                if (deliveryOrder != null) {
                    val deliveryAssignmentCustomerName = deliveryOrder.customerName
                    // A "+" is prepended to the stored phone, so the number is expected without
                    // one: phone "123" gives "+123" and the call URI "tel:+123".
                    val customerNumber: String = "+" + deliveryOrder.customerPhone
                    val callUri: Uri =
                        Uri.parse("tel:${customerNumber}")
                    // Appends a right single quotation mark and "s": brand "Acme" becomes
                    // "Acme’s".
                    val possessiveBrandNameEnglish = "$brandNameEnglish’s"
                    // The template text is percent-encoded so that spaces and Arabic letters
                    // survive inside the query string.
                    val whatsappMessageUri: Uri = Uri.parse(
                        "https://api.whatsapp.com/send?" +
                                "phone=${customerNumber}" +
                                "&text=${
                                    Uri.encode(
                                        app.getString(
                                            R.string.message_template_contact_customer,
                                            brandNameArabic,possessiveBrandNameEnglish
                                        )
                                    )
                                }"
                    )

                    val message = app.getString(R.string.warning_banner_contact_customer_to_get_directions, deliveryAssignmentCustomerName)
                    source.onSuccess(
                        ContactCustomerUiModel(
                        message,
                        callClickListener = { phoneCallViewModel.startPhoneCall(callUri) },
                        messageClickListener = { openUriSubject.onNext(whatsappMessageUri) }))
                } else {
                    // A null order ends in onError with an IllegalArgumentException rather than an
                    // empty model.
                    throw IllegalArgumentException()
                }
            } catch (ex: Exception) {
                source.onError(ex)
            }
        })
}

fun RouteViewModel.buildErrorAvailabilityMessage(error: Throwable?): Single<String> =
    Single.create(SetAvailabilityErrorSource(this))

fun RouteViewModel.buildSuccessAvailabilityMessage(): Single<String> = Single.create(AvailableMessageSource(this))

/**
 * This model is not reactive and is built at once. Its action, when run, pushes the pending stop
 * onto acceptOrdersSubject.
 */
fun RouteViewModel.buildStartTripUiModel(pendingWayPoint: RoutePendingPickupWayPoint) =
    StartTripUiModel(PendingWayPointAction(this, pendingWayPoint))

fun RouteViewModel.buildWayPointUiModel(wayPoint: RouteWayPoint): Single<WayPointUiModel> =
    Single.create(StopModelSource(this, wayPoint))

class SetAvailabilityErrorSource(private val routeViewModel: RouteViewModel): SingleOnSubscribe<String> {
    override fun subscribe(source: SingleEmitter<String>) {
        try {
            source.onSuccess(
                routeViewModel.app.getString(R.string.error_unable_to_set_availability))
        } catch (ex: Exception) {
            source.onError(ex)
        }
    }
}


/**
 * Function object used as the start-trip action. Each invoke emits the same pending waypoint
 * again, so repeated taps produce repeated emissions.
 */
class PendingWayPointAction(private val routeViewModel: RouteViewModel,private val pendingWayPoint: RoutePendingPickupWayPoint): () -> Unit {
    override fun invoke() {
        routeViewModel.acceptOrdersSubject.onNext(pendingWayPoint)
    }
}

class AvailableMessageSource(private val routeViewModel: RouteViewModel): SingleOnSubscribe<String> {
    override fun subscribe(source: SingleEmitter<String>) {
        try {
            source.onSuccess(
                routeViewModel.app.getString(R.string.message_you_are_currently_available))
        } catch (ex: Exception) {
            source.onError(ex)
        }
    }
}

/**
 * Chooses the icon, texts, flags and action of a stop's model from the waypoint's runtime type.
 */
class StopModelSource(private val routeViewModel: RouteViewModel, private val wayPoint: RouteWayPoint): SingleOnSubscribe<WayPointUiModel> {
    /**
     * These no-op actions give a non-null action to models whose stop is not submitted. Home base
     * and driver base each get their own singleton, even though both do nothing.
     */
    object EmptyAction: () -> Unit {
        override fun invoke() { }
    }

    object HomeBaseAction: () -> Unit {
        override fun invoke() { }
    }

    object DriverBaseAction: () -> Unit {
        override fun invoke() { }
    }

    override fun subscribe(source: SingleEmitter<WayPointUiModel>) {
        try {
            // The when is an expression, so it must cover every RouteWayPoint subtype; a new
            // subtype will not compile until a branch is added here.
            val wayPointUiModel: WayPointUiModel = when (wayPoint) {
                is RoutePendingPickupWayPoint -> {
                    // A pending pickup gets an empty drawable, three empty texts, both flags false
                    // and no action.
                    WayPointUiModel(
                        false,
                        routeViewModel.app.getDrawable(R.drawable.empty),
                        "",
                        "",
                        "",
                        false,
                        EmptyAction
                    )
                }
                is  RouteAcceptedPickupWayPoint -> {

                    // The plural form is chosen from ordersCount under the device locale's plural
                    // rules, and the count also fills the format argument, for example 3 gives the
                    // plural form with 3 in it.
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_store),
                        routeViewModel.app.getString(R.string.pickup),
                        routeViewModel.app.resources.getQuantityString(R.plurals.orders, wayPoint.ordersCount, wayPoint.ordersCount),
                        wayPoint.pickupLocationName,
                        true,
                        { routeViewModel.submitWayPoint(wayPoint) }
                    )
                }
                is  RouteCustomerLocationDeliveryWayPoint -> {

                    // Order names are joined into one format argument: names 101 and 102 give
                    // "101, 102". Customer names drop blank entries and repeats while keeping
                    // first-seen order: [A, " ", A, B] gives "A, B", and all-blank names give an
                    // empty string.
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_customer),
                        routeViewModel.app.getString(R.string.delivery),
                        routeViewModel.app.getString(R.string.order_numbers, wayPoint.orders.map { it.name }.joinToString(", ")),
                        wayPoint.orders.map { it.customerName }.filter { it.trim().isNotEmpty()}.distinct().joinToString(", "),
                        true,
                        { routeViewModel.submitWayPoint(wayPoint) }
                    )
                }
                is  RouteNeigborhoodLocationDeliveryWayPoint -> {
                    // Built exactly as the customer-location delivery, including the submit
                    // action.
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_customer),
                        routeViewModel.app.getString(R.string.delivery),
                        routeViewModel.app.getString(R.string.order_numbers, wayPoint.orders.map { it.name }.joinToString(", ")),
                        wayPoint.orders.map { it.customerName }.filter { it.trim().isNotEmpty()}.distinct().joinToString(", "),
                        true,
                        { routeViewModel.submitWayPoint(wayPoint) }
                    )
                }
                is  RouteUnspecifiedLocationDeliveryWayPoint -> {
                    // Also built exactly as the customer-location delivery.
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_customer),
                        routeViewModel.app.getString(R.string.delivery),
                        routeViewModel.app.getString(R.string.order_numbers, wayPoint.orders.map { it.name }.joinToString(", ")),
                        wayPoint.orders.map { it.customerName }.filter { it.trim().isNotEmpty()}.distinct().joinToString(", "),
                        true,
                        { routeViewModel.submitWayPoint(wayPoint) }
                    )
                }
                is RouteHomeWayPoint -> {
                    // Home and driver bases show the same icon and texts, with the home-base
                    // string used twice, and their second flag is false. Only the no-op action
                    // object differs between them.
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_store),
                        routeViewModel.app.getString(R.string.home_base),
                        routeViewModel.app.getString(R.string.home_base),
                        routeViewModel.app.getString(R.string.return_to_home_base),
                        false,
                        HomeBaseAction
                    )
                }
                is  RouteDriverBaseWayPoint -> {
                    WayPointUiModel(
                        true,
                        routeViewModel.app.getDrawable(R.drawable.ic_store),
                        routeViewModel.app.getString(R.string.home_base),
                        routeViewModel.app.getString(R.string.home_base),
                        routeViewModel.app.getString(R.string.return_to_home_base),
                        false,
                        DriverBaseAction
                    )
                }
            }

            // Reached only when a branch built its model; a failing resource lookup skips this and
            // goes to onError.
            source.onSuccess(wayPointUiModel)
        } catch (ex: Exception) {
            source.onError(ex)
        }
    }
}
