/*
 * Wraps the delivery screen's user actions as no-argument functions that forward to
 * DeliveryViewModel, so UI models such as DeliveryUiModel can hold them as plain callbacks. Three
 * actions push a value into one of the view model's subjects, and OpenUriAction starts a phone
 * call. ContactOptionsEmitter is a Single source that builds the customer contact banner from an
 * order, two brand names and string resources, then reports either success or an error. The action
 * objects share no state except the view model passed to each of them.
 */
package com.rensatra.opti.ui.waypoint.delivery.actions

import android.net.Uri
import com.rensatra.opti.R
import com.rensatra.opti.ui.route.waypoint.ContactCustomerUiModel
import com.rensatra.opti.ui.waypoint.delivery.DeliveryViewModel
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryCancelled
import com.rensatra.opti.ui.waypoint.delivery.models.DeliveryDetailsOrder
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class DeliveryActions {

    /**
     * Signals cancellation by pushing the DeliveryCancelled state into the view model's request
     * stream.
     */
    class FailureAction(private val viewModel: DeliveryViewModel) : () -> Unit {
        override fun invoke() {
            viewModel.requestSubject.onNext(DeliveryCancelled)
        }
    }

    class DeliverAction(private val viewModel: DeliveryViewModel) : () -> Unit {
        override fun invoke() {
            viewModel.deliverActionSubject.onNext(Unit)
        }
    }

    /**
     * Always pushes true, so subscribers see a request to show the preview and never a request to
     * hide it.
     */
    class ShowPhotoPreviewAction(private val viewModel: DeliveryViewModel) : () -> Unit {
        override fun invoke() {
            viewModel.showPhotoPreviewActionSubject.onNext(true)
        }
    }

    /**
     * Every URI goes to startPhoneCall, whatever its scheme.
     */
    class OpenUriAction(
        private val viewModel: DeliveryViewModel,
        private val uri: Uri
    ) : () -> Unit {
        override fun invoke() {
            viewModel.startPhoneCall(uri)
        }
    }

    // Emits the contact banner for the order's customer with a phone call and a WhatsApp message action.
    class ContactOptionsEmitter(
        private val viewModel: DeliveryViewModel,
        private val order: DeliveryDetailsOrder?,
        private val brandNameEnglish: String,
        private val brandNameArabic: String
    ) : SingleOnSubscribe<ContactCustomerUiModel> {
        /**
         * Runs once per subscription, so each subscriber gets a newly built banner model.
         */
        override fun subscribe(emitter: SingleEmitter<ContactCustomerUiModel>) {
            try {
                if (order != null) {
                    val customerName = order.customerName
                    // The stored number gets a leading plus, so "12345" becomes "+12345". Both the
                    // tel: URI and the WhatsApp URI use this form.
                    val phoneWithCountryCode = "+${order.customerPhone}"

                    // Uri.encode escapes the message text so it stays a single query value. The
                    // template gets the Arabic brand name and the English name with a possessive
                    // suffix appended.
                    val uriWhatsApp = Uri.parse(
                        "https://api.whatsapp.com/send?phone=$phoneWithCountryCode&text=${
                            Uri.encode(
                                viewModel.app.getString(
                                    R.string.message_template_contact_customer,
                                    brandNameArabic,
                                    "$brandNameEnglish’s"
                                )
                            )
                        }"
                    )

                    val uri = Uri.parse("tel:$phoneWithCountryCode")

                    val title = viewModel.app.getString(
                        R.string.warning_banner_contact_customer_to_get_directions,
                        customerName
                    )

                    // Calling starts the phone call directly, while messaging only pushes the URI
                    // to a subject for a subscriber to open.
                    val callClickListener = { viewModel.startPhoneCall(uri) }
                    val messageClickListener = { viewModel.startMessengerSubject.onNext(uriWhatsApp) }
                    emitter.onSuccess(
                        ContactCustomerUiModel(
                            title = title,
                            callClickListener = callClickListener,
                            messageClickListener = messageClickListener
                        )
                    )
                } else {
                    // A missing order is not emitted as a banner; the catch below turns it into an
                    // error for the subscriber.
                    throw IllegalArgumentException()
                }
            } catch (e: Exception) {
                // Any failure here, including a resource or URI error, reaches the subscriber as
                // onError instead of being thrown to the caller.
                emitter.onError(e)
            }
        }

    }

}
