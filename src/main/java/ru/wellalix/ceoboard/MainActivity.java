/*
 * Runs the main screen: a navigation drawer whose item identifiers choose which fragment fills one
 * of four containers (list, info, center, fullscreen), plus a toolbar title with a filter dropdown
 * and a billing manager. Drawer clicks, notification extras and fragment requests mostly go
 * through replaceFragment or addFragment. These pick a container from the FragmentType, decide
 * through isAddBackStack whether to push a back-stack entry, and record the class in the inherited
 * stackFragment. Container, shadow and sliding-panel visibility is then recomputed from the
 * fragment manager in onBackStackChanged, onResumeInFragment and showFragment. Setup runs in
 * onPostCreate and is skipped while the activity is finishing or no data manager exists; a module
 * requested before onStart waits in moduleNeedToOpen.
 */
package ru.wellalix.ceoboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.models.accounts.AccountManager;
import ru.wellalix.ceoboard.models.accounts.UserRepository;
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.TempFragment;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.about_app.AboutAppFragment;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.abstracts.EventSelectItem;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.navigation.RouterStacks;
import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;
import ru.wellalix.ceoboard.ui.billing.BillingManager;
import ru.wellalix.ceoboard.ui.billing.BillingManagerProvider;
import ru.wellalix.ceoboard.ui.feedback.FeedbackFragment;
import ru.wellalix.ceoboard.ui.menu.DrawerController;
import ru.wellalix.ceoboard.ui.monitor.MonitorFragment;
import ru.wellalix.ceoboard.ui.notifications.NotificationListFragment;
import ru.wellalix.ceoboard.ui.orders.list.OrderListFragment;
import ru.wellalix.ceoboard.ui.peoples.PeopleListFragment;
import ru.wellalix.ceoboard.ui.profiler.AccountsFragment;
import ru.wellalix.ceoboard.ui.profiler.MikepenzDrawerProvider;
import ru.wellalix.ceoboard.ui.promocode.PromoCodeFragment;
import ru.wellalix.ceoboard.ui.reports.AllReportsFragment;
import ru.wellalix.ceoboard.ui.searchcontacts.SearchContactsFragment;
import ru.wellalix.ceoboard.ui.settings.SettingsFragment;
import ru.wellalix.ceoboard.ui.tariff_plan.TariffPlanFragment;
import ru.wellalix.ceoboard.ui.tasks.list.TaskListFragment;
import ru.wellalix.ceoboard.ui.team.TeamListFragment;
import ru.wellalix.ceoboard.ui.team.details.TeamFragment;
import ru.wellalix.ceoboard.ui.util.CEOBoardKeyboardUtil;
import ru.wellalix.ceoboard.ui.util.FragmentTransactionBugFixHack;
import ru.wellalix.ceoboard.ui.widget.SlidingUpPanelLayout;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterView;

import timber.log.Timber;

/**
 * stackFragment, fullscreenEnabled and helpers such as getDrawer, isPhone, isLandscape, setToggle
 * and toLoginScreen are inherited from PincodeCallingActivity. onBackStackChanged overrides the
 * superclass's listener method, and onDestroy removes this activity as that listener.
 */
public class MainActivity extends PincodeCallingActivity
        implements
        Drawer.OnDrawerItemClickListener,
        MikepenzDrawerProvider,
        FragmentNavigator,
        BillingManagerProvider {

    /**
     * Static, so the value is shared by every MainActivity instance and survives recreation of the
     * activity within the same process. It is written only through setIdSelectedItem, which also
     * posts it on the bus.
     */
    private static String idSelectedItem;

    private Toolbar toolbar;
    private TextView titleToolBar;
    private TextView tittleCollapsing;
    private ViewGroup llTitle;
    private ImageView ivArrow;
    private FilterView filterView;
    /**
     * Guards onTitleClick so its second show listener, the one that also dims darkBackground, is
     * registered on filterView once per activity instance rather than on every title click.
     */
    private boolean isTitleShowListenerAdded;

    private DrawerController drawerController;
    /**
     * Receives back presses in onBackPressed; onBackStackChanged and onResumeInFragment update it.
     */
    private BaseFragment mFragmentInFocus;
    /**
     * A single event object reused for every post: setIdSelectedItem mutates it and sends it
     * again, so it must be created in onPostCreate before that method is called.
     */
    private EventSelectItem eventSelectItem;
    private Bus bus;

    /**
     * Holds the team refresh started on a fresh start; onDestroy disposes it so the success
     * callback cannot run after the activity is gone.
     */
    private Disposable disposable;

    private SlidingUpPanelLayout sliding_layout;
    private ViewGroup containerPlaceholderInfo;
    private View containerCardInfo, fragmentContainer;
    private View fragmentContainerFullscreen, fragmentContainerInfo, fragmentContainerCenter;
    private View darkBackground, mainShadow, container_spinner_land;
    private AppBarLayout appBar;

    /**
     * Lookup tables used here in two ways: stackTransaction maps class-name keys to back-stack
     * decisions for isAddBackStack, and mapPlaceholders maps list fragment classes to placeholder
     * layouts for showPlaceHolderInfo.
     */
    private RouterStacks routerStacks = new RouterStacks();
    /**
     * Depth of the center container. getIdContainer adds one per CENTER request and
     * closeSectionFragment subtracts one; getIconType shows a cross at exactly 1 and an arrow
     * otherwise. Saved across recreation under COUNT_FR_CENTER.
     */
    private int countFrCenter = 0;
    /**
     * When true, handleOrientation lets the sensor pick the orientation, setUpWidgets shows the
     * fullscreen container, and onCreate on a landscape phone removes the title bar and sets
     * fullscreen window flags. It is saved because onCreate must read it before the window is set
     * up.
     */
    private boolean isNeedSensorOrientation = false;
    private static final String KEY_NEED_SENSOR_ORIENTATION = "KEY_NEED_SENSOR_ORIENTATION";
    private static final String COUNT_FR_CENTER = "COUNT_FR_CENTER";
    /**
     * Argument flag; when true, isAddBackStack skips every other rule and pushes a back-stack
     * entry.
     */
    public static final String ADD_TO_STACK = "ADD_TO_STACK";
    private static final String IS_SPINNER_SHOWN_KEY = "IS_SPINNER_SHOWN_KEY";
    /**
     * Result of the latest isAddBackStack call, kept as a field so getIconType can reset it for
     * the fullscreen container.
     */
    private boolean isAddBackStack = false;
    /**
     * Extras read by handleExtras: the type string selects a drawer section, and the guid reaches
     * the opened fragment as ARG_PRESELECTED_ID.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_GUID = "NOTIFICATION_GUID";

    /**
     * Идентификатор пункта меню, по которому тапнул пользователь.
     */
    private long previousDrawerIdentifier;
    /**
     * Identifier of the section being shown; set on every drawer click and saved under
     * KEY_DRAWER_IDENTIFIER so setUpLocation can restore the selection after recreation.
     */
    private long currentNavigationIdentifier;
    private static final String KEY_DRAWER_IDENTIFIER = "KEY_DRAWER_IDENTIFIER";
    /**
     * Argument key read by isNeedToUsePreviousStatusBarColor; the resulting flag is passed to
     * addFragmentToStack together with the fragment class.
     */
    public static final String NEED_TO_USE_PREVIOUS_STATUS_BAR_COLOR = "KEY_NEED_TO_USE_PREV_COLOR";

    /**
     * Guid from a notification, consumed by the next drawer click: onItemClick puts it into that
     * section's arguments and clears it, so later clicks open without a preselection.
     */
    private String preselectedEntityId;
    /**
     * Идентификатор раздела, который нужно открыть после старта активити
     * (например, по уведомлению).
     */
    private long moduleNeedToOpen = -1;

    /**
     * True between onStart and onStop. handleExtras opens a requested module at once only while
     * this is true; otherwise onStart applies it.
     */
    private boolean isStarted;

    /**
     * Created in onCreate, queried on every onResume, destroyed in onDestroy, and handed to
     * fragments through getBillingManager.
     */
    private BillingManager billingManager;

    /**
     * Идентификатор пункта меню профиля.
     */
    private static final long PROFILE_DRAWER_ITEM_IDENTIFIED = -950;
    /**
     * Argument flag that defaults to true; an explicit false makes
     * createTransactionWithCeoAnimations skip the fade animations.
     */
    public static final String OPEN_FRAGMENT_WITH_ANIMATION_KEY = "OPEN_FRAGMENT_WITH_ANIMATION_KEY";

    public String getIdSelectedItem() {
        return idSelectedItem;
    }

    /**
     * Requires the onPostCreate setup, since eventSelectItem and bus are assigned there. The
     * shared event is updated and posted on the Otto bus; any exception from posting is logged and
     * not rethrown, so callers carry on.
     */
    public void setIdSelectedItem(String idSelected) {
        idSelectedItem = idSelected;
        eventSelectItem.setIdSelectedItem(idSelected);

        try {
            bus.post(eventSelectItem);
        } catch (Exception e) {
            Utils.logException(this, e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        // The saved sensor flag must be read before super.onCreate and setContentView, because
        // requestWindowFeature takes effect only before content is set.
        if (savedInstanceState != null) {
            isNeedSensorOrientation = savedInstanceState.getBoolean(KEY_NEED_SENSOR_ORIENTATION);
        }
        // Example: a phone recreated in landscape with the flag saved as true gets no title bar
        // and a fullscreen window; tablets and portrait phones keep the normal window.
        if (isNeedSensorOrientation && isPhone() && isLandscape()) {
            //Полноэкранный режим для телефона в альбомной ориентации
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // New purchases reported by the billing manager go straight to the shared
        // PurchaseRepository; the setup-finished callback has no body.
        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> newPurchases) {
                PurchaseRepository.INSTANCE.handlePurchases(newPurchases);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a fresh start checks the signed-in user; recreation from saved state goes straight
        // to the guard below, which relies on isFinishing rather than on checkUser's return value.
        if (savedInstanceState == null) {
            checkUser();
        }
        //If user signed out skip setup routines
        if (!isFinishing() && MyApp.getApp().getDataManager() != null) {
            if (savedInstanceState == null) {
                //Если у нас первый запуск внутри этой сессии. (ВНИМАНИЕ, не для каждого аккаунта это первый запуск!)
                MyApp.getApp().getDataManager().startFirstLoadData();
            }

            // Event and bus are assigned before registration; register can deliver Otto producer
            // events to this activity immediately, and setIdSelectedItem needs both. A failed
            // registration is logged and setup continues.
            eventSelectItem = new EventSelectItem();
            bus = MyApp.getApp().getDataManager().getBus();
            try {
                bus.register(this);
            } catch (Exception e) {
                Utils.logException(this, e);
                e.printStackTrace();
            }

            // Order matters: initWidgets looks up the views, setUpWidgets and setUpListeners use
            // them, and setUpLocation selects the start item, which reaches onItemClick through
            // the listener that setUpDrawer installs.
            hideShadowForPreLolipop();
            initWidgets();
            setUpWidgets();
            setUpListeners();

            setUpActionBar();
            setUpDrawer();
            setUpLocation(savedInstanceState);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // With a restored back stack the toggle is synced and the toolbar's navigation
                // icon is bound to onBackPressed instead of the drawer.
                syncStateToggle();
                //Проставляем обработчик навигации самостоятельно.
                if (toolbar != null)
                    toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }

            if (savedInstanceState == null) {
                // Module and team refresh run once per fresh start. Teams are fetched on the io
                // scheduler; on success the main thread sends one EventEntityCountCheck to the Rx
                // bus, and a failure is only logged.
                MyApp.getApp().getDataManager().updateModules();
                //Обновление команд текущего аккаунта
                disposable = MyApp.getApp().getAccountManager()
                        .getCurrentAccount().getTeamRepository().updateTeams()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(teams -> {
                            //Отправляем одно событие после загрузки списка команд.
                            MyApp.getApp().getDataManager().getRxBusSingleton()
                                    .send(new EventEntityCountCheck());
                        }, t -> Utils.logException(this, t));
            }

            // Launch extras go through the same path as onNewIntent; isStarted is still false
            // here, so a module request is left in moduleNeedToOpen for onStart.
            Bundle arguments = getIntent().getExtras();
            Timber.d("onCreate " + String.valueOf(arguments));
            handleExtras(arguments);

            // Each container present in the current layout gets its own keyboard helper; a
            // container missing from the layout is null and skipped.
            if (fragmentContainer != null) {
                new CEOBoardKeyboardUtil(this, fragmentContainer).enable();
            }
            if (fragmentContainerCenter != null) {
                new CEOBoardKeyboardUtil(this, fragmentContainerCenter).enable();
            }
            if (fragmentContainerInfo != null) {
                new CEOBoardKeyboardUtil(this, fragmentContainerInfo).enable();
            }
            if (fragmentContainerFullscreen != null) {
                new CEOBoardKeyboardUtil(this, fragmentContainerFullscreen).enable();
            }

            // After recreation the fullscreen container is shown again when a fragment was
            // restored into it and more than one fragment is active.
            if (getActiveFragmentsCount() > 1 && fragmentContainerFullscreen != null &&
                    getSupportFragmentManager().findFragmentById(fragmentContainerFullscreen.getId()) != null) {
                fragmentContainerFullscreen.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideShadowForPreLolipop() {
        // Below API 21 the view under the app bar is made invisible; on newer versions it keeps
        // whatever the layout gives it, and a layout without it is left alone.
        View shadowBelowAppbar = findViewById(R.id.shadow_below_appbar);
        if (shadowBelowAppbar != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                shadowBelowAppbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent");
        Bundle extras = intent.getExtras();
        Timber.d("onNewIntent " + String.valueOf(extras));
        // An already running activity handles a fresh notification intent here; if it is started,
        // the section opens immediately.
        handleExtras(extras);
    }

    /**
     * Maps the type to a drawer identifier: reports 106, orders 104, tasks 101, notifications 102.
     * Any other string leaves -1, so nothing opens, but the guid is still stored and preselects in
     * the next section clicked. Example: type orders with guid g while started selects 104, and
     * onItemClick opens OrderListFragment with ARG_PRESELECTED_ID set to g. Null extras or a
     * missing type change nothing.
     */
    private void handleExtras(Bundle arguments) {
        if (arguments != null) {
            String moduleNeedToOpenType = arguments.getString(NOTIFICATION_TYPE);
            String notificationGuid = arguments.getString(NOTIFICATION_GUID);
            if (moduleNeedToOpenType != null) {
                moduleNeedToOpen = -1;
                if (moduleNeedToOpenType.equals("reports")) {
                    moduleNeedToOpen = 106L;
                } else if (moduleNeedToOpenType.equals("orders")) {
                    moduleNeedToOpen = 104L;
                } else if (moduleNeedToOpenType.equals("tasks")) {
                    moduleNeedToOpen = 101L;
                } else if (moduleNeedToOpenType.equals("notifications")) {
                    moduleNeedToOpen = 102L;
                }
                preselectedEntityId = notificationGuid;
                if (isStarted && moduleNeedToOpen != -1) {
                    Timber.d("getDrawer().setSelection " + moduleNeedToOpen);
                    applyModuleNeedToOpen();
                }
            }
        }
    }

    private void applyModuleNeedToOpen() {
        // Selecting the drawer item runs onItemClick, which opens the section. Resetting to -1
        // afterwards stops onStart from reopening it on the next start.
        getDrawer().setSelection(moduleNeedToOpen);
        moduleNeedToOpen = -1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("onStart");
        isStarted = true;
        // Applies a request that arrived before the first start or while the activity was stopped.
        if (moduleNeedToOpen != -1) {
            applyModuleNeedToOpen();
        }
    }

    private int getActiveFragmentsCount() {
        // Null list entries are skipped; dialog fragments and other non-BaseFragment fragments are
        // counted like any other. An empty or null list gives 0.
        int activeFragments = 0;
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment currentFragment : getSupportFragmentManager().getFragments())
                if (currentFragment != null)
                    activeFragments++;
        }
        return activeFragments;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop");
        isStarted = false;
    }

    private void setUpActionBar() {
        // The built-in title is turned off; titles appear in titleToolBar and the collapsing title
        // through setTitleOnActivity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * @attention Написать этот код необходимо после добавления всех view в макет.
     */
    private void setUpWidgets() {
        // On a landscape tablet the center container is set to half the screen width, for example
        // 1024 px on a 2048 px wide display, using integer division.
        if (isLandscape() && isTablet()) {
            ViewGroup.LayoutParams layoutParams = fragmentContainerCenter.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels / 2;
            fragmentContainerCenter.setLayoutParams(layoutParams);
        }

        if (isNeedSensorOrientation) {
            fragmentContainerFullscreen.setVisibility(View.VISIBLE);
        }
    }

    private void initWidgets() {
        // findViewById returns null for ids the inflated layout lacks; fields that other methods
        // null-check, such as sliding_layout, fragmentContainerInfo, containerCardInfo and
        // container_spinner_land, may therefore be null here.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        filterView = (FilterView) findViewById(R.id.spinnerContainer);
        darkBackground = findViewById(R.id.darkBackground);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        fragmentContainerFullscreen = findViewById(R.id.fragmentContainerFullscreen);
        fragmentContainerInfo = findViewById(R.id.fragmentContainerInfo);
        sliding_layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        fragmentContainerCenter = findViewById(R.id.fragmentContainerCenter);
        containerPlaceholderInfo = (ViewGroup) findViewById(R.id.container_placeholder_info);
        containerCardInfo = findViewById(R.id.container_card_info);
        mainShadow = findViewById(R.id.main_shadow);
        container_spinner_land = findViewById(R.id.container_spinner_land);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        tittleCollapsing = (TextView) findViewById(R.id.tittle_collapsing);
        titleToolBar = (TextView) findViewById(R.id.titleToolBar);
        llTitle = (ViewGroup) findViewById(R.id.llTitle);

    }

    /**
     * @attention Вызывать этот метод необходимо после того, как будут заданы все view.
     * @see #initWidgets()
     */
    private void setUpListeners() {
        // Outside landscape tablets this swaps between the collapsing title and the toolbar title.
        // While the bar has scrolled less than the collapsing title's height and that title is not
        // GONE, the toolbar title hides; past that, it shows. Example: with a 120 px collapsing
        // title, offset -80 hides the toolbar title and -130 shows it. isShow stops the hide
        // branch from repeating.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            boolean isShow = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (isTablet() && isLandscape()) {
                    //all fine
                } else {
                    if (tittleCollapsing != null
                            && Math.abs(verticalOffset) < tittleCollapsing.getHeight()
                            && tittleCollapsing.getVisibility() != View.GONE) {
                        if (isShow) {
                            llTitle.setVisibility(View.GONE);
                            titleToolBar.setVisibility(View.GONE);
                            isShow = false;
                        }
                    } else {
                        llTitle.setVisibility(View.VISIBLE);
                        titleToolBar.setVisibility(View.VISIBLE);
                        isShow = true;
                    }
                }
            }
        });
        // Rotates the arrow to 180 degrees while the filter is open and back to 0 when it closes;
        // the layout may lack filterView, in which case no listener is added.
        if (filterView != null) {
            filterView.addShowListener(isShown -> {
                ivArrow.animate().rotation(isShown ? 180 : 0);
            });
        }
        // Title clicks open or close the filter dropdown; see onTitleClick.
        llTitle.setOnClickListener(this::onTitleClick);

    }

    /**
     * Демо-пользователя при первом открытии и отсутствие пользователя
     * отправляем на экран логина.
     */
    private boolean checkUser() {
        // Returns true only when a non-demo user exists or a demo user opens the activity again. A
        // demo user at the first opening has data cleared asynchronously and goes to login; no
        // user goes to login directly. Both login branches clear the first-opening flag, so a
        // later demo start continues normally.
        boolean result = false;
        User currentUser = MyApp.getApp().getCurrentUser();
        if (MyApp.getApp().isActivityOpenedFirstly() && currentUser != null && currentUser.isDemo()) {
            MyApp.getApp().getDataManager().clearData().subscribe(aBoolean -> {

            }, throwable -> throwable.printStackTrace());
            toLoginScreen();
            MyApp.getApp().setActivityOpenedFirstly(false);
        } else if (currentUser == null) {
            toLoginScreen();
            MyApp.getApp().setActivityOpenedFirstly(false);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void handleOrientation() {
        // Sensor mode overrides whatever orientation rule the superclass applies; onBackPressed
        // later forces phones back to portrait.
        if (isNeedSensorOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            super.handleOrientation();
        }
    }

    /**
     * Задание стартовой локации.
     * Напимер, Статистика, а также обработка поворота.
     */
    private void setUpLocation(Bundle savedInstanceState) {

        // A fresh start selects 107 with the click listener firing, so onItemClick opens
        // MonitorFragment. On restore the saved identifier is selected without firing, because the
        // fragment manager has already restored the fragments; the profile identifier is not
        // selected in the drawer, and its fullscreen container is shown instead.
        if (savedInstanceState == null) {

            currentNavigationIdentifier = 107L;
            getDrawer().setSelection(currentNavigationIdentifier);

        } else {
            countFrCenter = savedInstanceState.getInt(COUNT_FR_CENTER, 0);
            currentNavigationIdentifier = savedInstanceState.getLong(KEY_DRAWER_IDENTIFIER);
            if (currentNavigationIdentifier == PROFILE_DRAWER_ITEM_IDENTIFIED) {
                fragmentContainerFullscreen.setVisibility(View.VISIBLE);
            } else {
                getDrawer().setSelection(currentNavigationIdentifier, false);
            }
        }
        // The info card, placeholder, sliding panel and center container are then matched to what
        // was restored: no info fragment shows the placeholder, and a restored info or center
        // fragment sets the panel to state 1.
        if (containerCardInfo != null && getSupportFragmentManager().findFragmentById(fragmentContainerInfo.getId()) == null) {
            containerCardInfo.setVisibility(View.GONE);
            containerPlaceholderInfo.setVisibility(View.VISIBLE);
        }
        if (sliding_layout != null && getSupportFragmentManager().findFragmentById(fragmentContainerInfo.getId()) != null) {
            sliding_layout.setPanelState(1);
        }
        if (getSupportFragmentManager().findFragmentById(fragmentContainerCenter.getId()) != null) {
            mainShadow.setVisibility(View.VISIBLE);
            fragmentContainerCenter.setVisibility(View.VISIBLE);
            if (sliding_layout != null) {
                sliding_layout.setPanelState(1);
            }
        }
    }

    private void onTitleClick(View view) {
        // Works only when the list container holds a ToolbarSpinnerSupporter whose spinner is
        // enabled. The adapter is set on each click so the dropdown reflects the current list, and
        // the fragment chooses between fullscreen and normal toggling.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(fragmentContainer.getId());
        if (fragment != null && fragment instanceof ToolbarSpinnerSupporter) {
            ToolbarSpinnerSupporter spinnerSupporter = ((ToolbarSpinnerSupporter) fragment);
            if (spinnerSupporter.isSpinnerEnabled()) {
                FilterAdapter adapter = spinnerSupporter.getAdapter();
                filterView.setFilterAdapter(adapter);
                // The first title click adds this listener. It also fades the dark background to 0.5
                // alpha over 250 ms while the filter is shown.
                if (!isTitleShowListenerAdded) {
                    isTitleShowListenerAdded = true;
                    filterView.addShowListener(isShown -> {
                        ivArrow.animate().rotation(isShown ? 180 : 0);
                        if (isShown)
                            darkBackground.animate().alpha(0.5f).setDuration(250).start();
                        else
                            darkBackground.animate().alpha(0.0f).setDuration(250).start();
                    });
                }
                if (spinnerSupporter.isSpinnerFullscreen())
                    filterView.toggleFullscreen();
                else
                    filterView.toggle();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Timber.d("Вызван onBackPressed");
        // Back handling order: the focused fragment may consume the press through BackPress;
        // otherwise phones are forced to portrait, an open filter closes, and only then does the
        // superclass handle back.
        boolean consumed = false;
        if (mFragmentInFocus != null && mFragmentInFocus instanceof BasePresenter.BackPress) {
            consumed = ((BasePresenter.BackPress) mFragmentInFocus).actionPressOnFragment();
        }

        if (!consumed) {
            if (!isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (filterView.isShown()) {
                filterView.hide(true);
            } else {
                // With more than two recorded classes, if the one below the top is an INFO
                // fragment in landscape, the info card is shown again before leaving the top
                // screen, since that fragment becomes visible.
                if (stackFragment.size() > 2) {
                    BaseFragment preLastFragment = (BaseFragment) getFragmentBySimpleName(stackFragment.get(stackFragment.size() - 2));
                    if (isLandscape() && preLastFragment != null && preLastFragment.getFragmentType() == FragmentType.INFO) {
                        containerCardInfo.setVisibility(View.VISIBLE);
                        containerPlaceholderInfo.setVisibility(View.GONE);
                    }
                }
                // For an INFO fragment on a landscape tablet the superclass back handler runs
                // twice; every other case runs it once.
                if (mFragmentInFocus.getFragmentType() == FragmentType.INFO) {
                    if (isTablet() && isLandscape()) {
                        super.onBackPressed();
                    }
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    private Fragment getFragmentBySimpleName(String simpleName) {
        // Searches from the end so the most recently added match wins; returns null when no
        // fragment has that simple name. Simple names are compared because stackFragment entries
        // are matched against getSimpleName elsewhere.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment foundFragment = null;
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentList.get(i);
            if (fragment != null && fragment.getClass().getSimpleName().equals(simpleName)) {
                foundFragment = fragment;
                break;
            }
        }
        return foundFragment;
    }

    @Override
    public void onBackStackChanged() {
        // Shows the container of every active BaseFragment in list order and tells each it is on
        // screen; the last one walked ends up with focus and back handling.
        super.onBackStackChanged();
        List<Fragment> activeFragmentList = getSupportFragmentManager().getFragments();
        for (int i = 0; i < activeFragmentList.size(); i++) {
            // Dialog fragments (pickers, alerts) are in the list too and are no BaseFragment.
            BaseFragment fr = activeFragmentList.get(i) instanceof BaseFragment ? (BaseFragment) activeFragmentList.get(i) : null;
            if (fr != null) {
                showFragment(fr.getFragmentType());
                fr.onShowOnScreen();
                mFragmentInFocus = fr;
            }
        }
        // This support library lists a fragment put back by a popped replace last, so the back
        // stack's top fragment is shown again after it.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // The back-stack entry name is the full class name, which is also the tag given in replace
        // and add, so findFragmentByTag locates the top fragment; with an empty stack it is null
        // and nothing changes.
        Fragment top = count == 0 ? null : getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
        if (top instanceof BaseFragment && top.isAdded() && top != mFragmentInFocus) {
            showFragment(((BaseFragment) top).getFragmentType());
            ((BaseFragment) top).onShowOnScreen();
            mFragmentInFocus = (BaseFragment) top;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the values that onCreate and setUpLocation read back, plus whether the filter
        // dropdown was open.
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_DRAWER_IDENTIFIER, currentNavigationIdentifier);
        outState.putInt(COUNT_FR_CENTER, countFrCenter);
        outState.putBoolean(KEY_NEED_SENSOR_ORIENTATION, isNeedSensorOrientation);
        if (filterView != null) {
            outState.putBoolean(IS_SPINNER_SHOWN_KEY, filterView.isShown());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes the framework title setter into the custom title views handled by
        // setTitleOnActivity.
        setTitleOnActivity(String.valueOf(title));
    }

    /**
     * Кастомизация меню навигации.
     */
    private void setUpDrawer() {

        // Also called by userChanged after an account switch, so the listener, toggle and
        // DrawerController are set up again for the drawer of the newly selected user.
        Drawer drawer = getDrawer();
        drawer.setOnDrawerItemClickListener(this);
        setToggle(toolbar);

        drawerController = new DrawerController();
        drawerController.setDrawer(drawer);
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // Every click except sign-out (911) first clears all containers and the back stack;
        // identifiers below 200 go into previousDrawerIdentifier. Identifiers 101 to 104, 106, 107
        // and 108 open list fragments that receive a pending preselection; 105 and 109 to 113 open
        // fullscreen screens with toolbar and no arguments. Returning false lets the drawer
        // library apply its default handling.
        syncStateToggleBurger();
        currentNavigationIdentifier = drawerItem.getIdentifier();
        if (filterView.isShown()) {
            filterView.hide(false);
        }
        Bundle arguments = null;
        // The pending guid is used once: it goes into this click's arguments and is then cleared.
        if (preselectedEntityId != null) {
            arguments = new Bundle();
            arguments.putString("ARG_PRESELECTED_ID", preselectedEntityId);
            preselectedEntityId = null;
        }
        // Skipping clearAll for sign-out leaves the current screens in place if the confirmation
        // dialog is cancelled.
        if (drawerItem.getIdentifier() != 911L) {
            clearAll();
        }
        if (drawerItem.getIdentifier() < 200L) {
            previousDrawerIdentifier = drawerItem.getIdentifier();
            drawerSelectableItemClicked();
        }
        if (drawerItem.getIdentifier() == 107L) {
            replaceFragment(MonitorFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 106L) {
            replaceFragment(AllReportsFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 103L) {
            replaceFragment(PeopleListFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 102L) {
            replaceFragment(NotificationListFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 101L) {
            replaceFragment(TaskListFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 104L) {
            replaceFragment(OrderListFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 108L) {
            replaceFragment(TeamListFragment.class, arguments, FragmentType.LIST);
        } else if (drawerItem.getIdentifier() == 105L) {
            replaceFragment(AboutAppFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 112L) {
            replaceFragment(TariffPlanFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 110L) {
            replaceFragment(SettingsFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 109L) {
            replaceFragment(AccountsFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 111L) {
            replaceFragment(PromoCodeFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 113L) {
            replaceFragment(FeedbackFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (drawerItem.getIdentifier() == 911L) {
            // User identifiers run from 200 to 200 plus the user count minus one: with three
            // users, 200 to 202 are accepted and 201 selects position 1.
            signOutClicked();
        } else if (drawerItem.getIdentifier() >= 200L
                && drawerItem.getIdentifier() <= 200L
                + MyApp.getApp().getUserRepository().getUsers().size() - 1) {
            // Пункты пользователей начинаются с идентификатора 200
            userSelected((int) (drawerItem.getIdentifier() - 200L));
        } else {
            // Unknown identifiers put a TempFragment into the list container without the
            // back-stack and container bookkeeping of replaceFragment.
            TempFragment tempFragment = new TempFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, tempFragment, "TempFragment")
                    .commit();
        }
        return false;
    }

    @Override
    public void userChanged() {
        // After the superclass handles the change, the drawer is set up again and the monitor
        // section opened.
        super.userChanged();
        setUpDrawer();
        openDefaultFragment();
    }

    @Override
    public void openDefaultFragment() {
        // Selecting 107 goes through onItemClick, which clears every container before
        // MonitorFragment is placed in the list container.
        getDrawer().setSelection(107L);
        replaceFragment(MonitorFragment.class, null, FragmentType.LIST);
    }

    @Override
    public void setScrollFlagOfCollapsingToolbar(int scrollFlag) {
        // The caller's flag is always combined with SCROLL and SNAP, so passing 0 still leaves a
        // scrolling, snapping toolbar; the bar is then expanded without animation. Layouts without
        // this collapsing toolbar are left alone.
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout_main);
        if (collapsingToolbar != null) {
            final AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(
                    scrollFlag | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            collapsingToolbar.setLayoutParams(params);
            appBar.setExpanded(true, false);
        }
    }

    private void userSelected(final int position) {
        // The drawer is cleared and closed first; the account switch runs 300 ms later through a
        // handler on the current (main) thread, then userChanged rebuilds the drawer for the
        // chosen user.
        getDrawer().deselect();
        getDrawer().closeDrawer();
        new Handler().postDelayed(() -> {
                    UserRepository userRepository = MyApp.getApp().getUserRepository();
                    userRepository.selectUser(position);
                    userChanged();
                }
                , 300);
    }

    /**
     * Нажатие на кнопку выход.
     */
    private void signOutClicked() {
        // Only the OK button signs out; Cancel and back dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.exit_alert));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> signOut());
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons are looked up after show, because AlertDialog.getButton returns null until
        // the dialog has been created.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.primary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.primary));
        // Restores the drawer highlight to the identifier stored before this click.
        getDrawer().setSelection(previousDrawerIdentifier);
    }

    /**
     * Выходим из всех аккаунтов.
     * Переходим на экран логина.
     */
    private void signOut() {
        AccountManager accountManager = MyApp.getApp().getAccountManager();
        // Sign-out of all accounts runs asynchronously and toLoginScreen is called straight away
        // without waiting; a failure is only logged.
        accountManager.signOutAllUsers()
                .subscribe(isLoggedOut -> {
                            Timber.d("Logged out");
                        },
                        throwable -> {
                            Utils.logException(this, throwable);
                        });
        toLoginScreen();
    }

    /**
     * Очищает стэк назад и все контейнеры фрагментов.
     */
    private void clearAll() {
        // Each entry is popped immediately, one at a time, so popped fragments are gone before the
        // containers are examined. Whatever remains is removed directly; the info, fullscreen and
        // center containers and the shadow are hidden and the panel set to state 2. Clearing the
        // info container also posts an empty selected id.
        int count = getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < count; ++i) {
            getSupportFragmentManager().popBackStackImmediate();
        }

        getSupportFragmentManager().executePendingTransactions();

        if (fragmentContainer != null) {
            removeFragmentByIdContainer(fragmentContainer.getId());
        }
        if (fragmentContainerInfo != null) {
            removeFragmentByIdContainer(fragmentContainerInfo.getId());
            if (containerCardInfo != null) {
                containerCardInfo.setVisibility(View.GONE);
            }
        }
        if (fragmentContainerFullscreen != null) {
            removeFragmentByIdContainer(fragmentContainerFullscreen.getId());
            fragmentContainerFullscreen.setVisibility(View.GONE);
        }
        if (fragmentContainerCenter != null) {
            removeFragmentByIdContainer(fragmentContainerCenter.getId());
            fragmentContainerCenter.setVisibility(View.GONE);
        }
        if (mainShadow != null && mainShadow.isShown()) {
            mainShadow.setVisibility(View.GONE);
        }
        if (sliding_layout != null) {
            sliding_layout.setPanelState(2);
        }
        // Runs the remove commits issued above, so the containers are empty before the caller
        // commits its next transaction.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // The billing manager is released before the superclass teardown; afterwards the
        // back-stack listener is removed, the team subscription disposed and the bus unregistered.
        // bus is null when setup was skipped, and a failed unregister is logged.
        if (billingManager != null)
            billingManager.destroy();
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        try {
            if (bus != null) {
                bus.unregister(this);
            }
        } catch (Exception e) {
            Utils.logException(this, e);
            e.printStackTrace();
        }
    }

    @Override
    public Drawer getMikepenzDrawer() {
        return getDrawer();
    }

    /**
     * Замена фрагмента.
     */
    @Override
    public void replaceFragment(Class fragmentClass, Bundle arguments, FragmentType fragmentType) {

        // Steps: reorder indices, correct the type for phones, create the fragment by reflection,
        // pop a duplicate INFO on top, record the class, pick the container, decide on the back
        // stack, adjust info and toolbar views, then commit. Nothing happens if reflection fails
        // or the corrected type is null.
        FragmentTransactionBugFixHack.reorderIndices(getSupportFragmentManager());

        boolean needToUsePreviousStatusBarColor = isNeedToUsePreviousStatusBarColor(arguments);

        FragmentType correctedFragmentType = correctFragmentType(fragmentType);

        BaseFragment fragment = (BaseFragment) instantiateFragment(fragmentClass);
        if (fragment != null && correctedFragmentType != null) {
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            fragment.setFragmentType(correctedFragmentType);

            //Если тот же Info уже последний в стеке, убираем его.
            if (!stackFragment.isEmpty() && stackFragment.lastElement().equals(fragmentClass.getSimpleName()) && correctedFragmentType == FragmentType.INFO) {
                getSupportFragmentManager().popBackStack();
            }

            // The class is recorded before the commit, so stackFragment already names it when the
            // new fragment resumes and onResumeInFragment compares it with the last element.
            addFragmentToStack(fragmentClass, needToUsePreviousStatusBarColor);

            // Animations are on unless the arguments set the animation key to false; a null bundle
            // counts as animated.
            FragmentTransaction bt = createTransactionWithCeoAnimations(
                    arguments == null || arguments.getBoolean(OPEN_FRAGMENT_WITH_ANIMATION_KEY, true)
            );

            // getIdContainer has side effects: INFO shows the card and sets the panel state, a
            // hidden fullscreen container fades in, and CENTER increments countFrCenter.
            int idContainer = getIdContainer(correctedFragmentType);

            isAddBackStack = isAddBackStack(fragmentClass, arguments, correctedFragmentType, idContainer);

            // The full class name serves both as tag and as back-stack name, which
            // onBackStackChanged relies on to find the top fragment.
            bt.replace(idContainer, fragment, fragmentClass.getName());

            if (isAddBackStack) {
                bt.addToBackStack(fragmentClass.getName());
            }

            if (correctedFragmentType == FragmentType.LIST) {
                // On landscape tablets any new list except AllReportsFragment hides the info card
                // and shows the placeholder for that list.
                if (fragmentClass != AllReportsFragment.class && isTablet() && isLandscape()) {
                    containerCardInfo.setVisibility(View.GONE);
                    showPlaceHolderInfo();
                }
            }
            if (correctedFragmentType == FragmentType.FULLSCREEN || correctedFragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR) {
                showToolbarForFullscreenContainer(correctedFragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR);
            }

            // Any card and placeholder removals here are committed in their own transactions
            // before this one.
            hideCardInfoAndPlaceholderFragmentIfNeeded(fragmentClass);

            bt.commit();
        }

    }

    /**
     * Добавление фрагмента
     *
     * @param fragmentClass Класс фрагмента, который необходимо добавить
     * @param arguments     Аргументы для фрагмента
     * @param fragmentType  Тип фрагмента (для какого контейнера он предназначен)
     */
    @Override
    public void addFragment(Class fragmentClass, Bundle arguments, FragmentType fragmentType) {

        // Unlike replaceFragment, the class is recorded before instantiation, no duplicate INFO is
        // popped, and no list or toolbar adjustments are made.
        FragmentTransactionBugFixHack.reorderIndices(getSupportFragmentManager());

        boolean needToUsePreviousStatusBarColor = isNeedToUsePreviousStatusBarColor(arguments);

        addFragmentToStack(fragmentClass, needToUsePreviousStatusBarColor);


        FragmentType correctedFragmentType = correctFragmentType(fragmentType);

        BaseFragment fragment = (BaseFragment) instantiateFragment(fragmentClass);
        if (fragment != null && correctedFragmentType != null) {
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            fragment.setFragmentType(correctedFragmentType);

            int idContainer = getIdContainer(correctedFragmentType);

            isAddBackStack = isAddBackStack(fragmentClass, arguments, correctedFragmentType, idContainer);

            FragmentTransaction bt = createTransactionWithCeoAnimations(
                    arguments == null || arguments.getBoolean(OPEN_FRAGMENT_WITH_ANIMATION_KEY, true)
            );

            // add keeps the container's current fragment beneath the new one, so popping the entry
            // brings it back into view.
            bt.add(idContainer, fragment, fragmentClass.getName());


            if (isAddBackStack) {
                bt.addToBackStack(fragmentClass.getName());
            }
            hideCardInfoAndPlaceholderFragmentIfNeeded(fragmentClass);
            bt.commit();
        }

    }

    /**
     * Показать контейнер фрагмента с указанным типом.
     *
     * @param fragmentType Тип фрагмента.
     */
    @Override
    public void showFragment(FragmentType fragmentType) {
        // LIST shows only the list container; CENTER just makes the center container and shadow
        // visible if hidden; both fullscreen types show fullscreen and hide list and center; INFO
        // hides center and shows info. Callers call this for each active fragment in list order,
        // so the last fragment's type decides the final state.
        if (fragmentType == FragmentType.LIST) {
            fragmentContainer.setVisibility(View.VISIBLE);
            fragmentContainerFullscreen.setVisibility(View.GONE);
            fragmentContainerCenter.setVisibility(View.GONE);
            if (fragmentContainerInfo != null) {
                fragmentContainerInfo.setVisibility(View.GONE);
            }
            mainShadow.setVisibility(View.GONE);
        } else if (fragmentType == FragmentType.CENTER) {
            if (fragmentContainerCenter.getVisibility() != View.VISIBLE) {
                fragmentContainerCenter.setVisibility(View.VISIBLE);
                mainShadow.setVisibility(View.VISIBLE);
            }
        } else if (fragmentType == FragmentType.FULLSCREEN || fragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR) {
            fragmentContainerFullscreen.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            fragmentContainerCenter.setVisibility(View.GONE);
            mainShadow.setVisibility(View.GONE);
            showToolbarForFullscreenContainer(fragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR);
        } else if (fragmentType == FragmentType.INFO) {
            fragmentContainerCenter.setVisibility(View.GONE);
            fragmentContainerInfo.setVisibility(View.VISIBLE);
            mainShadow.setVisibility(View.GONE);
        }

        // The last BaseFragment in the list decides: state 2 becomes 1 for CENTER or INFO, and
        // state 1 becomes 2 for any other type. Other states, or no BaseFragment at all, leave the
        // panel as it is.
        if (sliding_layout != null) {
            // Панель разворачивается, если последний фрагмент CENTER или INFO, иначе сворачивается.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            BaseFragment lastFragment = null;
            for (int i = fragments.size() - 1; i >= 0 && lastFragment == null; i--) {
                if (fragments.get(i) instanceof BaseFragment)
                    lastFragment = (BaseFragment) fragments.get(i);
            }
            if (sliding_layout.getPanelState() == 2 && lastFragment != null && (lastFragment.getFragmentType() == FragmentType.CENTER || lastFragment.getFragmentType() == FragmentType.INFO)) {
                sliding_layout.setPanelState(1);
            } else if (sliding_layout.getPanelState() == 1 && lastFragment != null
                    && lastFragment.getFragmentType() != FragmentType.CENTER && lastFragment.getFragmentType() != FragmentType.INFO) {
                sliding_layout.setPanelState(2);
            }
        }
    }

    /**
     * Скрывает карточку info и заглушку для экранов, где они не показываются.
     */
    private void hideCardInfoAndPlaceholderFragmentIfNeeded(Class fragmentClassNeedToShow) {
        // Applies only on landscape tablets and to five classes: AllReportsFragment,
        // SearchContactsFragment, MonitorFragment, TeamListFragment and TeamFragment. Fragments
        // found in the card and placeholder containers are removed in separate commits and both
        // containers hidden; if either container is missing, nothing changes.
        if (isTablet() && isLandscape()) {
            boolean weNeedToHideThem = AllReportsFragment.class.equals(fragmentClassNeedToShow)
                    || SearchContactsFragment.class.equals(fragmentClassNeedToShow)
                    || MonitorFragment.class.equals(fragmentClassNeedToShow)
                    || TeamListFragment.class.equals(fragmentClassNeedToShow)
                    || TeamFragment.class.equals(fragmentClassNeedToShow);
            if (weNeedToHideThem) {
                if (containerPlaceholderInfo != null && containerCardInfo != null) {
                    Fragment cardInfoFragment = getSupportFragmentManager().findFragmentById(containerCardInfo.getId());
                    if (cardInfoFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(cardInfoFragment)
                                .commit();
                    }
                    cardInfoFragment = getSupportFragmentManager().
                            findFragmentById(containerPlaceholderInfo.getId());
                    if (cardInfoFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(cardInfoFragment)
                                .commit();
                    }
                    containerCardInfo.setVisibility(View.GONE);
                    containerPlaceholderInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    public FragmentTransaction createTransactionWithCeoAnimations(boolean openFragmentWithAnimation) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // While the inherited fullscreenEnabled is true no animation is set, whatever the flag
        // says.
        if (!fullscreenEnabled && openFragmentWithAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.ceo_fade_in, R.anim.ceo_fade_out);
        }
        return fragmentTransaction;
    }

    private boolean isNeedToUsePreviousStatusBarColor(Bundle arguments) {
        boolean needToUsePreviousStatusBarColor;
        // A missing bundle and a missing key both give false.
        if (arguments != null) {
            needToUsePreviousStatusBarColor = arguments.getBoolean(NEED_TO_USE_PREVIOUS_STATUS_BAR_COLOR, false);
        } else {
            needToUsePreviousStatusBarColor = false;
        }
        return needToUsePreviousStatusBarColor;
    }

    /**
     * Повторяющийся код в двух методах.
     */
    @Nullable
    public Fragment instantiateFragment(Class fragmentClass) {
        Fragment fragment = null;
        try {
            // Uses the public no-argument constructor. An abstract class, a class without such a
            // constructor or an inaccessible one is logged and gives null, so callers skip the
            // transaction; a class that is not a Fragment ends in a ClassCastException instead.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            Utils.logException(this, e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Utils.logException(this, e);
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * На телефоне типы INFO и CENTER показываются на весь экран.
     */
    public FragmentType correctFragmentType(FragmentType fragmentType) {
        // Tablets keep the requested type, and other types pass through unchanged; a null type
        // stays null and makes callers skip the transaction.
        if (isPhone() && fragmentType == FragmentType.INFO) {
            fragmentType = FragmentType.FULLSCREEN;
        } else if (isPhone() && fragmentType == FragmentType.CENTER) {
            fragmentType = FragmentType.FULLSCREEN;
        }
        return fragmentType;
    }

    /**
     * Добавляем ли новый фрагмент в стэк назад или нет.
     */
    private boolean isAddBackStack(Class newFragmentClass, Bundle arguments, FragmentType fragmentType, int idContainer) {
        // Order: ADD_TO_STACK true pushes; CENTER pushes; INFO with a sliding panel does not.
        // Otherwise stackTransaction is checked by current plus new class name, then new class
        // name, then new class name plus "true" or "false" for whether arguments exist; the first
        // hit wins. With no hit FULLSCREEN pushes and others don't. Example: opening com.x.B over
        // com.x.A first tries the key com.x.Acom.x.B.
        boolean result = true;
        if (arguments == null || !arguments.getBoolean(ADD_TO_STACK, false)) {
            boolean isBack = false;
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(idContainer);
            if (fragmentType == FragmentType.LIST && currentFragment != null) {
                isBack = false;
            }
            /**
             * Фуллскрин по умолчанию заходит в стэк.
             */
            if (fragmentType == FragmentType.FULLSCREEN) {
                isBack = true;
            }

            // CENTER всегда заходит в стэк
            if (fragmentType != FragmentType.CENTER) {
                if (fragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR) {
                    isBack = false;
                }

                if (sliding_layout != null && fragmentType == FragmentType.INFO) {
                    result = false;
                } else if (currentFragment != null && routerStacks.stackTransaction.get(currentFragment.getClass().getName() + newFragmentClass.getName()) != null) {
                    result = routerStacks.stackTransaction.get(currentFragment.getClass().getName() + newFragmentClass.getName());
                } else if (routerStacks.stackTransaction.get(newFragmentClass.getName()) != null) {
                    result = routerStacks.stackTransaction.get(newFragmentClass.getName());
                } else if (routerStacks.stackTransaction.get(newFragmentClass.getName() + String.valueOf(arguments != null)) != null) {
                    result = routerStacks.stackTransaction.get(newFragmentClass.getName() + String.valueOf(arguments != null));
                } else
                    result = isBack;
            }
        }
        return result;
    }

    /**
     * Управление видимостью Toolbar-а
     *
     * @param isFullscreenWithToolbar если <code>true</code> - будет показан Toolbar.
     *                                Если во фргаменте предполагается, что будет использоваться
     *                                CollapsingToolbarLayout, то содержимое контейнера - fragmentContainerFullscreen -
     *                                обязательно должно находится в CoordinatorLayout.
     *                                Нужно это, чтобы правильно прокручивался контент
     */
    private void showToolbarForFullscreenContainer(boolean isFullscreenWithToolbar) {
        // ScrollingViewBehavior places the container below the AppBarLayout and scrolls it with
        // the bar; a null behavior removes that placement. requestLayout applies the changed
        // parameters.
        View fullscreenContainer = findViewById(R.id.fragmentContainerFullscreen);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fullscreenContainer.getLayoutParams();
        params.setBehavior(isFullscreenWithToolbar ? new AppBarLayout.ScrollingViewBehavior() : null);
        fullscreenContainer.requestLayout();
    }

    /**
     * Закрываем экран переданном контейнере
     */
    @Override
    public void closeSectionFragment(int idContainer) {
        // Removes the container's fragment, then fullscreen runs onBackPressed, center first
        // lowers countFrCenter and then runs onBackPressed, and info hides the card and shows the
        // placeholder. Any other id only gets the removal.
        removeFragmentByIdContainer(idContainer);

        switch (idContainer) {
            case R.id.fragmentContainerFullscreen:
                onBackPressed();
                break;
            case R.id.fragmentContainerCenter: {
                --countFrCenter;
                onBackPressed();
            }
            break;
            case R.id.fragmentContainerInfo:
                goneContainerInfo();
                break;
        }
    }

    /**
     * Показ диалогового фрагмента.
     */
    @Override
    public void openDialogFragment(DialogFragment fragment) {
        // The full class name is the tag. Such dialogs also appear in getFragments, which is why
        // the fragment loops check for BaseFragment.
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Скрывает карточку info и показывает заглушку.
     */
    private void goneContainerInfo() {
        // The card is hidden before showPlaceHolderInfo runs, because that method inflates a
        // placeholder only while the card is GONE; the panel moves from state 1 to 2.
        if (containerCardInfo != null) {
            containerCardInfo.setVisibility(View.GONE);
        }
        if (containerPlaceholderInfo != null) {
            containerPlaceholderInfo.setVisibility(View.VISIBLE);
        }
        if (sliding_layout != null && sliding_layout.getPanelState() == 1) {
            sliding_layout.setPanelState(2);
        }
        showPlaceHolderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume queries purchases and products again; nothing is queried before onCreate has
        // created the manager.
        if (billingManager != null)
            billingManager.queryPurchasesAndProducts();
    }

    /**
     * Вызывается фрагментом при его возобновлении.
     *
     * @param resumed Возобновленный фрагмент.
     */
    @Override
    public void onResumeInFragment(Fragment resumed) {

        // Focus moves only to the fragment whose simple name is last in stackFragment, so a
        // fragment resuming underneath does not take over back handling.
        if (resumed != null && stackFragment != null && stackFragment.size() > 0
                && resumed.getClass().getSimpleName().equals(stackFragment.lastElement())) {
            mFragmentInFocus = (BaseFragment) resumed;
        }

        List<Fragment> activeFragmentList = getSupportFragmentManager().getFragments();
        // Container visibility is then recomputed from every active BaseFragment, as in
        // onBackStackChanged.
        for (int i = 0; i < activeFragmentList.size(); i++) {
            // Dialog fragments (pickers, alerts) are in the list too and are no BaseFragment.
            if (activeFragmentList.get(i) instanceof BaseFragment)
                showFragment(((BaseFragment) activeFragmentList.get(i)).getFragmentType());
        }

        // The arrow starts hidden and stays hidden when the list container is empty; otherwise it
        // follows whether the list fragment supports and enables a spinner.
        ivArrow.setVisibility(View.GONE);

        Fragment fragmentList = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        if (fragmentList != null) {
            if (fragmentList instanceof ToolbarSpinnerSupporter) {
                boolean isSpinnerEnabled = ((ToolbarSpinnerSupporter) fragmentList).isSpinnerEnabled();
                ivArrow.setVisibility(isSpinnerEnabled ? View.VISIBLE : View.GONE);
                if (container_spinner_land != null) {
                    container_spinner_land.setVisibility(View.VISIBLE);
                }
            } else {
                ivArrow.setVisibility(View.GONE);
                if (container_spinner_land != null) {
                    container_spinner_land.setVisibility(View.GONE);
                }
            }

            // With a list shown, the info area is brought in line with it: hidden for the five
            // classes on landscape tablets, or a mapped placeholder inflated.
            showPlaceHolderInfo();
        }
    }

    @Override
    public void setTitleOnActivity(String title) {
        // Titles over 28 characters, except on landscape tablets, go to the collapsing title with
        // the bar expanded and the toolbar title hidden; shorter ones go to the toolbar with the
        // bar collapsed. Example: a 30-character title on a phone appears in the collapsing area;
        // on a landscape tablet it stays in the toolbar. The offset listener reveals the toolbar
        // title once the bar scrolls past.
        if (title != null && getSupportFragmentManager() != null && fragmentContainer != null) {
            if (title.length() > 28 && (!isTablet() || !isLandscape())) {
                llTitle.setVisibility(View.GONE);
                titleToolBar.setVisibility(View.GONE);
                titleToolBar.setText(title);
                appBar.setExpanded(true, false);
                if (tittleCollapsing != null) {
                    tittleCollapsing.setText(title);
                    tittleCollapsing.setVisibility(View.VISIBLE);
                }
            } else {
                llTitle.setVisibility(View.VISIBLE);
                titleToolBar.setVisibility(View.VISIBLE);
                titleToolBar.setText(title);
                appBar.setExpanded(false, false);
                if (tittleCollapsing != null) {
                    tittleCollapsing.setText("");
                    tittleCollapsing.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RouterStacks.NavIconType getIconType(Class clas, int idContainer) {
        // List and unknown ids get no icon. Fullscreen shows an arrow when more than one fragment
        // is active and also clears isAddBackStack; center shows a cross at depth 1 and an arrow
        // deeper; info uses an arrow on phones and a cross on tablets.
        RouterStacks.NavIconType navIconType;
        switch (idContainer) {
            default:
            case R.id.fragmentContainer:
                navIconType = RouterStacks.NavIconType.NULL;
                break;
            case R.id.fragmentContainerFullscreen:
                if (isAddBackStack) {
                    isAddBackStack = false;
                }
                navIconType = getActiveFragmentsCount() > 1 ? RouterStacks.NavIconType.ARROW : RouterStacks.NavIconType.NULL;
                break;
            case R.id.fragmentContainerCenter:
                navIconType = countFrCenter == 1 ? RouterStacks.NavIconType.CROSS : RouterStacks.NavIconType.ARROW;
                break;
            case R.id.fragmentContainerInfo:
                navIconType = isPhone() ? RouterStacks.NavIconType.ARROW : RouterStacks.NavIconType.CROSS;
                break;
        }
        return navIconType;
    }

    @Override
    public void setVisibilityOfShadow(boolean isVisible) {
        // Requires the current layout to contain this view; the progress bar setter below has the
        // same requirement.
        findViewById(R.id.shadow_below_appbar).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisibilityOfProgressBar(boolean isVisible) {
        findViewById(R.id.progress_bar_activity).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private int getIdContainer(FragmentType fragmentType) {
        // Returns 0 for a fullscreen type when the layout has no fullscreen container, and for any
        // type not handled below.
        int idContainer = 0;
        if (fragmentType == FragmentType.LIST) {
            idContainer = fragmentContainer.getId();
        } else if (fragmentType == FragmentType.INFO) {

            // Choosing INFO also shows the card, hides the placeholder and sets the panel to state
            // 1, before the fragment is even committed.
            if (containerCardInfo != null) {
                containerCardInfo.setVisibility(View.VISIBLE);
            }
            if (containerPlaceholderInfo != null) {
                containerPlaceholderInfo.setVisibility(View.GONE);
            }
            if (sliding_layout != null) {
                sliding_layout.setPanelState(1);
            }
            /**
             * Если контейнера info нет в макете, используем контейнер списка.
             */
            idContainer = fragmentContainerInfo != null ? fragmentContainerInfo.getId() : fragmentContainer.getId();
        } else if (fragmentType == FragmentType.FULLSCREEN || fragmentType == FragmentType.FULLSCREEN_WITH_TOOLBAR) {
            if (fragmentContainerFullscreen != null) {
                // Fades in only when hidden, so opening another fullscreen screen over a visible
                // one does not restart the animation.
                if (fragmentContainerFullscreen.getVisibility() != View.VISIBLE) {
                    fragmentContainerFullscreen.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    fragmentContainerFullscreen.startAnimation(animation);
                }
                idContainer = fragmentContainerFullscreen.getId();
            }
        } else if (fragmentType == FragmentType.CENTER) {
            // One more center level per CENTER request; closeSectionFragment takes it back.
            ++countFrCenter;
            if (sliding_layout != null) {
                sliding_layout.setPanelState(1);
            }
            idContainer = fragmentContainerCenter.getId();
        }
        return idContainer;
    }

    private void showPlaceHolderInfo() {
        // Acts only when the list container holds a fragment. For the five excluded classes on
        // landscape tablets it hides card and placeholder. Otherwise, while the card is GONE and
        // mapPlaceholders has a layout for the list's class, the placeholder container is emptied
        // and that layout inflated into it; unmapped classes leave it untouched.
        Fragment fragmentList = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        if (fragmentList != null) {
            if (isTablet() && isLandscape()
                    && (fragmentList instanceof AllReportsFragment
                    || fragmentList instanceof SearchContactsFragment
                    || fragmentList instanceof MonitorFragment
                    || fragmentList instanceof TeamListFragment
                    || fragmentList instanceof TeamFragment)) {
                hideCardInfoAndPlaceholderFragmentIfNeeded(fragmentList.getClass());
            } else {
                if (containerCardInfo != null && containerCardInfo.getVisibility() == View.GONE) {
                    if (routerStacks.mapPlaceholders.get(fragmentList.getClass()) != null) {
                        if (containerCardInfo != null) {
                            containerCardInfo.setVisibility(View.GONE);
                        }
                        if (containerPlaceholderInfo != null) {
                            containerPlaceholderInfo.removeAllViews();
                            containerPlaceholderInfo.setVisibility(View.VISIBLE);
                            getLayoutInflater().inflate(routerStacks.mapPlaceholders.get(fragmentList.getClass()), containerPlaceholderInfo, true);
                        }
                    }
                }
            }
        }
    }

    private void removeFragmentByIdContainer(int idContainer) {
        // Clearing the info container also resets the selected id to an empty string and posts it
        // on the bus. The removal is committed asynchronously, not at once.
        if (fragmentContainerInfo != null && idContainer == fragmentContainerInfo.getId()) {
            setIdSelectedItem("");
        }
        Fragment f = getSupportFragmentManager().findFragmentById(idContainer);
        if (f != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(f)
                    .commit();
        }
    }

    @Override
    public void removeFragmentFromContainerAndHideIt(int idContainer) {
        // On phones the id is ignored and a back press runs after 100 ms, posted again to the main
        // looper. On tablets the fragment is removed, the container's parent view is hidden rather
        // than the container, and the placeholder logic runs; an empty container changes nothing.
        if (isPhone()) {//for Phone
            new Handler().postDelayed(() -> {
                new Handler(Looper.getMainLooper()).post(() -> {//on UI thread
                    onBackPressed();
                });
            }, 100);
        } else {//for Tablet
            if (fragmentContainerInfo != null && idContainer == fragmentContainerInfo.getId()) {
                setIdSelectedItem("");
            }
            Fragment f = getSupportFragmentManager().findFragmentById(idContainer);
            if (f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
                View viewContainer = (View) findViewById(idContainer).getParent();
                viewContainer.setVisibility(View.GONE);
                showPlaceHolderInfo();
            }
        }
    }

    @Override
    public void removeFragmentFromContainerAndHideContainer(int idContainer, Class<? extends BaseFragment> fragmentClass) {
        Timber.d("Пытаюсь закрыть фрагмент в контейнере %d", idContainer);
        List<Fragment> activeFragmentList = getSupportFragmentManager().getFragments();
        // Every active fragment in the given container is removed at once, even after state has
        // been saved; the container view is then hidden even if none was found.
        for (Fragment fr : activeFragmentList) {
            if (fr != null && fr.getId() == idContainer) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fr)
                        .commitNowAllowingStateLoss();
            }
        }
        findViewById(idContainer).setVisibility(View.GONE);
    }

    public void setNeedSensorOrientation(boolean isNeed) {
        // Takes effect through handleOrientation and is saved for the next onCreate.
        isNeedSensorOrientation = isNeed;
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public void openBillingPage() {
        // Opens the same section that drawer identifier 112 opens in onItemClick, as a fullscreen
        // screen with toolbar.
        getDrawer().setSelection(112L);
        replaceFragment(TariffPlanFragment.class, null, FragmentType.FULLSCREEN_WITH_TOOLBAR);
    }

}
