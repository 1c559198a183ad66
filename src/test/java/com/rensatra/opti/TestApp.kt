/*
 * onCreate rebuilds process-wide state in a fixed order: it steps the ProcessLifecycleOwner back
 * to a stopped start, reruns its initializer, clears FileProvider's cache, installs a fresh
 * WorkManager and starts the login server. All of this happens before App.onCreate, so the app's
 * own start sees a new process.
 */
package com.rensatra.opti

import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.opti.di.repository
import io.reactivex.disposables.CompositeDisposable
import loginserver.LoginServer
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app as Robolectric runs it (Robolectric picks "Test" + the manifest's application class). Each
 * test is a new process to the app, so first the host's part that Android does before an app starts
 * and Robolectric leaves out: a process lifecycle that starts over, the providers' initialisers
 * (ProcessLifecycleOwner, WorkManager and its trackers for this process), FileProvider's paths to this
 * process's folders and the login server the app reaches. After the test the app's repository stops,
 * as the process would.
 */
class TestApp : App(), TestLifecycleApplication {
    override fun onCreate() {
        val processLifecycle = ProcessLifecycleOwner.get()
        // Zeroing the counters makes the next activity start count as the first, so the process
        // lifecycle emits ON_START again instead of treating the previous test's activities as
        // still running.
        for (field in listOf("mStartedCounter", "mResumedCounter")) ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.setInt(processLifecycle, 0)
        // With both flags true, the owner behaves as one whose last pause and stop were already
        // sent, which matches the registry being stepped down below.
        for (field in listOf("mPauseSent", "mStopSent")) ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.setBoolean(processLifecycle, true)
        val registry = processLifecycle.lifecycle as LifecycleRegistry
        // The registry keeps its state across tests. A lifecycle cannot jump from RESUMED to
        // CREATED, so ON_PAUSE and then ON_STOP, in that order, take a resumed registry down step
        // by step.
        if (registry.currentState.isAtLeast(Lifecycle.State.RESUMED)) registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        if (registry.currentState.isAtLeast(Lifecycle.State.STARTED)) registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Runs the initializer provider as Android would at process start, which attaches
        // ProcessLifecycleOwner to this application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val configuration = Configuration.Builder().setDefaultProcessName(packageName).build()
        // Clearing the trackers singleton lets the new WorkManager build trackers bound to this
        // application's context.
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // WorkManager.getInstance returns this delegate; the default process name makes it treat
        // this process as the main one.
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        // The server is started before super.onCreate, so it is already up when the app's start
        // first reaches the base URL.
        LoginServer.ensureStarted(BuildConfig.CATALYST_BASE_URL)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    /**
     * The repository keeps its subscriptions in this private CompositeDisposable; disposing it
     * after each test stops listeners that would otherwise keep running into the next test.
     */
    override fun afterTest(method: Method) =
            (AppRepository::class.java.getDeclaredField("disposables").apply { isAccessible = true }
                    .get(component.repository()) as CompositeDisposable).dispose()
}
