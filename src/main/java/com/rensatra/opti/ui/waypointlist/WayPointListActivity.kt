/*
 * Shows the driver's waypoint list screen with a side drawer, and binds streams from
 * WayPointListViewModel to its views. onCreate injects dependencies, gets the view model from the
 * injected factory, inflates the layout, then wires the drawer menu, the RecyclerView with its
 * WayPointListAdapter, and subscriptions for driver name, splash visibility, list items and
 * connection state. Every subscription is observed on the main thread and collected in one
 * CompositeDisposable, which onDestroy clears. The order inside onCreate matters: injection comes
 * before the factory is used, and the layout is inflated before any view is touched.
 */
package com.rensatra.opti.ui.waypointlist

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensatra.core.driver.data.source.exception.LogoutWithActiveOrdersException
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.settings.main.SettingsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_waypoint_list.*
import javax.inject.Inject

class WayPointListActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: WayPointListViewModel
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as App).component.inject(this)

        // viewModelFactory is only assigned by the inject call above, so this line must come after
        // it or the lateinit property throws; scoping to this activity also lets fragments that
        // ask with the same activity share this instance.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(WayPointListViewModel::class.java)

        // The synthetic view references used below, such as menuButton and drawerLayout, resolve
        // against this layout, so they can only be touched after setContentView.
        setContentView(R.layout.activity_waypoint_list)

        menuButton.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        navigationView.setCheckedItem(R.id.menu_option_tasks)
        // Returning true marks the tapped item as handled and shown as selected; the else branch
        // returns false for unknown ids after closing the drawer.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            return@setNavigationItemSelectedListener when (menuItem.itemId) {
                R.id.menu_option_logout -> {
                    drawerLayout.closeDrawers()
                    // Success does nothing here; on error a long toast shows a specific message
                    // for LogoutWithActiveOrdersException and a generic one for any other error,
                    // and the subscription goes into disposables so it is dropped on destroy.
                    disposables.add(
                        viewModel.repository.logout().observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                            }, {
                                Toast.makeText(
                                    this,
                                    if (it is LogoutWithActiveOrdersException)
                                        R.string.error_unable_to_logout_with_active_orders
                                    else
                                        R.string.error_unknown_error_occured,
                                    Toast.LENGTH_LONG
                                ).show()
                            })
                    )
                    true
                }
                // Settings is started and this activity finishes, so this screen is no longer in
                // the back stack behind it; the fade override must follow finish to replace the
                // default exit animation.
                R.id.menu_option_settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    drawerLayout.closeDrawers()
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    true
                }
                // Only finishes this screen, returning to whatever activity lies below it in the
                // task, with the same fade.
                R.id.menu_option_mission -> {
                    drawerLayout.closeDrawers()
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    true
                }
                else -> {
                    drawerLayout.closeDrawers()
                    false
                }
            }
        }

        recyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // The adapter starts empty and shows nothing until wayPointItems first emits.
        val adapter = WayPointListAdapter()
        recyclerView.adapter = adapter

        disposables.add(
            viewModel.driverName
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { nameTextView.text = it }
        )

        disposables.add(
            viewModel.splashVisible
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { initializationFrameLayout.setVisible(it) }
        )

        // Each emission replaces the whole list and rebinds every row; the adapter does not notify
        // itself, so notifyDataSetChanged is required.
        disposables.add(
            viewModel.wayPointItems
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.items = it
                    adapter.notifyDataSetChanged()
                }
        )

        // When notConnected emits true, the banner holding checkSettingsButton appears; that
        // button opens the system settings screen.
        disposables.add(
            viewModel.notConnected
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { connectionBannerLayout.setVisible(it) }
        )
        disposables.add(
            checkSettingsButton.clicks()
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
        )
    }

    override fun onDestroy() {
        // Clearing before super disposes every subscription, so no late emission or toast reaches
        // views of a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Back first closes an open drawer; only when it is already closed does the screen go back,
     * with the fade animation.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
