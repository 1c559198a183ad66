/*
 * Routes the user from a splash screen to either the route screen or the login screen. On creation
 * it injects a view-model factory, gets SplashViewModel and subscribes to its userSignedIn stream.
 * Each emission is delayed by 1.5 seconds and handled on the main thread. True starts
 * RouteActivity and false starts LoginActivity, each in a fresh task, and then this activity
 * finishes. The subscription is held in a CompositeDisposable that onDestroy clears.
 */
package com.rensatra.opti.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.login.LoginActivity
import com.rensatra.opti.ui.route.RouteActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SplashActivity : AppCompatActivity() {

    @Inject
    internal lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SplashViewModel
    private val disposables = CompositeDisposable()

    /**
     * Initialization related methods
     */

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        (this.application as App).component.inject(this)
        // Injection must run before this line, because viewModelFactory is lateinit and throws if
        // it is read before it is set.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SplashViewModel::class.java)

        disposables.add(viewModel.userSignedIn
                .delay(1500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        startRouteActivity(this)
                    } else {
                        startLoginActivity(this)
                    }
                })
        )

    }

    override fun onDestroy() {
        // The subscription from onCreate goes to disposables.clear() before the activity is torn down.
        disposables.clear()
        super.onDestroy()
    }

    private fun startRouteActivity(activity: SplashActivity) {
        val routeIntent = Intent(activity, RouteActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so
        // pressing back on the route screen does not return to the splash screen.
        routeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        activity.startActivity(routeIntent)
        activity.finish()
        // This is called after finish() so that a fade replaces the default transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun startLoginActivity(activity: SplashActivity) {
        val loginIntent = Intent(activity, LoginActivity::class.java)
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        activity.startActivity(loginIntent)
        activity.finish()
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
