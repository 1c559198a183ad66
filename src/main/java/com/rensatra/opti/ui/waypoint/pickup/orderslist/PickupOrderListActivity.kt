/*
 * Shows the list of orders to pick up and connects the view model's streams to the screen. The
 * confirm button pushes Confirmation into the view model. The view model's flowables then bring
 * the screen back to the route, show dialogs, lock the UI or show the connection banner. A
 * successful scan request opens the barcode scanner. Its result is compared with the expected
 * barcode, and the order is reported to the view model only when the two match. A scan error
 * instead leads through the camera permission prompt. Every subscription is held in one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.PickupOrderBarcodeScanningActivity
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupActualStateDialog
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupAllOrdersDialog
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.UnknownErrorDialog
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.Confirmation
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListOrder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

class PickupOrderListActivity : AppCompatActivity() {

    /**
     * Filled by component.inject in onCreate, so it is only usable after that call.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: PickupOrderListViewModel
    /**
     * Holds the subscriptions made in onCreate and in each onBackPressed call. They stay alive
     * until onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).component.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PickupOrderListViewModel::class.java)
        setContentView(R.layout.activity_order_list)
        setTitle(R.string.toolbar_title_select_picked_orders)
        findViewById<Toolbar>(R.id.toolbar).also {
            this.setSupportActionBar(it)
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)

        findViewById<FloatingActionButton>(R.id.confirmButton).apply {
            // Only sends the request. The outcome comes back through the flowables subscribed
            // below.
            setOnClickListener { viewModel.requestSubject.onNext(Confirmation) }
        }

        // A recreated activity keeps the list fragment restored from its saved state.
        if (savedInstanceState == null) {
            with(OrderListFragment.newInstance()) {
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, this).commit()
            }
        }

        disposables.add(
            viewModel.scanOrderBarCodeResult
                .observeOn(mainThread()).subscribe(Consumer {
                    // A success result launches the scanner for the selected order. The extra keys
                    // must match the ones read back in onActivityResult. An error result asks for
                    // the camera permission, and the grant is handled in
                    // onRequestPermissionsResult.
                    if (Status.SUCCESS == it.status) {
                        // The cast assumes a success result always carries a PickupOrderListOrder.
                        val item = it.data as PickupOrderListOrder
                        val intent = Intent(this, PickupOrderBarcodeScanningActivity::class.java)
                            .apply {
                                putExtra("extra_order_id", item.orderId)
                                putExtra(
                                    "extra_order_name",
                                    item.orderName
                                )
                                putExtra(
                                    "extra_order_expected_barcode",
                                    item.barcode
                                )
                            }
                        startActivityForResult(intent, REQUEST_CODE_BARCODE_SCANNING_ACTIVITY)
                        // Runs right after the launch so the scanner slides in from below.
                        AnimationUtils.slideUp(this)
                    } else if (Status.ERROR == it.status) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
                    }
                })
        )

        // Any emission returns to RouteActivity. CLEAR_TOP drops the activities stacked above an
        // existing RouteActivity, including this one.
        disposables.add(
            viewModel.retryOrConfirmFlowable.observeOn(mainThread())
                .subscribe(Consumer {
                    Intent(this, RouteActivity::class.java)
                        .apply { this.flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_NO_ANIMATION }
                        .run { startActivity(this) }
                })
        )

        // The confirm button is shown or hidden by each boolean the waypoint-loaded stream emits.
        disposables.add(
            viewModel.wayPointLoadedFlowable.observeOn(mainThread())
                .subscribe(Consumer {
                    findViewById<FloatingActionButton>(R.id.confirmButton).setVisible(it)
                })
        )

        // lockLayout covers the screen while the emitted value is true, blocking taps during a
        // confirmation.
        disposables.add(
            viewModel.confirmRequestFlowable.observeOn(mainThread())
                .subscribe(Consumer { findViewById<FrameLayout>(R.id.lockLayout).setVisible(it) })
        )

        // Each emission shows a new dialog instance, so repeated emissions can show the dialog
        // more than once.
        disposables.add(
            viewModel.incompleteSelectionFlowable.observeOn(mainThread())
                .subscribe(Consumer { PickupAllOrdersDialog.newInstance().show(supportFragmentManager) })
        )

        disposables.add(
            viewModel.confirmationErrorFlowable.observeOn(mainThread())
                .subscribe(Consumer { UnknownErrorDialog.newInstance().show(supportFragmentManager) })
        )

        disposables.add(
            viewModel.outdatedPickupFlowable.observeOn(mainThread())
                .subscribe(Consumer { PickupActualStateDialog.newInstance().show(supportFragmentManager) })
        )

        // The banner follows connectivity, and its button below opens the system settings so the
        // driver can reconnect.
        disposables.add(
            viewModel.disconnectedFlowable.observeOn(mainThread())
                .subscribe { findViewById<ConstraintLayout>(R.id.connectionBannerLayout).setVisible(it) }
        )

        disposables.add(
            findViewById<Button>(R.id.checkSettingsButton).clicks()
                .observeOn(mainThread())
                .subscribe { startActivity(Intent(Settings.ACTION_SETTINGS)) }
        )
    }

    override fun onDestroy() {
        // clear() disposes every subscription but leaves the container reusable. This stops
        // callbacks from touching views after destruction.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The up button shows a close icon and acts as a dismiss, finishing with a slide-down
            // exit.
            android.R.id.home -> {
                finish()
                AnimationUtils.slideDown(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful scanner results are handled here. Cancelled scans and other request
        // codes go to super.
        if (REQUEST_CODE_BARCODE_SCANNING_ACTIVITY == requestCode && Activity.RESULT_OK == resultCode) {
            val orderId = data?.extras?.getString(
                "extra_order_id"
            )
            val orderName = data?.extras?.getString(
                "extra_order_name"
            )
            val expectedBarCode = data?.extras?.getString(
                "extra_order_expected_barcode"
            )
            val scannedBarCode = data?.extras?.getString(
                "extra_order_scanned_barcode"
            )

            // The order is reported only when the id and both barcodes are present and the scanned
            // barcode equals the expected one. For example, expected "A1" with scanned "A1" calls
            // scanOrderBarCode, while scanned "A2" shows the orange snackbar naming the order.
            if (orderId != null && expectedBarCode != null && scannedBarCode != null && expectedBarCode == scannedBarCode) {
                viewModel.scanOrderBarCode(orderId)
            } else {
                findViewById<FloatingActionButton>(R.id.confirmButton).apply {
                    Snackbar.make(
                        this,
                        getString(R.string.order_list_barcode_error, orderName!!),
                        Snackbar.LENGTH_LONG
                    ).apply {
                        // The snackbar is anchored on the confirm button and tinted orange to mark
                        // a mismatch.
                        setBackgroundTint(resources.getColor(R.color.orange))
                        show()
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> {
                // grantResults can be empty when the prompt is interrupted. Only index 0 is
                // checked because only CAMERA was requested.
                if (grantResults.isNotEmpty() && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    viewModel.appRepository.requestCameraPermission()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onBackPressed() {
        // Back is not handled at once. The first value of requestFlowable passes through
        // ConfirmRequestFilter, and only a value the filter accepts triggers super.onBackPressed
        // with the slide-down animation. A rejected value ends the Maybe empty, so the press is
        // ignored.
        disposables.add(
            viewModel.requestFlowable
                .firstOrError()
                .filter(ConfirmRequestFilter)
                .observeOn(mainThread())
                .subscribe {
                    super.onBackPressed()
                    AnimationUtils.slideDown(this)
                }
        )
    }

    companion object {
        /**
         * These codes tell the scanner result and the camera permission result apart in the two
         * callbacks.
         */
        private const val REQUEST_CODE_BARCODE_SCANNING_ACTIVITY = 6101
        private const val CAMERA_PERMISSION_REQUEST_CODE = 5501
    }
}
