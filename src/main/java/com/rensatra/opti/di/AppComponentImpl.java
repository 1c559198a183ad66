/*
 * Wires the app's object graph by hand. builder().create(application) rejects a null Application
 * and passes a new DriverModule and a new Intents to initialize. initialize registers each
 * dependency as a Provider, and no object is built until that provider's first get(). Shared
 * services, such as the Catalyst and Firebase sources and the AppRepository that gathers them, are
 * wrapped in DoubleCheck, so one component yields one of each. The uncached view model providers
 * go into a map keyed by view model class, and that map feeds one cached ViewModelFactory, which
 * every inject overload stores in its target's viewModelFactory field. The inner driver
 * subcomponent reads the same injectorProvider and dataRepositoryProvider, so the receiver,
 * services and worker it injects share the outer component's repository.
 */
package com.rensatra.opti.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver;
import com.rensatra.core.driver.data.schedulers.AppSchedulers;
import com.rensatra.core.driver.data.source.AppRepository;
import com.rensatra.core.driver.data.source.AuthDataSource;
import com.rensatra.core.driver.data.source.AppRepositoryFactory;
import com.rensatra.core.driver.data.source.AuthDataSourceFactory;
import com.rensatra.core.driver.data.source.catalyst.CatalystApi;
import com.rensatra.core.driver.data.source.catalyst.CatalystService;
import com.rensatra.core.driver.data.source.catalyst.CatalystServiceFactory;
import com.rensatra.core.driver.data.source.firebase.FcmSource;
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSource;
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource;
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSourceFactory;
import com.rensatra.core.driver.data.source.firebase.FirebaseHelper;
import com.rensatra.core.driver.data.source.firebase.FcmSourceFactory;
import com.rensatra.core.driver.data.source.firebase.StorageSourceFactory;
import com.rensatra.core.driver.data.source.firebase.FirebaseHelperFactory;
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSourceFactory;
import com.rensatra.core.driver.data.source.firebase.StorageSource;
import com.rensatra.core.driver.data.source.os.PermissionChecksFactory;
import com.rensatra.core.driver.data.source.os.DeviceIdSource;
import com.rensatra.core.driver.data.source.os.GuidStore;
import com.rensatra.core.driver.data.source.os.LifecycleStates;
import com.rensatra.core.driver.data.source.os.PermissionChecks;
import com.rensatra.core.driver.data.source.os.GuidStoreFactory;
import com.rensatra.core.driver.data.source.os.LifecycleStatesFactory;
import com.rensatra.core.driver.data.source.os.DeviceIdSourceFactory;
import com.rensatra.core.driver.data.source.os.location.GpsProviderMonitor;
import com.rensatra.core.driver.data.source.os.location.LocationUpdatesFactory;
import com.rensatra.core.driver.data.source.os.location.GpsProviderMonitorFactory;
import com.rensatra.core.driver.data.source.os.location.LocationUpdates;
import com.rensatra.core.driver.data.source.os.notification.IntentSource;
import com.rensatra.core.driver.data.source.os.notification.NotificationPublisher;
import com.rensatra.core.driver.di.CoreComponent;
import com.rensatra.core.driver.di.module.AppSchedulersFactory;
import com.rensatra.core.driver.di.module.NotificationPublisherFactory;
import com.rensatra.core.driver.di.module.CatalystApiFactory;
import com.rensatra.core.driver.di.module.FirebaseDatabaseFactory;
import com.rensatra.core.driver.di.module.DriverModule;
import com.rensatra.core.driver.di.module.InjectorModule;
import com.rensatra.core.driver.di.module.ViewModelFactory;
import com.rensatra.core.driver.services.ForegroundService;
import com.rensatra.core.driver.services.MessagingService;
import com.rensatra.core.driver.ui.pickup.PickupFragment;
import com.rensatra.core.driver.ui.pickup.PickupViewModelFactory;
import com.rensatra.core.driver.ui.pickup.PickupViewModel;
import com.rensatra.core.driver.workers.LocationVerifierWorker;
import com.rensatra.opti.di2.Intents;
import com.rensatra.opti.di2.IntentSourceFactory;
import com.rensatra.opti.ui.login.LoginActivity;
import com.rensatra.opti.ui.login.LoginViewModel;
import com.rensatra.opti.ui.login.LoginViewModelFactory;
import com.rensatra.opti.ui.route.RouteActivity;
import com.rensatra.opti.ui.route.RouteInitializationFragment;
import com.rensatra.opti.ui.route.RouteViewModel;
import com.rensatra.opti.ui.route.RouteViewModelFactory;
import com.rensatra.opti.ui.settings.main.SettingsActivity;
import com.rensatra.opti.ui.settings.main.SettingsFragment;
import com.rensatra.opti.ui.settings.main.SettingsInitializationFragment;
import com.rensatra.opti.ui.settings.main.SettingsViewModel;
import com.rensatra.opti.ui.settings.main.SettingsViewModelFactory;
import com.rensatra.opti.ui.splash.SplashActivity;
import com.rensatra.opti.ui.splash.SplashViewModel;
import com.rensatra.opti.ui.splash.SplashViewModelFactory;
import com.rensatra.opti.ui.waypoint.delivery.DeliveryActivity;
import com.rensatra.opti.ui.waypoint.delivery.DeliveryInitializationFragment;
import com.rensatra.opti.ui.waypoint.delivery.DeliveryViewModel;
import com.rensatra.opti.ui.waypoint.delivery.DeliveryViewModelFactory;
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryErrorDialogFragment;
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryFailureCauseDialogFragment;
import com.rensatra.opti.ui.waypoint.delivery.orderslist.DeliveryOrderListActivity;
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel;
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModelFactory;
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.ConfirmationDialogFragment;
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.FailureCauseDialogFragment;
import com.rensatra.opti.ui.waypoint.pickup.PickupActivity;
import com.rensatra.opti.ui.waypoint.pickup.PickupInitializationFragment;
import com.rensatra.opti.ui.waypoint.pickup.PickupInitializationViewModel;
import com.rensatra.opti.ui.waypoint.pickup.PickupInitializationViewModelFactory;
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModelFactory;
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModel;
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.PickupOrderBarcodeScanningActivity;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.OrderListFragment;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListActivity;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModel;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModelFactory;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupActualStateDialog;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupAllOrdersDialog;
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.UnknownErrorDialog;
import com.rensatra.opti.ui.waypointlist.WayPointListActivity;
import com.rensatra.opti.ui.waypointlist.WayPointListInitializationFragment;
import com.rensatra.opti.ui.waypointlist.WayPointListViewModel;
import com.rensatra.opti.ui.waypointlist.WayPointListViewModelFactory;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

/**
 * Every provider field below is assigned once, inside initialize, which the only constructor
 * calls, so no inject method can run against an unassigned field.
 */
@SuppressWarnings("all")
public final class AppComponentImpl implements AppComponent {
  /**
   * Not cached by this component, so each get() goes back to the module; its only consumer here is
   * the cached catalystServiceProvider.
   */
  private Provider<CatalystApi> catalystApiProvider;

  private Provider<CatalystService> catalystServiceProvider;

  private Provider<FirebaseHelper> firebaseHelperProvider;

  /**
   * Cached. PickupViewModelFactory is its only consumer in this component.
   */
  private Provider<AuthDataSource> authDataSourceProvider;

  private Provider<PickupViewModel> pickupViewModelProvider;

  /**
   * Returns the exact Application passed to create on every get(); many factories below take it as
   * their first input.
   */
  private Provider<Application> applicationProvider;

  private Provider<AppSchedulers> appSchedulersProvider;

  private Provider<DeviceIdSource> deviceIdSourceProvider;

  private Provider<GuidStore> guidStoreProvider;

  private Provider<PermissionChecks> permissionChecksProvider;

  private Provider<GpsProviderMonitor> gpsProviderMonitorProvider;

  private Provider<LocationUpdates> locationUpdatesProvider;

  private Provider<LifecycleStates> lifecycleStatesProvider;

  private Provider<IntentSource> intentSourceProvider;

  private Provider<NotificationPublisher> notificationPublisherProvider;

  private Provider<FirebaseAuthSource> firebaseAuthSourceProvider;

  private Provider<FcmSource> fcmSourceProvider;

  /**
   * Cached database from DriverModule; firebaseDataSourceProvider is its only consumer here.
   */
  private Provider<FirebaseDatabase> firebaseDatabaseProvider;

  private Provider<FirebaseDataSource> firebaseDataSourceProvider;

  private Provider<StorageSource> storageSourceProvider;

  /**
   * None of these view model providers is wrapped in DoubleCheck, so this component keeps no view
   * model instance; they are reached through viewModelFactoryMap.
   */
  private Provider<SplashViewModel> splashViewModelProvider;

  private Provider<LoginViewModel> loginViewModelProvider;

  private Provider<RouteViewModel> routeViewModelProvider;

  private Provider<PickupInitializationViewModel> pickupInitializationViewModelProvider;

  private Provider<PickupOrderListViewModel> pickupOrderListViewModelProvider;

  private Provider<BarcodeScanViewModel> barcodeScanningViewModelProvider;

  private Provider<DeliveryViewModel> deliveryViewModelProvider;

  private Provider<OrderListViewModel> deliveryOrderListViewModelProvider;

  private Provider<WayPointListViewModel> wayPointListViewModelProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  /**
   * Provider of the map from each view model class to that class's provider, filled once in
   * initialize with eleven entries.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

  /**
   * Package-private and cached: one ViewModelFactory per component, handed to every activity,
   * fragment and dialog injected here and to PickupFragment through the subcomponent.
   */
  Provider<ViewModelFactory> injectorProvider;

  /**
   * Package-private and cached: the one AppRepository of this component, read by the subcomponent
   * when it injects the broadcast receiver, the two services and the worker.
   */
  Provider<AppRepository> dataRepositoryProvider;

  /**
   * Private, so a component comes only from builder().create; all wiring finishes inside this
   * constructor, so inject may be called as soon as create returns.
   */
  private AppComponentImpl(DriverModule driverModuleParam, Intents intentsParam, Application applicationParam) {
    initialize(driverModuleParam, intentsParam, applicationParam);
  }

  /**
   * Each call returns a new factory, and each create on it yields a separate component with its
   * own cached objects, so two components would hold two AppRepository instances.
   */
  public static AppComponent.Factory builder() {
    return new AppComponentBuilderImpl();
  }

  /**
   * Order matters here: each factory receives the provider fields it is given at construction
   * time, so a field must be assigned before any later line passes it on. Moving
   * authDataSourceProvider above catalystServiceProvider, for example, would pass
   * AuthDataSourceFactory the field's null value. Only providers are created here; the objects
   * behind them are built on the first get().
   */
  private void initialize(final DriverModule driverModuleParam, final Intents intentsParam,
      final Application applicationParam) {
    this.catalystApiProvider = new CatalystApiFactory(driverModuleParam);
    // DoubleCheck builds one CatalystService on the first get() and then reuses it. Both
    // authDataSourceProvider and dataRepositoryProvider hold this same wrapper, so they share that
    // instance.
    this.catalystServiceProvider = DoubleCheck.provider(new CatalystServiceFactory(catalystApiProvider));
    // Factories from an InstanceHolder take no arguments; DoubleCheck still caches the object each
    // one returns.
    this.firebaseHelperProvider = DoubleCheck.provider(FirebaseHelperFactory.InstanceHolder.getInstance());
    // Cached, and built from the cached CatalystService and FirebaseHelper; FirebaseHelper has no
    // other consumer in this component.
    this.authDataSourceProvider =
        DoubleCheck.provider(new AuthDataSourceFactory(catalystServiceProvider, firebaseHelperProvider));
    // Not cached by this component. Each request reaches the factory, which holds the cached
    // authDataSourceProvider.
    this.pickupViewModelProvider = new PickupViewModelFactory(authDataSourceProvider);
    // InstanceFactory wraps the given Application so every get() returns that same object; nothing
    // is built, so no DoubleCheck is needed.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // From here to storageSourceProvider each line builds an input of the repository or of one of
    // those inputs, and every one except intentSourceProvider is cached.
    this.appSchedulersProvider = DoubleCheck.provider(new AppSchedulersFactory(driverModuleParam));
    this.deviceIdSourceProvider = DoubleCheck.provider(DeviceIdSourceFactory.InstanceHolder.getInstance());
    // Each of the next four takes applicationProvider, and with DoubleCheck each is built once, on
    // its first get().
    this.guidStoreProvider = DoubleCheck.provider(new GuidStoreFactory(applicationProvider));
    this.permissionChecksProvider = DoubleCheck.provider(new PermissionChecksFactory(applicationProvider));
    this.gpsProviderMonitorProvider = DoubleCheck.provider(new GpsProviderMonitorFactory(applicationProvider));
    this.locationUpdatesProvider = DoubleCheck.provider(new LocationUpdatesFactory(applicationProvider));
    this.lifecycleStatesProvider = DoubleCheck.provider(LifecycleStatesFactory.InstanceHolder.getInstance());
    // Not cached, unlike the providers around it. Each get() reaches IntentSourceFactory with the
    // Intents object given to the constructor.
    this.intentSourceProvider = new IntentSourceFactory(intentsParam, applicationProvider);
    // Receives the uncached intentSourceProvider itself, not an instance. The cached
    // notification publisher decides when to call get() on it.
    this.notificationPublisherProvider =
        DoubleCheck.provider(new NotificationPublisherFactory(driverModuleParam, applicationProvider, intentSourceProvider));
    this.firebaseAuthSourceProvider = DoubleCheck.provider(FirebaseAuthSourceFactory.InstanceHolder.getInstance());
    this.fcmSourceProvider = DoubleCheck.provider(FcmSourceFactory.InstanceHolder.getInstance());
    // The database comes from DriverModule and is cached, so the data source built on the next
    // line wraps a single FirebaseDatabase for this component.
    this.firebaseDatabaseProvider = DoubleCheck.provider(new FirebaseDatabaseFactory(driverModuleParam));
    this.firebaseDataSourceProvider = DoubleCheck.provider(new FirebaseDataSourceFactory(firebaseDatabaseProvider));
    this.storageSourceProvider = DoubleCheck.provider(StorageSourceFactory.InstanceHolder.getInstance());
    // Cached: one AppRepository per component, shared by the subcomponent and by every view model
    // factory below except BarcodeScanViewModelFactory. Its fourteen inputs are passed as
    // providers, in the order AppRepositoryFactory's constructor declares them.
    this.dataRepositoryProvider = DoubleCheck.provider(
        new AppRepositoryFactory(applicationProvider, appSchedulersProvider, deviceIdSourceProvider, guidStoreProvider,
            permissionChecksProvider, gpsProviderMonitorProvider, locationUpdatesProvider, lifecycleStatesProvider,
            notificationPublisherProvider, catalystServiceProvider, firebaseAuthSourceProvider, fcmSourceProvider,
            firebaseDataSourceProvider, storageSourceProvider));
    // Not cached, so each get() on these view model providers goes to its factory, while every
    // view model that uses the repository draws on the same cached instance.
    this.splashViewModelProvider = new SplashViewModelFactory(dataRepositoryProvider);
    this.loginViewModelProvider = new LoginViewModelFactory(applicationProvider, dataRepositoryProvider);
    this.routeViewModelProvider = new RouteViewModelFactory(applicationProvider, dataRepositoryProvider);
    this.pickupInitializationViewModelProvider = new PickupInitializationViewModelFactory(applicationProvider, dataRepositoryProvider);
    this.pickupOrderListViewModelProvider = new PickupOrderListViewModelFactory(applicationProvider,
        dataRepositoryProvider);
    // The only view model factory here given no repository, just the Application.
    this.barcodeScanningViewModelProvider = new BarcodeScanViewModelFactory(applicationProvider);
    this.deliveryViewModelProvider = new DeliveryViewModelFactory(applicationProvider, dataRepositoryProvider);
    this.deliveryOrderListViewModelProvider = new OrderListViewModelFactory(applicationProvider,
        dataRepositoryProvider);
    this.wayPointListViewModelProvider = new WayPointListViewModelFactory(applicationProvider,
        dataRepositoryProvider);
    this.settingsViewModelProvider = new SettingsViewModelFactory(applicationProvider, dataRepositoryProvider);
    // Keys each view model class to its provider for the shared view model factory.
    MapProviderFactory.Builder builder = MapProviderFactory.builder(11);
    // PickupViewModel is the one entry backed by authDataSourceProvider instead of the repository.
    builder.put(PickupViewModel.class, pickupViewModelProvider);
    builder.put(SplashViewModel.class, splashViewModelProvider);
    builder.put(LoginViewModel.class, loginViewModelProvider);
    builder.put(RouteViewModel.class, routeViewModelProvider);
    builder.put(PickupInitializationViewModel.class, pickupInitializationViewModelProvider);
    builder.put(PickupOrderListViewModel.class, pickupOrderListViewModelProvider);
    builder.put(BarcodeScanViewModel.class, barcodeScanningViewModelProvider);
    builder.put(DeliveryViewModel.class, deliveryViewModelProvider);
    builder.put(OrderListViewModel.class, deliveryOrderListViewModelProvider);
    builder.put(WayPointListViewModel.class, wayPointListViewModelProvider);
    builder.put(SettingsViewModel.class, settingsViewModelProvider);
    // build() yields a provider of the finished map, and the map holds the view model providers
    // themselves, not view models.
    this.viewModelFactoryMap = builder.build();
    // Wrapped in DoubleCheck, so the InjectorModule factory runs at most once and every inject
    // method, plus the subcomponent's PickupFragment, receives the same ViewModelFactory holding
    // the eleven-entry map.
    this.injectorProvider = DoubleCheck.provider(new InjectorModule(viewModelFactoryMap));
  }

  /**
   * Each call returns a new builder; the subcomponent it creates is an inner object of this
   * component and keeps no state of its own.
   */
  @Override
  public CoreComponent.Factory getSubcomponentFactory() {
    return new DriverSubcomponentBuilderImpl();
  }

  /**
   * Each inject overload delegates to a private helper that sets the target's viewModelFactory
   * field; overload resolution uses the argument's compile-time type, so callers pass the concrete
   * screen class.
   */
  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(RouteActivity activity) {
    injectRouteActivity(activity);
  }

  @Override
  public void inject(RouteInitializationFragment fragment) {
    injectRouteInitializationFragment(fragment);
  }

  @Override
  public void inject(WayPointListActivity activity) {
    injectWayPointListActivity(activity);
  }

  @Override
  public void inject(WayPointListInitializationFragment fragment) {
    injectWayPointListInitializationFragment(fragment);
  }

  @Override
  public void inject(PickupInitializationFragment fragment) {
    injectPickupInitializationFragment(fragment);
  }

  @Override
  public void inject(PickupOrderListActivity activity) {
    injectPickupOrderListActivity(activity);
  }

  /**
   * This is the pickup OrderListFragment; the delivery class with the same simple name has its own
   * overload further down, written with its full package name.
   */
  @Override
  public void inject(OrderListFragment fragment) {
    injectPickupOrderListFragment(fragment);
  }

  @Override
  public void inject(PickupOrderBarcodeScanningActivity activity) {
    injectPickupOrderBarcodeScanningActivity(activity);
  }

  @Override
  public void inject(PickupAllOrdersDialog dialog) {
    injectPickupAllOrdersDialog(dialog);
  }

  @Override
  public void inject(UnknownErrorDialog dialog) {
    injectUnknownErrorDialog(dialog);
  }

  @Override
  public void inject(PickupActualStateDialog dialog) {
    injectPickupActualStateDialog(dialog);
  }

  @Override
  public void inject(DeliveryActivity activity) {
    injectDeliveryActivity(activity);
  }

  @Override
  public void inject(DeliveryInitializationFragment fragment) {
    injectDeliveryInitializationFragment(fragment);
  }

  @Override
  public void inject(DeliveryFailureCauseDialogFragment dialog) {
    injectDeliveryFailureCauseDialogFragment(dialog);
  }

  @Override
  public void inject(DeliveryErrorDialogFragment dialog) {
    injectDeliveryErrorDialogFragment(dialog);
  }

  @Override
  public void inject(DeliveryOrderListActivity activity) {
    injectDeliveryOrderListActivity(activity);
  }

  /**
   * Fully qualified to tell it apart from the imported pickup OrderListFragment; both end up with
   * the same ViewModelFactory.
   */
  @Override
  public void inject(com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListFragment fragment) {
    injectDeliveryOrderListFragment(fragment);
  }

  @Override
  public void inject(FailureCauseDialogFragment dialog) {
    injectFailureCauseDialogFragment(dialog);
  }

  @Override
  public void inject(ConfirmationDialogFragment dialog) {
    injectConfirmationDialogFragment(dialog);
  }

  @Override
  public void inject(PickupActivity activity) {
    injectPickupActivity(activity);
  }

  @Override
  public void inject(SettingsActivity activity) {
    injectSettingsActivity(activity);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(SettingsInitializationFragment fragment) {
    injectSettingsInitializationFragment(fragment);
  }

  /**
   * Field injection: the shared factory is assigned straight into a public field of the activity,
   * so the activity must not read viewModelFactory before inject has run. The returned instance is
   * ignored by the inject overload.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private RouteActivity injectRouteActivity(RouteActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private RouteInitializationFragment injectRouteInitializationFragment(
      RouteInitializationFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private WayPointListActivity injectWayPointListActivity(WayPointListActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private WayPointListInitializationFragment injectWayPointListInitializationFragment(
      WayPointListInitializationFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private PickupInitializationFragment injectPickupInitializationFragment(
      PickupInitializationFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private PickupOrderListActivity injectPickupOrderListActivity(PickupOrderListActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  /**
   * Helper named for the pickup OrderListFragment so it does not clash with the delivery helper of
   * the same target name.
   */
  private OrderListFragment injectPickupOrderListFragment(OrderListFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private PickupOrderBarcodeScanningActivity injectPickupOrderBarcodeScanningActivity(
      PickupOrderBarcodeScanningActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private PickupAllOrdersDialog injectPickupAllOrdersDialog(PickupAllOrdersDialog instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private UnknownErrorDialog injectUnknownErrorDialog(UnknownErrorDialog instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private PickupActualStateDialog injectPickupActualStateDialog(PickupActualStateDialog instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private DeliveryActivity injectDeliveryActivity(DeliveryActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private DeliveryInitializationFragment injectDeliveryInitializationFragment(
      DeliveryInitializationFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  /**
   * Like every helper here, it calls injectorProvider.get(), which after the first call returns
   * the cached factory rather than building a new one.
   */
  private DeliveryFailureCauseDialogFragment injectDeliveryFailureCauseDialogFragment(DeliveryFailureCauseDialogFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private DeliveryErrorDialogFragment injectDeliveryErrorDialogFragment(
      DeliveryErrorDialogFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private DeliveryOrderListActivity injectDeliveryOrderListActivity(
      DeliveryOrderListActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  /**
   * Takes the delivery OrderListFragment; the distinct method name keeps it apart from
   * injectPickupOrderListFragment.
   */
  private com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListFragment injectDeliveryOrderListFragment(
      com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private FailureCauseDialogFragment injectFailureCauseDialogFragment(
      FailureCauseDialogFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private ConfirmationDialogFragment injectConfirmationDialogFragment(
      ConfirmationDialogFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  /**
   * Same single assignment as the other helpers; the pickup flow's activity, fragments and dialogs
   * all share one factory.
   */
  private PickupActivity injectPickupActivity(PickupActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  private SettingsInitializationFragment injectSettingsInitializationFragment(
      SettingsInitializationFragment instance) {
    // Last of the screen helpers; every target in this class receives the identical cached
    // ViewModelFactory.
    instance.viewModelFactory = injectorProvider.get();
    return instance;
  }

  /**
   * The only route to a component: checkNotNull throws NullPointerException on a null Application,
   * and each create passes a new DriverModule and a new Intents, so modules are never shared
   * between components.
   */
  private static final class AppComponentBuilderImpl implements AppComponent.Factory {
    @Override
    public AppComponent create(Application applicationParam) {
      Preconditions.checkNotNull(applicationParam);
      return new AppComponentImpl(new DriverModule(), new Intents(), applicationParam);
    }
  }

  /**
   * Inner, non-static class: its helpers read the outer component's injectorProvider and
   * dataRepositoryProvider, so everything it injects shares that component's cached
   * ViewModelFactory and AppRepository.
   */
  private final class DriverSubcomponentImpl implements CoreComponent {
    @Override
    public void injectPickupFragment(PickupFragment fragment) {
      injectPickupFragment1(fragment);
    }

    @Override
    public void injectActivateForegroundServiceReceiver(
        ActivateForegroundServiceBroadcastReceiver broadcastReceiver) {
      injectActivateForegroundServiceBroadcastReceiver(broadcastReceiver);
    }

    @Override
    public void injectForegroundService(ForegroundService service) {
      injectForegroundService1(service);
    }

    @Override
    public void injectMessagingService(MessagingService services) {
      injectMessagingService1(services);
    }

    @Override
    public void injectLocationVerifierWorker(LocationVerifierWorker worker) {
      injectLocationVerifierWorker1(worker);
    }

    /**
     * The same ViewModelFactory that the outer component gives its activities, fragments and
     * dialogs.
     */
    private PickupFragment injectPickupFragment1(PickupFragment instance) {
      instance.viewModelFactory = injectorProvider.get();
      return instance;
    }

    /**
     * The receiver, services and worker get the AppRepository directly instead of a
     * ViewModelFactory; whichever get() runs first builds it, and later calls return that same
     * object.
     */
    private ActivateForegroundServiceBroadcastReceiver injectActivateForegroundServiceBroadcastReceiver(
        ActivateForegroundServiceBroadcastReceiver instance) {
      instance.appRepository = dataRepositoryProvider.get();
      return instance;
    }

    private ForegroundService injectForegroundService1(ForegroundService instance) {
      instance.appRepository = dataRepositoryProvider.get();
      return instance;
    }

    private MessagingService injectMessagingService1(MessagingService instance) {
      instance.appRepository = dataRepositoryProvider.get();
      return instance;
    }

    /**
     * Like the receiver and the two services, the worker's appRepository field stays unset until
     * this runs.
     */
    private LocationVerifierWorker injectLocationVerifierWorker1(LocationVerifierWorker instance) {
      instance.appRepository = dataRepositoryProvider.get();
      return instance;
    }
  }

  /**
   * Holds nothing; each createDriverSubcomponent call returns a new, stateless subcomponent bound
   * to this outer component.
   */
  private final class DriverSubcomponentBuilderImpl implements CoreComponent.Factory {
    @Override
    public CoreComponent createDriverSubcomponent() {
      return new DriverSubcomponentImpl();
    }
  }
}
