/*
 * Abstract base for the app's screen fragments, sharing toolbar, status-bar, fullscreen, search,
 * placeholder and trial-expired dialog handling with the hosting BaseActivity. Lifecycle callbacks
 * drive most of it: onViewCreated and onDestroyView hide and restore the activity's app-bar
 * shadow, and onResume reapplies title, drawer lock, navigation icon, fullscreen and status-bar
 * padding. onPause and onDetach decide whether fullscreen is dropped. The BaseView methods
 * showError, displayNoData and hideError defer their output through progressDeterminate while a
 * progress is running. Search state, the fragment type and whether the trial dialog was open
 * survive recreation through the saved-instance Bundle.
 */
package ru.wellalix.ceoboard.ui.abstracts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.SkuDetails;
import com.lapism.searchview.view.SearchView;
import com.lapism.searchview.view.SearchView.SearchViewListener;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository;
import ru.wellalix.ceoboard.ui.abstracts.collapsing_toolbar.AppBarStateChangedListener;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.navigation.RouterStacks.NavIconType;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.Error404PlaceholderKt;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoConnectionPlaceholder;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoDataPlaceholder;
import ru.wellalix.ceoboard.ui.billing.BillingManagerProvider;
import ru.wellalix.ceoboard.ui.profiler.MikepenzDrawerProvider;
import ru.wellalix.ceoboard.ui.reports.kpi.KpiSparklinesFragment;
import ru.wellalix.ceoboard.ui.reports.panel.PanelMainFragment;

import timber.log.Timber;

/**
 * Базовый фрагмент, который имеет в себе anim_toolbar, настроенный дравер.
 */
public abstract class BaseFragment extends Fragment implements BasePresenter.BaseView, SearchViewListener {
    public static final String NAME_TITLE = "NAME_TITLE";
    /**
     * Argument flag read by setupMenuSearch; when true the search action is removed from the
     * toolbar menu.
     */
    public static final String IS_SEARCH_RESULT = "IS_SEARCH_RESULT";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewStateRestored; both sides
     * must use the same key.
     */
    private static final String SHOW_SEARCH = "SHOW_SEARCH";
    private static final String SHOW_TRIAL_EXPIRED_DIALOG = "SHOW_TRIAL_EXPIRED_DIALOG";
    private static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";

    public static final String ARG_PRESELECTED_ID = "ARG_PRESELECTED_ID";

    /**
     * Progress indicator set by subclasses; while it reports a running progress, error and no-data
     * output is queued as its error listener instead of shown at once.
     */
    protected ProgressDeterminate progressDeterminate;

    /**
     * Passed unchanged to the SearchView in setupSearch.
     */
    private int versionMenuItem = 1;
    private int styleMenuItemClassic = 3;
    /**
     * Set while the fullscreen status-bar padding still has to be applied; onResume applies it
     * once and clears it so repeated resumes do not stack padding.
     */
    private boolean needToAddPadding;
    // Цвет статус бара.
    private int colorStatusBar = R.color.status_bar_transparent;
    /**
     * Last trial-expired dialog shown; onSaveInstanceState checks it to remember whether the
     * dialog was open, and onAttach resets it to null.
     */
    private MaterialDialog trialExpiredDialog;
    /**
     * Restored from the Bundle; makes onResume reopen the trial dialog after recreation.
     */
    private boolean showTrialExpiredDialog;
    /**
     * Saved by enum name and restored with valueOf, so renaming a FragmentType constant breaks
     * restoring state saved under the old name.
     */
    private FragmentType fragmentType;

    // Тип иконки навигации в тулбаре
    private NavIconType iconType;

    protected SearchView searchView;
    /**
     * Whether the screen currently has data, as last set by displayNoData; a no-connection error
     * only shows the full placeholder when this is false.
     */
    protected boolean isData = false;
    /**
     * When true, onResume reopens the search view without animation and clears the flag.
     */
    private boolean showSearch = false;
    /**
     * Bound to the main looper so delayed actions from runOnUiThread(action, delay) run on the UI
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    // Флаг, селатьна ли на весь экран.
    private boolean needFullscreen;
    // Флаг, что фрагмент успел побыть на экране
    private boolean wasShown;
    // Время создания onResume
    private long onResumeTimeStamp;
    private TextView titleToolBar;
    private View llTitle;
    private AppBarLayout app_bar;
    private List<SkuDetails> skuDetails = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh attachment starts without a dialog, so onSaveInstanceState and
        // showTrialExpiredDialogIfNeeded do not look at one shown for an earlier activity.
        trialExpiredDialog = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Null on first creation; the fields then keep their defaults.
        if (savedInstanceState != null) {
            showSearch = savedInstanceState.getBoolean(SHOW_SEARCH);
            showTrialExpiredDialog = savedInstanceState.getBoolean(SHOW_TRIAL_EXPIRED_DIALOG);
            String typeStr = savedInstanceState.getString(FRAGMENT_TYPE);
            if (typeStr != null) {
                // valueOf throws IllegalArgumentException if the stored name matches no constant.
                fragmentType = FragmentType.valueOf(typeStr);
            }
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the live state so a search the user opened is restored; without a search view the
        // previous flag is kept.
        if (searchView != null)
            showSearch = searchView.isSearchOpen();

        outState.putBoolean(SHOW_SEARCH, showSearch);
        // Records only whether the dialog is on screen right now; onResume recreates it from this
        // flag.
        outState.putBoolean(SHOW_TRIAL_EXPIRED_DIALOG, trialExpiredDialog != null && trialExpiredDialog.isShowing());
        if (fragmentType != null) {
            outState.putString(FRAGMENT_TYPE, fragmentType.name());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the colour and, while attached, has the activity paint the status bar for this
     * fragment class right away.
     */
    protected void setColorStatusBar(int colorStatusBar) {
        this.colorStatusBar = colorStatusBar;
        if (getActivity() != null) {
            getBaseActivity().paintStatusBar(getClass(), this.colorStatusBar);
        }
    }

    /**
     * Gives the view's R.id.toolbar, if present, the title and a back arrow that triggers the
     * activity's back handling.
     */
    protected void setupToolBar(View view, String title) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        }
    }

    /**
     * Установить, что фрагмент должен показываться на весь экран.
     *
     * @param flag Фулскрин.
     */
    public void setNeedFullscreen(boolean flag) {
        // Turning fullscreen on also schedules the status-bar padding for the next onResume.
        needFullscreen = flag;
        needToAddPadding = flag;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setNeedToAddPadding(boolean flag) {
        needToAddPadding = flag;
    }

    /**
     * Закрасить Status bar в цвет
     *
     * @param view Вью.
     */
    private void handleViewForStatusBarColor(View view) {
        // The cast requires a ViewGroup root. The walk is depth-first: the first Toolbar at a
        // level gets padding equal to the status-bar height and ends that level's loop without
        // descending into it, while an AppBarLayout gets a collapse listener and is then searched
        // further, so a Toolbar inside it is padded too.
        final ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View nextChild = viewGroup.getChildAt(i);

            if (nextChild instanceof Toolbar) {
                Timber.d("Добавился паддинг к статусбару");
                // Добавить паддинг, равный высоте status bar
                UiUtils.addStatusBarPaddingToView(getActivity(), nextChild);
                break;
            } else if (nextChild instanceof AppBarLayout) {
                // При сворачивании AppBarLayout закрашиваем статус бар в прозрачный
                ((AppBarLayout) nextChild).addOnOffsetChangedListener(new AppBarStateChangedListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, State state) {
                        // A collapsed app bar paints the status bar transparent_full; every other
                        // state restores the status_bar_transparent colour.
                        if (state == State.COLLAPSED) {
                            int color = getResources().getColor(R.color.transparent_full);
                            getBaseActivity().paintStatusBar(getClass(), color);
                            Timber.d("Покрасил статусбар");
                        } else {
                            getBaseActivity().paintStatusBar(getClass(),
                                    getResources().getColor(R.color.status_bar_transparent));
                        }
                    }
                });
            }

            if (nextChild instanceof ViewGroup) {
                // Идем ниже по иерархии
                handleViewForStatusBarColor(nextChild);
            }
        }
    }

    /**
     * Each show helper inflates its placeholder into the given container and makes the container
     * visible; hidePlaceholder undoes this by removing all children and setting GONE.
     */
    protected void showNoDataInformation(ViewGroup container, OnClickListener updateCallback) {
        NoDataPlaceholder.inflate(getContext(), container, updateCallback, "");
        container.setVisibility(View.VISIBLE);
    }

    protected void showNoConnectionInformation(ViewGroup container, OnClickListener updateCallback) {
        NoConnectionPlaceholder.inflate(getContext(), container, updateCallback);
        container.setVisibility(View.VISIBLE);
    }

    protected void show404ErrorInformation(ViewGroup container, OnClickListener updateCallback) {
        Error404PlaceholderKt.inflate(getContext(), container, updateCallback);
        container.setVisibility(View.VISIBLE);
    }

    protected void hidePlaceholder(ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Defaults to null; a subclass returning a title gets it set on the activity in every
     * onResume.
     */
    @Nullable
    public String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d(String.format("Вызван onResume у фрагмента %s", this.toString()));

        // Reopens a search saved as open, without animation, and clears the flag so later resumes
        // do not reopen it.
        if (searchView != null && showSearch) {
            searchView.show(false);
            showSearch = false;
        }
        if (getTitle() != null)
            getActivity().setTitle(getTitle());

        // On phones only, the left drawer is locked closed in landscape and unlocked in portrait;
        // on tablets the lock mode is not touched.
        if (getActivity() instanceof MikepenzDrawerProvider) {
            if (!isTablet()) {
                if (isLandscape()) {
                    DrawerLayout mDrawerLayout = ((MikepenzDrawerProvider) getActivity()).
                            getMikepenzDrawer().getDrawerLayout();
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                } else {
                    ((MikepenzDrawerProvider) getActivity()).getMikepenzDrawer().getDrawerLayout()
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                }
            }
        }

        // Проверить ,находится ли фрагмент в MultiStack
        if (getActivity() instanceof FragmentNavigator) {
            ((FragmentNavigator) getBaseActivity()).onResumeInFragment(this);

            // The icon type is looked up by fragment class and the id of the container holding
            // this view, so the view must already be attached to a parent.
            if (getView() != null && getView().getParent() != null) {
                iconType = ((FragmentNavigator) getBaseActivity())
                        .getIconType(getClass(), ((ViewGroup) getView().getParent()).getId());

                // Поставить иконку в зависимости от сохраненой иконки.
                Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
                if (toolbar != null) {
                    // ARROW and CROSS get their icon plus navigationOnClick; any other type leaves
                    // the toolbar navigation as it was.
                    if (iconType == NavIconType.ARROW) {
                        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
                        toolbar.setNavigationOnClickListener(this::navigationOnClick);
                    } else if (iconType == NavIconType.CROSS) {
                        toolbar.setNavigationIcon(R.drawable.close_svg);
                        toolbar.setNavigationOnClickListener(this::navigationOnClick);
                    }
                }
            }
        }

        // Установить или убрать флаг на активити.
        getBaseActivity().setFullScreen(needFullscreen);
        Timber.d("Need fullscreen %b", needFullscreen);
        Timber.d("Need to add padding %b", needToAddPadding);
        // Padding is applied at most once per view and only on Lollipop or newer: onViewCreated
        // arms needToAddPadding and this block clears it.
        if (needFullscreen && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && needToAddPadding) {
            // Закрашиваем статус бар
            handleViewForStatusBarColor(getView());
            needToAddPadding = false;
        }

        // Start time for the shown-on-screen check in onPause.
        onResumeTimeStamp = System.currentTimeMillis();

        showTrialExpiredDialogIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also applied in onStart, so the activity flag is already in place before onResume runs.
        getBaseActivity().setFullScreen(needFullscreen);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment counts as shown only if it stayed resumed more than 150 ms; resumed at 1000
        // and paused at 1100 gives 100, so wasShown is false.
        wasShown = System.currentTimeMillis() - onResumeTimeStamp > 150;
        Timber.d("onPause, timeDifference = %d", System.currentTimeMillis() - onResumeTimeStamp);
        Timber.d("onPause, wasShown %b", wasShown);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach, wasShown %b", wasShown);
        // This class is removed from the activity's stack on every detach; fullscreen is cleared
        // only for a fragment that was shown, so one that passed through in 150 ms or less leaves
        // the current fullscreen state alone.
        getBaseActivity().removeFragmentFromStack(getClass());
        if (wasShown) {
            getBaseActivity().setFullScreen(false);
        }
    }

    public void navigationOnClick(@Nullable View view) {
        // && binds tighter than ||: back is pressed for NULL, or for ARROW with at least one
        // back-stack entry. ARROW with an empty back stack matches neither branch and nothing
        // happens.
        if (getActivity() != null && (iconType == NavIconType.NULL || iconType == NavIconType.ARROW &&
                getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1)) {
            // Вызываем дефолтное поведение при нажатии на кнопку Назад
            getActivity().onBackPressed();
        } else if (iconType == NavIconType.CROSS && getActivity() instanceof FragmentNavigator) {
            FragmentNavigator navigator = (FragmentNavigator) getActivity();
            // CROSS closes the whole section in this fragment's container, whose id is 0 when the
            // view has no parent.
            navigator.closeSectionFragment(getContainerid());

            // Arguments flagged ADD_TO_STACK also drop the info fragment from the activity's back
            // stack.
            if (getActivity() != null && getArguments() != null && getArguments().getBoolean("ADD_TO_STACK")) {
                ((BaseActivity) getActivity()).removeInfoFragmentFromBackstack();
            }
        }
    }

    /**
     * Вызывается, когда фрагмент показан на экране.
     */
    public void onShowOnScreen() {
    }

    /**
     * Returns the id of the parent ViewGroup holding this fragment's view, or 0 when there is no
     * view or no parent yet.
     */
    protected int getContainerid() {
        int containerid = 0;

        if (getView() != null) {
            ViewGroup containter = (ViewGroup) getView().getParent();
            if (containter != null)
                containerid = containter.getId();
        }

        return containerid;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every newly created view needs the status-bar padding again, since padding was applied
        // to the previous view.
        if (needFullscreen) {
            needToAddPadding = true;
        }

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        AppBarLayout app_bar = (AppBarLayout) getView().findViewById(R.id.app_bar);

        if (getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFullscreen) == this
                && !getBaseActivity().isLandscape()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                    toolbar != null) {
            }
        }

        // Paired with showShadow in onDestroyView.
        hideShadow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showShadow();
    }

    private void showShadow() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // cantManipulateShadow is false only for PanelMainFragment and KpiSparklinesFragment,
            // so only those two change the activity's shadow.
            if (cantManipulateShadow())
                return;
            View shadow;
            shadow = getActivity().findViewById(android.R.id.content).findViewById(R.id.shadow_below_appbar);
            // The shadow is restored only in portrait.
            if (shadow != null && !isLandscape()) {
                shadow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideShadow() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (cantManipulateShadow())
                return;
            View shadow;
            View progress;
            shadow = getActivity().findViewById(android.R.id.content).findViewById(R.id.shadow_below_appbar);
            progress = getActivity().findViewById(android.R.id.content).findViewById(R.id.progress_bar_activity);
            if (shadow != null)
                if (isPortrait()) {
                    shadow.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.GONE);
                } else {
                    shadow.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * True for every fragment except PanelMainFragment and KpiSparklinesFragment.
     */
    private boolean cantManipulateShadow() {
        if (this instanceof PanelMainFragment ||
                this instanceof KpiSparklinesFragment) {
            return false;
        }
        return true;
    }

    /**
     * Запустить задачу на ui потоке текущего фрагмента
     *
     * @param action Задание.
     */
    public void runOnUiThread(Runnable action) {
        // The action is dropped when the fragment has no activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(action);
    }

    public void runOnUiThread(Runnable action, long delay) {
        // Unlike the one-argument version, this posts through uiHandler without checking for an
        // activity, so the action runs after the delay whether or not the fragment is still
        // attached.
        uiHandler.postDelayed(action, delay);
    }

    /**
     * The root view made by onCreateView. Throws when there is none (before onCreateView or after
     * onDestroyView).
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected boolean isTablet() {
        // Read from a resource boolean, so the answer follows the resource qualifiers of the
        // current configuration.
        return getResources().getBoolean(R.bool.md_is_tablet);
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPortrait() {
        return !isLandscape();
    }

    public BaseActivity getBaseActivity() {
        // Null while detached and a ClassCastException if the host is not a BaseActivity; many
        // methods here call it without a null check, so they need an attached fragment.
        return ((BaseActivity) super.getActivity());
    }

    @Override
    //Если показываем на фрагменте, то надо показывать с ретраем, если на активити, то просто вывести
    public void showError(String error, OnClickListener listener) {
        // While a progress runs, the error is stored as the progress's error listener and shown
        // later; otherwise it is shown now.
        if (progressDeterminate != null && progressDeterminate.isProgress()) {
            progressDeterminate.setOnErrorListener(() -> {
                showErrorToDisplay(error, listener);
            });
        } else
            showErrorToDisplay(error, listener);
    }

    private void showErrorToDisplay(String error, OnClickListener listener) {
        // Nothing is shown without a fragment view.
        if (getView() != null) {
            // Clears any earlier placeholder and pending error listener first, so placeholders
            // never stack.
            hideError();
            // The full no-connection placeholder appears only for exactly this error text and only
            // when no data is on screen; any other error, or this one while data is shown, gets
            // just the snackbar.
            if ("Нет подключения".equals(error) && !isData) {
                SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_placeholder_error));
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                            R.color.primary,
                            R.color.primary,
                            R.color.primary);
                    // Pull to refresh stops its spinner at once and hands the retry to the given
                    // listener with the fragment view.
                    swipeRefreshLayout.setOnRefreshListener(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        listener.onClick(getView());
                    });
                }

                ViewGroup container = ((ViewGroup) getView().findViewById(R.id.container_placeholder_error));
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    NoConnectionPlaceholder.inflate(getContext(), container, listener);
                }
            }
            // The snackbar is shown in every case, with its text forced to white.
            Snackbar snack = Snackbar.make(getView(), error, Snackbar.LENGTH_LONG);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.show();
        }
    }

    @Override
    //Если активности нет, то только логируем, иначе выводим сообщение
    public void showError(String error) {
        // Without an activity there is nowhere to show it, so the error is only logged.
        if (getActivity() == null) {
            Timber.d("Хочу вывести ошибку, но мне некуда - активности не существует. Текст ошибки %s", error);
        } else if (progressDeterminate != null && progressDeterminate.isProgress()) {
            progressDeterminate.setOnErrorListener(() -> {
                showErrorToDisplay(error);
            });
        } else
            showErrorToDisplay(error);
    }

    private void showErrorToDisplay(String error) {
        View view = getView();
        // Falls back to the activity content view when the fragment has no view.
        if (view == null && getActivity() != null)
            view = getActivity().findViewById(android.R.id.content);
        Snackbar snack = Snackbar.make(view, error, Snackbar.LENGTH_LONG);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.show();
    }

    @Override
    public void hideError() {
        // Drops a queued error or no-data display, so a pending one is not shown after hideError.
        if (progressDeterminate != null)
            progressDeterminate.removeOnErrorListener();
        if (getView() != null) {
            ViewGroup container = ((ViewGroup) getView().findViewById(R.id.container_placeholder_error));
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_placeholder_error));
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void displayNoData(boolean isData, OnClickListener listener, String dataName) {
        // Stored before anything else so a later showError knows whether data is on screen.
        this.isData = isData;
        hideError();
        if (progressDeterminate != null && progressDeterminate.isProgress()) {
            progressDeterminate.setOnErrorListener(() -> {
                displayNoDataToDisplay(isData, listener, dataName);
            });
        } else
            displayNoDataToDisplay(isData, listener, dataName);
    }

    private void displayNoDataToDisplay(boolean isData, OnClickListener listener, String dataName) {
        // Only the no-data case changes the view; with isData true the hideError call in
        // displayNoData has already cleared the placeholders.
        if (!isData && getView() != null) {
            SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_placeholder_error));
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                        R.color.primary,
                        R.color.primary,
                        R.color.primary);
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    // The listener may be null here; pull to refresh then only stops the spinner.
                    if (listener != null) {
                        listener.onClick(getView());
                    }
                });
            }

            ViewGroup container = ((ViewGroup) getView().findViewById(R.id.container_placeholder_error));
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                NoDataPlaceholder.inflate(getContext(), container, listener, dataName);
            }
        }
    }

    protected void setupSearchInActivity() {
        // Looks up the SearchView in the activity layout, while setupSearchInFragment looks in
        // this fragment's view; one of them must run before onSearchViewClicked or
        // onActivityResult use searchView.
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);
        setupSearch();
    }

    protected void setupSearchInFragment() {
        if (getView() != null) {
            searchView = (SearchView) getView().findViewById(R.id.searchView);
            setupSearch();
        }
    }

    private void setupSearch() {
        // Without a SearchView in the layout nothing is configured and searchView stays null.
        if (searchView != null) {
            searchView.setTextQuery("");
            searchView.setVersion(versionMenuItem);
            searchView.setStyle(styleMenuItemClassic);
            searchView.setTheme(5);
            searchView.setDivider(false);
            searchView.setHint(R.string.search);
            searchView.setHintSize(getResources().getDimension(R.dimen.search_text_medium));
            // This fragment is registered for voice input and for shown and closed events, which
            // are no-ops in this class.
            searchView.setVoice(true, this);
            searchView.setVoiceText("Voice");
            searchView.setAnimationDuration(300);
            searchView.setShadowColor(ContextCompat.getColor(getActivity(), R.color.search_shadow_layout));
            searchView.setOnSearchViewListener(this);
        }
    }

    @Override
    public void onSearchViewShown() {

    }

    @Override
    public void onSearchViewClosed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String textToSearch = "";
        // Only request code 1234 with RESULT_OK is handled: the first recognition result, if
        // non-empty, becomes the search query; every result still reaches super.
        if (requestCode == 1234 && resultCode == getActivity().RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                textToSearch = results.get(0);
                if (!TextUtils.isEmpty(textToSearch)) {
                    searchView.setQuery(textToSearch);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void setupMenuSearch() {
        if (getActivity() != null) {
            // Works on the activity's toolbar, not the fragment's; without one the method returns.
            Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            if (mToolbar == null)
                return;

            // Clearing first keeps repeated calls from duplicating menu items.
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu);
            // A search results screen does not offer a further search.
            if (getArguments() != null && getArguments().getBoolean(IS_SEARCH_RESULT, false))
                mToolbar.getMenu().removeItem(R.id.action_search);
            mToolbar.setOnMenuItemClickListener(item -> {
                        boolean result;
                        // Only the search action is consumed; other items return false.
                        switch (item.getItemId()) {
                            case R.id.action_search:
                                onSearchViewClicked();
                                result = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
            );
        }
    }

    protected void onSearchViewClicked() {
        // Opens with animation; searchView must have been set up first.
        searchView.show(true);
    }

    protected void hideKeyBoard() {
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for this fragment's window, which needs both an activity and a
            // view.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void setTitleOnFragment(String title) {
        // Null titles are ignored, and the layout is only changed when the view has app_bar,
        // llTitle and titleToolBar.
        if (title != null) {
            if (getView() != null) {
                llTitle = getView().findViewById(R.id.llTitle);
                titleToolBar = (TextView) getView().findViewById(R.id.titleToolBar);
                app_bar = (AppBarLayout) getView().findViewById(R.id.app_bar);
                TextView tittle_collapsing = (TextView) getView().findViewById(R.id.tittle_collapsing);

                if (app_bar != null && llTitle != null && titleToolBar != null) {

                    // Titles longer than 28 characters go into the expanded collapsing title with
                    // the toolbar title hidden; shorter ones sit in the toolbar with the app bar
                    // collapsed. A 30-character title therefore expands the app bar and fills
                    // tittle_collapsing.
                    if (title.length() > 28) {
                        llTitle.setVisibility(View.GONE);
                        titleToolBar.setVisibility(View.GONE);
                        titleToolBar.setText(title);
                        app_bar.setExpanded(true, false);
                        if(tittle_collapsing != null) {
                            tittle_collapsing.setText(title);
                            tittle_collapsing.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llTitle.setVisibility(View.VISIBLE);
                        titleToolBar.setVisibility(View.VISIBLE);
                        titleToolBar.setText(title);
                        app_bar.setExpanded(false, false);

                        if(tittle_collapsing != null) {
                            tittle_collapsing.setText("");
                            tittle_collapsing.setVisibility(View.GONE);
                        }
                    }
                    // Each call adds another offset listener to app_bar.
                    app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        boolean isShow = false;
                        int scrollRange = -1;

                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            // Range plus offset is 0 only when fully collapsed, e.g. range 200 and
                            // offset -200; the toolbar title then shows. It is hidden on the next
                            // offset change after that, and isShow keeps the hide from repeating.
                            if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                                llTitle.setVisibility(View.VISIBLE);
                                titleToolBar.setVisibility(View.VISIBLE);
                                isShow = true;
                            } else if(isShow) {
                                llTitle.setVisibility(View.GONE);
                                titleToolBar.setVisibility(View.GONE);
                                isShow = false;
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    public void showSuccess(String success) {
        // Shown on the activity content view, so an attached activity is needed.
        UiUtils.showSnackbar(getActivity().findViewById(android.R.id.content), success);
    }


    /*
     *  trial expire function start
     * */

    private void showTrialExpiredDialogIfNeeded(){
        // Only the SMB configuration uses the trial dialog.
        if (!MyApp.getApp().isSmbConfiguration()){
            return;
        }

        // A dialog already on screen is not duplicated.
        if (trialExpiredDialog != null && trialExpiredDialog.isShowing()){
            return;
        }

        // Subclasses opt in through isNeedToShowTrialExpiredDialog; that dialog closes the screen
        // on dismiss and is shown only when the purchase status is exactly 1. Otherwise a dialog
        // that was open before recreation is reopened without closing the screen.
        if (isNeedToShowTrialExpiredDialog()){
            int unblockScreenAfterPurchase = PurchaseRepository.INSTANCE.getPurchaseStatusImmediately();
            if (unblockScreenAfterPurchase == 1){
                // Shown 200 ms later through a Handler on the calling thread's looper.
                new Handler().postDelayed(() -> showTrialExpiredDialog(true), 200);
            }
        } else if (showTrialExpiredDialog) {
            new Handler().postDelayed(() -> showTrialExpiredDialog(false), 200);
        }
    }

    protected boolean isNeedToShowTrialExpiredDialog(){
        // By default no fragment requires the dialog; subclasses override this to opt in.
        return false;
    }

    /**
     * The positive button opens the billing page, which requires the activity to implement
     * BillingManagerProvider.
     */
    public void showTrialExpiredDialog(boolean needCloseScreenWhenDialogClosed) {
        MaterialDialog.Builder mdb = new MaterialDialog.Builder(getActivity());
        mdb.title(getString(R.string.trial_expired_dialog_title));
        mdb.content(getString(R.string.trial_expired_dialog_description));
        mdb.positiveColor(getResources().getColor(R.color.primary));
        mdb.positiveText(R.string.trial_expired_dialog_more_info);
        mdb.onPositive((dialog, which) -> ((BillingManagerProvider) getActivity()).openBillingPage());
        mdb.dismissListener(dialog -> {
            // Dismissing leaves the screen via back only when asked to and while still attached.
            if (needCloseScreenWhenDialogClosed && getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Kept so onSaveInstanceState and showTrialExpiredDialogIfNeeded can tell whether it is
        // showing.
        trialExpiredDialog = mdb.show();

    }

}
