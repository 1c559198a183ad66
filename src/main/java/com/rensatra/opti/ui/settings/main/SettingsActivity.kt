/*
 * Hosts the settings screen inside a navigation drawer and turns SettingsViewModel streams into UI
 * actions. onCreate injects dependencies, gets the activity-scoped view model and inflates the
 * layout. It then subscribes to splash visibility, dial requests and call-permission requests,
 * keeping every subscription in one CompositeDisposable that onDestroy clears. A call-permission
 * request goes out with request code 5601, and a granted result is reported back through
 * callPermissionGranted. Drawer items open the task list, log out, or close this screen.
 */
package com.rensatra.opti.ui.settings.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.rensatra.core.driver.data.source.exception.LogoutWithActiveOrdersException
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypointlist.WayPointListActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SettingsViewModel

    private val disposables = CompositeDisposable()

    // The home button shows a menu icon (set in onCreate), so pressing it opens the drawer instead
    // of navigating up.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                drawerLayout.openDrawer(GravityCompat.START)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).component.inject(this)

        // Injection above must run first because viewModelFactory is lateinit. Using this activity
        // as the owner gives the fragments, which ask with their host activity, the same
        // SettingsViewModel instance.
        viewModel =
            ViewModelProviders.of(this, viewModelFactory)
                .get(SettingsViewModel::class.java)

        setContentView(R.layout.activity_settings)
        setTitle(R.string.toolbar_title_settings)

        setSupportActionBar(toolbar)
        // Replaces the default up arrow with the menu icon, so the home button reads as a drawer
        // toggle.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu_native)
        }

        appBar.setExpanded(true)
        // Marks settings as the current drawer entry so the menu reflects this screen.
        navigationView.setCheckedItem(R.id.menu_option_settings)
        navigationView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu_option_tasks -> {
                    // Starts the task list, then finishes this activity so settings is not left
                    // beneath it; overridePendingTransition after finish swaps the default
                    // animation for a fade.
                    val intent = Intent(this, WayPointListActivity::class.java)
                    startActivity(intent)
                    drawerLayout.closeDrawers()
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    true
                }
                R.id.menu_option_logout -> {
                    drawerLayout.closeDrawers()
                    // Success needs no handling here; only failures are shown. The subscription
                    // sits in disposables, so onDestroy cancels a logout that is still pending.
                    disposables.add(
                        viewModel.logout()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ }, {
                                // For example, a LogoutWithActiveOrdersException shows the
                                // active-orders message; any other error shows the generic
                                // unknown-error text.
                                val errorResId = when (it) {
                                    is LogoutWithActiveOrdersException ->
                                        R.string.error_unable_to_logout_with_active_orders
                                    else -> R.string.error_unknown_error_occured
                                }
                                Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show()
                            })
                    )
                    true
                }
                // Only finishes this activity, returning to whatever activity is below it in the
                // back stack.
                R.id.menu_option_mission -> {
                    drawerLayout.closeDrawers()
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    true
                }
                else -> {
                    // Returning false means the unhandled item is not shown as selected.
                    drawerLayout.closeDrawers()
                    false
                }
            }
        }

        disposables.apply {
            add(
                viewModel.splashVisible
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Shows or hides the initialization overlay to match each emitted
                        // visibility flag.
                        initializationFrameLayout.setVisible(it)
                    }
            )

            add(
                viewModel.dialPhoneFlowable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Each emitted Uri is dialled at once through dialPhoneNumber.
                        dialPhoneNumber(it)
                    }
            )

            add(
                viewModel.requestCallPermissionFlowable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The view model asks for the permission; the answer comes back through
                        // onRequestPermissionsResult.
                        requestCallPermission()
                    }
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // 5601 must match the code used in requestCallPermission. An empty grantResults array,
            // which happens when the request is interrupted, or a denial both leave the view model
            // uninformed.
            5601 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewModel.callPermissionGranted()
                }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        // Disposing all subscriptions here stops callbacks from touching views of a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only a second press leaves the screen, with the same
        // fade used elsewhere.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private fun requestCallPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CALL_PHONE),
            5601
        )
    }

    private fun dialPhoneNumber(uri: Uri) {
        // ACTION_CALL places the call directly rather than opening the dialer, and it needs the
        // CALL_PHONE permission requested in requestCallPermission.
        val intent = Intent(Intent.ACTION_CALL).apply {
            data = uri
        }
        startActivity(intent)
    }
}
