/*
 * Base screen for the app's activities that tracks a stack of fragment names with a status-bar
 * colour per name, repaints the status-bar area as fragments are added or removed, and manages the
 * navigation drawer and its toolbar toggle. On Lollipop and newer, setContentView wraps every
 * layout in an inset-aware frame whose padding and background act as the status-bar area. The
 * drawer is built lazily by getDrawer and swaps between navigation items and account items when
 * the header spinner is tapped. The back-stack listener and onBackPressed share lastCountStack to
 * decide when the toolbar icon animates between burger and back arrow. The fragment stack and
 * colour map survive recreation through the saved instance state.
 */
package ru.wellalix.ceoboard.ui.abstracts;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lapism.searchview.view.SearchView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.view.ScrimInsetsFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;
import ru.wellalix.ceoboard.ui.menu.DrawerConst;
import ru.wellalix.ceoboard.ui.menu.DrawerHeaderView;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues.info.PanelDealIssueInfoFragment;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    public static final String NAME_TITLE = "NAME_TITLE";
    /**
     * Maps a fragment's simple class name to the colour painted behind the status bar while that
     * fragment is on top of stackFragment.
     */
    protected HashMap<String, Integer> hashColorFragment = new HashMap<>();
    /**
     * Simple class names of the tracked fragments, with the top entry being the visible one;
     * colours are looked up by these names, so two fragments of the same class share one colour
     * entry.
     */
    protected Stack<String> stackFragment = new Stack<>();
    /**
     * Back-stack entry count captured just before the last onBackPressed; onBackStackChanged uses
     * it to tell a first push (0 to 1) from a pop down to one entry (2 to 1).
     */
    private int lastCountStack = 0;
    private ViewGroup scrimInsetsFrameLayout;
    protected boolean fullscreenEnabled;
    private Drawer drawer;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private List<IDrawerItem> drawerItems;
    private List<IDrawerItem> drawerAccountItems;
    protected boolean accountsListShown;
    private Disposable subscription;


    @Override
    protected void onResume() {
        super.onResume();
        Timber.d(String.format("Вызван onResume у экземпляра %s", toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d(String.format("Вызван onCreate у экземпляра %s", toString()));

        // A copy of this activity that was brought to front is closed at once, so the back-stack
        // listener is not registered and no state is restored for it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Timber.d(String.format("Активность %s завершена т.к. она лишняя", toString()));
            finish();
        } else {
            if (isPhone()) handleOrientation();

            if (savedInstanceState != null) {
                ArrayList<String> listStack = savedInstanceState.getStringArrayList("KEY_STACK_FRAGMENT");
                // Stack iterates bottom to top, so pushing in list order rebuilds the same order
                // that onSaveInstanceState wrote.
                for (String c : listStack) {
                    stackFragment.push(c);
                }
                Bundle bundle = savedInstanceState.getBundle("KEY_HASH_COLOR");
                if (bundle != null) {
                    for (String c : stackFragment) {
                        // getInt returns 0 for a name with no saved colour, so such fragments
                        // restore with colour 0.
                        hashColorFragment.put(c, bundle.getInt(c));
                    }
                }
            }
            getSupportFragmentManager().addOnBackStackChangedListener(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The frame fits system windows so it can draw behind the status bar; setFullScreen
            // later adjusts its top padding.
            scrimInsetsFrameLayout = new ScrimInsetsFrameLayout(this);
            scrimInsetsFrameLayout.setFitsSystemWindows(true);
            scrimInsetsFrameLayout.requestApplyInsets();
            getLayoutInflater().inflate(layoutResID, scrimInsetsFrameLayout, true);
            // This passes a View, so it reaches the View overload of setContentView and does not
            // call this int override again.
            setContentView(scrimInsetsFrameLayout);
        } else {
            super.setContentView(layoutResID);
        }
    }

    public void setFullScreen(boolean fullscreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && scrimInsetsFrameLayout != null) {
            // Padding is removed both in requested full screen and in any phone landscape layout,
            // because phones are locked to portrait by handleOrientation unless a subclass
            // overrides it.
            if (fullscreen || (isPhone() && isLandscape())) {
                Timber.d("Установил нулевой padding");
                scrimInsetsFrameLayout.setPadding(0, 0, 0, 0);
            } else {
                Timber.d("Установил нормальный паддинг");
                scrimInsetsFrameLayout.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
            }
            // Only updated when the frame exists, so before setContentView or on older Android the
            // flag keeps its previous value.
            this.fullscreenEnabled = fullscreen;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle stored under the same key below replaces this value, and onCreate reads that
        // key back with getBundle.
        outState.putSerializable("KEY_HASH_COLOR", hashColorFragment);
        ArrayList<String> listStack = new ArrayList<>();
        for (String c : stackFragment) {
            listStack.add(c);
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Integer> c : hashColorFragment.entrySet()) {
            bundle.putInt(c.getKey(), c.getValue());
        }
        outState.putStringArrayList("KEY_STACK_FRAGMENT", listStack);
        outState.putBundle("KEY_HASH_COLOR", bundle);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Layouts with a custom toolbar title view get the text there; otherwise the platform
        // title is used.
        TextView titleToolBar = (TextView) findViewById(R.id.titleToolBar);
        if (titleToolBar != null)
            titleToolBar.setText(title);
        else super.setTitle(title);
    }

    protected void toLoginScreen() {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        Uri data = getIntent().getData();
        // Any data URI from the launching intent is passed on to the authorization screen so it is
        // not lost during login.
        if (data != null) {
            intent.setData(data);
        }
        // These flags start a fresh task with only the authorization screen, so Back cannot return
        // to this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleToolBar = (TextView) findViewById(R.id.titleToolBar);
        if (titleToolBar != null)
            titleToolBar.setText(titleId);
        else super.setTitle(titleId);
    }

    /**
     * Goes back directly, skipping the drawer and search checks of onBackPressed()
     */
    public void removeInfoFragmentFromBackstack() {
        // lastCountStack is not updated here, so the next onBackStackChanged compares against the
        // count left by the last onBackPressed.
        super.onBackPressed();
    }

    protected void handleOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Records the colour even when the fragment is not on top; it is painted now only if the
     * fragment is the current top of the stack.
     */
    public void paintStatusBar(Class fragmentClass, int color) {
        hashColorFragment.put(fragmentClass.getSimpleName(), color);
        if (stackFragment.size() > 0 && stackFragment.peek().equals(fragmentClass.getSimpleName())) {
            setColorBar(color);
        }
    }

    public void removeFragmentFromStack(Class fragmentClass) {
        String fragmentName = fragmentClass.getSimpleName();
        // Searches from the top so that only the most recent entry for that class name is removed.
        for (int i = stackFragment.size() - 1; i >= 0; i--) {
            if (stackFragment.get(i).equals(fragmentName)) {
                // The colour entry is keyed by name, so it is dropped for every remaining stack
                // entry with the same class name as well.
                hashColorFragment.remove(fragmentName);
                stackFragment.removeElementAt(i);
                break;
            }
        }
        if (stackFragment.size() > 0 && hashColorFragment.get(stackFragment.peek()) != null) {
            setColorBar(hashColorFragment.get(stackFragment.peek()));
        } else {
            // With an empty stack or no recorded colour for the new top, colour 0 is painted.
            setColorBar(0);
        }
    }

    public void addFragmentToStack(Class fragmentClass, boolean needToUsePreviousStatusBarColor) {
        // The colour must be computed before the push, because getPreviousStatusBarColor peeks at
        // the stack top, which is still the previous fragment here.
        processStatusBarColor(fragmentClass, needToUsePreviousStatusBarColor);
        stackFragment.push(fragmentClass.getSimpleName());
    }

    private void processStatusBarColor(Class fragmentClass, boolean needToUsePreviousStatusBarColor) {
        int statusBarColor = getStatusBarColor(needToUsePreviousStatusBarColor);
        hashColorFragment.put(fragmentClass.getSimpleName(), statusBarColor);
        // PanelDealIssueInfoFragment has its colour recorded but the visible colour is left
        // untouched.
        if (fragmentClass != PanelDealIssueInfoFragment.class) {
            setColorBar(statusBarColor);
            // This second paint sets the frame background again and determines the final colour,
            // since setColorBar painted the same frame.
            paintScrimInsetsLayoutByClass(fragmentClass);
        }
    }

    private void paintScrimInsetsLayoutByClass(Class fragmentClass) {
        int newColor;
        if (fragmentClass == PeopleInfoFragment.class && isPhone()) {
            // For example, a PeopleInfoFragment opened on a phone over a fragment stored with a
            // blue colour keeps blue behind the status bar; on a tablet it becomes transparent.
            newColor = getPreviousStatusBarColor();
        } else {
            newColor = getResources().getColor(R.color.transparent_full);
        }
        paintScrimInsetsLayout(newColor);
    }

    public void paintScrimInsetsLayout(int color) {
        if (scrimInsetsFrameLayout != null) {
            scrimInsetsFrameLayout.setBackgroundColor(color);
        }
    }

    private int getStatusBarColor(boolean needToUsePreviousStatusBarColor) {
        // Colour 0 is used when the new fragment should not inherit the previous colour.
        return needToUsePreviousStatusBarColor ? getPreviousStatusBarColor() : 0;
    }

    private int getPreviousStatusBarColor() {
        // Falls back to the primary colour when the top fragment has no recorded colour.
        return hashColorFragment.get(stackFragment.peek()) != null ?
                hashColorFragment.get(stackFragment.peek()) : getResources().getColor(R.color.primary);
    }

    private void setColorBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paintScrimInsetsLayout(color);
        }
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.md_is_tablet);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPhone() {
        return !isTablet();
    }

    protected void openProfile(@Nullable View view) {
        // does nothing by default
    }

    private Drawer prepareDrawer() {
        // The drawer width is a fraction of the current screen width; for example, a portrait
        // phone 1080 px wide gives (1080 / 6) * 5 = 900 px, and a landscape tablet 1920 px wide
        // gives 480 + 120 = 600 px.
        DisplayMetrics berichten = getResources().getDisplayMetrics();
        int width = berichten.widthPixels;
        final boolean isTablet = getResources().getBoolean(R.bool.md_is_tablet);
        int drawerWidthPx;

        if (berichten.widthPixels > berichten.heightPixels) { //LANDSCAPE
            drawerWidthPx = (isTablet) ? ((width / 4) + (width / 16)) : ((width / 2) - (width / 26));
        } else {                            //PORTRAIT
            drawerWidthPx = (isTablet) ? ((width / 2) - (width / 26)) : ((width / 6) * 5);
        }


        // A rebuilt drawer starts with the navigation items shown and no cached lists, so the
        // spinner toggle below always begins from the navigation list.
        drawerItems = null;
        drawerAccountItems = null;
        accountsListShown = false;
        final DrawerHeaderView mDrawerHeader = new DrawerHeaderView(this);
        final User currentUser = MyApp.getApp().getCurrentUser();
        if (currentUser != null) {
            // Shows the last name only when both first and middle names are empty; otherwise it
            // shows the first and middle names.
            if (currentUser.getFirstname().isEmpty() && currentUser.getMiddlename().isEmpty()) {
                mDrawerHeader.setName(currentUser.getLastname());
            } else {
                mDrawerHeader.setName(currentUser.getFirstname() + " " + currentUser.getMiddlename());
            }
            mDrawerHeader.setServer(currentUser.getServer_name());
            mDrawerHeader.setPhoto(currentUser.getPhoto(), currentUser.getFirstname(), currentUser.getLastname());

            mDrawerHeader.setListSpinnerListener(v -> {
                // Before swapping, the currently shown items are saved so switching back restores
                // that same list; each list is created on first use and then reused.
                accountsListShown = !accountsListShown;
                if (accountsListShown) {
                    drawerItems = drawer.getDrawerItems();
                    drawerAccountItems = drawerAccountItems == null ? Arrays.asList(getAccountDrawerItems(drawer)) : drawerAccountItems;
                    drawer.setItems(drawerAccountItems);
                } else {
                    drawerAccountItems = drawer.getDrawerItems();
                    drawerItems = drawerItems == null ? Arrays.asList(getDrawerItems()) : drawerItems;
                    drawer.setItems(drawerItems);
                }
            });
        }
        mDrawerHeader.setOnClickListenerProfile(this::openProfile);
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this)
                .withHeader(mDrawerHeader)
                .withDrawerWidthPx(drawerWidthPx)
                .withSelectedItem(100)
                .withActionBarDrawerToggle(true)
                .withItemAnimator(null);    // remove default animation of selected item

        drawer = drawerBuilder.addDrawerItems(getDrawerItems())
                .build();

        drawer.getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any open soft keyboard is hidden as soon as the drawer starts to move, and again
                // once it is fully open.
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

                final User actualCurrentUser = MyApp.getApp().getCurrentUser();

                // The header photo is refreshed from the current user each time the drawer opens,
                // and the photo is also copied onto the user captured when the drawer was built.
                if (actualCurrentUser != null && actualCurrentUser.getPhoto() != null) {
                    mDrawerHeader.setPhoto(actualCurrentUser.getPhoto(), actualCurrentUser.getFirstname(), actualCurrentUser.getLastname());
                    if (currentUser != null) {
                        currentUser.setPhoto(actualCurrentUser.getPhoto());
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        return drawer;
    }

    public Drawer getDrawer() {
        // The drawer is built on first request and after userChanged clears it.
        if (drawer == null) {
            drawer = prepareDrawer();
        }
        return drawer;
    }

    public void userChanged() {
        drawer = null;
    }

    public void userRemoved() {
        // Rebuilds the account items so the removed user is gone; this requires the drawer to have
        // been built.
        drawerAccountItems = Arrays.asList(getAccountDrawerItems(drawer));

        if (accountsListShown) {
            // update displayed account list
            drawer.setItems(drawerAccountItems);
        }
    }

    protected void drawerSelectableItemClicked() {
        // deselects every item of the list that is currently not displayed

        if (drawerItems == null || drawerAccountItems == null)
            return;

        for (IDrawerItem item : accountsListShown ? drawerItems : drawerAccountItems) {
            item.withSetSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // Stops the people-count subscription started by getDrawerItems so its callback does not
        // touch the drawer after destruction.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
        View fragmentContainerFullscreen = findViewById(R.id.fragmentContainerFullscreen);
        View fragmentContainerCenter = findViewById(R.id.fragmentContainerCenter);
        // The icon is updated only when at least one existing fragment container is not visible,
        // and only after setToggle has created the toggle.
        if ((fragmentContainerFullscreen != null && fragmentContainerFullscreen.getVisibility() != View.VISIBLE)
                || (fragmentContainerCenter != null && fragmentContainerCenter.getVisibility() != View.VISIBLE)) {
            if (actionBarDrawerToggle != null) {
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                Timber.d("backStack count %d", backStackCount);
                Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
                // A first push (count 1 with lastCountStack 0) animates burger to arrow and makes
                // the navigation icon go back; popping from 2 to 1 leaves the icon alone because
                // lastCountStack is 2.
                if (backStackCount == 1 && lastCountStack == 0) {
                    animateArrow(false);
                    if (mToolbar != null) {
                        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
                    }
                } else if (backStackCount == 0) {
                    // Back at the root: the icon animates to the burger, the frame becomes
                    // transparent, and the navigation icon opens the drawer again.
                    lastCountStack = 0;
                    animateArrow(true);
                    paintScrimInsetsLayoutByClass(null);
                    if (mToolbar != null) {
                        mToolbar.setNavigationOnClickListener(v -> getDrawer().openDrawer());
                    }
                }
            }
        }
    }

    private IDrawerItem[] getDrawerItems() {
        IDrawerItem[] items;
        if (MyApp.getApp().isSmbConfiguration()) {
            // In this configuration the list is built without the people item, and the
            // subscription adds or removes it once the data manager answers.
            subscribePeopleCount();
            items = DrawerConst.getItems(this, true);
        } else {
            items = DrawerConst.getItems(this, false);
        }
        return items;
    }

    private IDrawerItem[] getAccountDrawerItems(Drawer drawer) {
        return DrawerConst.getItemsAccount(this, drawer);
    }

    private void animateArrow(final boolean forward) {
        final ValueAnimator anim = ValueAnimator.ofFloat(0.01f, 1);
        anim.addUpdateListener(valueAnimator -> {
            // forward runs the offset from 0.99 down to 0 (arrow to burger), otherwise from 0.01
            // up to 1 (burger to arrow); the null view passes the toggle's filter in setToggle.
            float slideOffset = forward ? 1 - (Float) valueAnimator.getAnimatedValue() : (Float) valueAnimator.getAnimatedValue();
            actionBarDrawerToggle.onDrawerSlide(null, slideOffset);
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onBackPressed() {
        //close drawer
        SearchView mSearchView = (SearchView) findViewById(R.id.searchView);
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            //close search menu
        } else if (mSearchView != null && mSearchView.isSearchOpen()) {
            mSearchView.hide(false);
        } else {
            // The count is taken before popping so onBackStackChanged can compare old and new
            // counts.
            lastCountStack = getSupportFragmentManager().getBackStackEntryCount();
            super.onBackPressed();
        }
    }

    protected void setToggle(Toolbar toolbar) {
        // Requires the drawer to be built first; the overridden callbacks stop real drawer
        // movement from changing the icon, which only animateArrow and the syncState helpers move
        // by passing a null view.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer.getDrawerLayout(), toolbar, R.string.material_drawer_open, R.string.material_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView == null) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };
        drawer.getDrawerLayout().setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    protected void syncStateToggle() {
        // A slide offset of 1 shows the back arrow; syncStateToggleBurger uses 0 to show the
        // burger.
        actionBarDrawerToggle.onDrawerSlide(null, 1);
    }

    protected void syncStateToggleBurger() {
        actionBarDrawerToggle.onDrawerSlide(null, 0);
    }

    /**
     * Returns the demo status of the current user.
     *
     * @return true if the current user is a demo user or there is no current user
     */
    protected boolean isDemo() {
        Timber.d("Была вызвана проверка того, запущено ли приложение в демо-режиме.");
        User user = MyApp.getApp().getCurrentUser();
        return user != null ? user.isDemo() : true;
    }



    private void subscribePeopleCount() {
        // Any earlier subscription is disposed first, so at most one people-count check is active
        // each time the drawer items are built.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        subscription = MyApp.getApp().getDataManager()
                .containsPeopleSmb()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contains -> {
                    if (contains) {
                        DrawerConst.addPeopleItem(drawer, this);
                    } else {
                        DrawerConst.removePeopleItem(drawer);
                    }
                }, throwable -> {
                    Utils.logException(this, throwable);
                });
    }
}
