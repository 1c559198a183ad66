package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.exception.DeliveryOrderListInvalidPhotoFileException
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint
import io.reactivex.Single
import java.io.File
import java.util.UUID

/*
    Builds the order list WayPoint of a WayPoint: its identifier first, then its orders.
 */
fun OrderListViewModel.buildDeliveryOrderListWayPointSingle(wayPoint: WayPoint): Single<DeliveryOrderListWayPoint> =
    Single.create(WayPointIdSource(wayPoint)).flatMap(WayPointOrdersLoader(this, wayPoint))

/*
    Builds an UI Model indicating an error has occurred and allowing the user the initiate a retry.
 */
fun OrderListViewModel.buildOrderListErrorUiModelSingle(): Single<DeliveryOrderListUiModel> =
    Single.create {
        // Retry only pushes Unit into confirmationSubject, so whatever subscribes to it decides
        // how the load is repeated.
        try {
            // Build the UI Model
            val uiModel =
                DeliveryOrderListUiModel(
                    false,
                    emptyList(),
                    isPlaceholderViewVisible = false,
                    isErrorViewVisible = true,
                    errorMessage = context.getString(R.string.error_unknown_error_occured),
                    retryButtonMessage = context.getString(R.string.button_retry),
                    retryAction = { confirmationSubject.onNext(Unit) }
                )

            // Notify subscribers
            it.onSuccess(uiModel)
        } catch (e: Exception) {
            it.onError(e)
        }
    }

/*
    Builds a temporary file Uri for a picture.
 */
fun OrderListViewModel.photoFileUriSingle(): Single<Uri> =
    Single.create {
        // A random UUID prefix keeps each photo file name unique. The authority string has to
        // match the FileProvider the app declares, or getUriForFile fails.
        try {
            // Build an empty temp File
            val tempFile =
                File.createTempFile(
                    UUID.randomUUID().toString(),
                    ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                )

            // Then create a Uri from that File
            val uri =
                FileProvider.getUriForFile(
                    context,
                    "com.rensatra.opti.fileprovider",
                    tempFile
                )
                    ?: run { throw RuntimeException() }

            // Notify subscribers
            it.onSuccess(uri)
        } catch (e: Exception) {
            // Every failure here, including file creation or Uri lookup, becomes the same
            // exception object and the original cause is dropped.
            it.onError(DeliveryOrderListInvalidPhotoFileException.INSTANCE)
        }
    }
