/*
 * Hosts the delivered-orders selection screen by adding an OrderListFragment and turning the
 * streams of an activity-scoped OrderListViewModel into UI actions on the main thread. The confirm
 * button pushes an idle state into the view model's requestSubject. View model events then show
 * the failure-cause and confirmation dialogs, request camera permission, launch the camera and
 * finally navigate to RouteActivity. The permission and camera callbacks report back to the view
 * model, which either continues the flow or clears the selection. Every subscription goes into one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.ConfirmationDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.FailureCauseDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListIdleState
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Request codes that are matched only in their own callbacks: the permission code in
 * onRequestPermissionsResult and the camera code in onActivityResult.
 */
private const val CAMERA_PERMISSION_CODE = 5501
private const val CAMERA_REQUEST_CODE = 5901

class DeliveryOrderListActivity : AppCompatActivity() {

    /**
     * Filled by the component injection in onCreate, which must run before the view model is
     * obtained with this factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: OrderListViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as App).component.inject(this)

        // Scoped to this activity, so the fragment, which asks with its activity as owner,
        // receives the same instance and both share its streams.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderListViewModel::class.java)

        setContentView(R.layout.activity_order_list)

        setTitle(R.string.toolbar_title_select_delivered_orders)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)

        findViewById<FloatingActionButton>(R.id.confirmButton).setOnClickListener {
            viewModel.requestSubject.onNext(DeliveryOrderListIdleState)
        }

        // Create fragment.
        // A recreated activity keeps the one restored from its saved state.
        if (savedInstanceState == null) {
            val fragment = OrderListFragment()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.frameLayout, fragment)
                .commit()
        }

        // With CLEAR_TOP and NEW_TASK, an existing RouteActivity in the task is brought forward
        // and the activities above it, including this one, are finished.
        disposables.add(viewModel.confirmationEvents.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val intent = Intent(this, RouteActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            })

        disposables.add(viewModel.confirmButtonVisible.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<FloatingActionButton>(R.id.confirmButton).setVisible(it)
            })

        disposables.add(viewModel.lockVisible.observeOn(AndroidSchedulers.mainThread()).subscribe {
            findViewById<FrameLayout>(R.id.lockLayout).setVisible(it)
        })

        disposables.add(viewModel.failureCauseRequested.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // retainInstance keeps the dialog fragment alive across configuration changes instead
            // of recreating it.
            FailureCauseDialogFragment().apply { retainInstance = true }.show(supportFragmentManager)
        })

        // Each emitted code string is handed to a new confirmation dialog under ARGUMENT_OTP.
        disposables.add(viewModel.deliveryCode.observeOn(AndroidSchedulers.mainThread()).subscribe {
            val args = Bundle().apply {
                putString(ConfirmationDialogFragment.ARGUMENT_OTP, it)
            }
            ConfirmationDialogFragment().apply {
                arguments = args
                retainInstance = true
            }.show(supportFragmentManager)
        })

        disposables.add(viewModel.codeVerified.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The answer arrives asynchronously in onRequestPermissionsResult under
                // CAMERA_PERMISSION_CODE.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
            })

        disposables.add(viewModel.photoUri.observeOn(AndroidSchedulers.mainThread()).subscribe {
            launchCamera(it)
        })
    }

    override fun onDestroy() {
        // Disposing here stops view model emissions from touching views or starting activities
        // after destruction.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Runs after finish() so the closing transition uses the slide-down animation.
                AnimationUtils.slideDown(this)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Back navigation waits for the first item of requestFlowable, mapped by RequestToUnitMapper.
     * Only when that single succeeds does the default back behaviour run, followed by the
     * slide-down animation.
     */
    override fun onBackPressed() {
        disposables.add(viewModel.requestFlowable
            .firstOrError()
            .flatMap(OrderListViewModel.RequestToUnitMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                super.onBackPressed()
                AnimationUtils.slideDown(this)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any result other than RESULT_OK, such as the user cancelling the camera, clears the
            // selection rather than retrying.
            CAMERA_REQUEST_CODE -> if (Activity.RESULT_OK == resultCode) {
                viewModel.photoRetrySubject.onNext(Unit)
            } else {
                viewModel.clearSelection()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CAMERA_PERMISSION_CODE -> {
                // An empty result array counts as denial, the same as an explicit refusal.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewModel.appRepository.requestCameraPermission()
                } else {
                    viewModel.clearSelection()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * EXTRA_OUTPUT tells the camera app to write the full image to photoUri rather than return a
     * thumbnail. Completion comes back through onActivityResult with CAMERA_REQUEST_CODE.
     */
    private fun launchCamera(photoUri: Uri) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }
}
