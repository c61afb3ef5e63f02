/*
 * Shows one order's details: a collapsing app bar with the title, deadline and number, a tabbed
 * pager of order pages, and a floating action button whose bottom sheet offers remake, accept and
 * cancel. The order id and importance come from the fragment arguments in onCreate, where both
 * presenters are built. onViewCreated finds the views and only then attaches the presenters,
 * because attaching can at once push the order through displayOrder and setEnabledActions. The
 * title goes into the toolbar itself only when it fits the measured toolbar width; otherwise a
 * separate wrapped text view shows it while the bar is expanded.
 */
package ru.wellalix.ceoboard.ui.orders.info;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.h6ah4i.android.tablayouthelper.TabLayoutHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.misc.FabController;
import ru.wellalix.ceoboard.ui.orders.info.pages.InfoPagerAdapter;
import ru.wellalix.ceoboard.ui.orders.info.update.OrderUpdateFragment;
import ru.wellalix.ceoboard.ui.orders.update.OrderUpdateFabPresenter;
import ru.wellalix.ceoboard.ui.orders.update.OrderUpdateFabView;
import ru.wellalix.ceoboard.ui.tasks.actions.share.TaskShareFragment;
import ru.wellalix.ceoboard.ui.widget.WrappedWidthTextView;

import timber.log.Timber;

/**
 * Главный фрагмент заказа
 */
public class OrderInfoMainFragment extends BaseFragment implements OrderInfoView, OrderUpdateFabView,
        BasePresenter.BackPress {

    /**
     * Argument key for the order id read in onCreate; whoever creates this fragment must put the
     * id under this exact string.
     */
    public static final String ORDER_ID_KEY = "ORDER ID !@#%FD";
    /**
     * Argument key for the Importance value, stored as a Serializable and passed on to the pager
     * adapter.
     */
    public static final String IMPORTANCE_KEY = "IMPORTANCE";

    private Toolbar mToolbar;
    private WrappedWidthTextView mTitleToolBar;
    private CollapsingToolbarLayout toolbarLayout;

    private TextView mDeadline;
    private TextView mNumber;
    private ProgressBar mProgressBar;

    private TabLayout mSlidingTabs;
    private ViewPager mViewpager;
    private InfoPagerAdapter mPagerAdapter;

    private AppBarLayout mAppBar;

    /**
     * Status bar color derived from the importance color in paintItPriorityColor.
     */
    private int colorStatusBar;


    /**
     * Saved-state key for whether the action bottom sheet was open, written in onSaveInstanceState
     * and read back in onViewCreated.
     */
    public static final String FAB_CONTROLLER_IS_EXPANDED = "FAB_CONTROLLER_IS_EXPANDED";

    private String orderId;
    private Importance importance;

    private OrderInfoMainPresenter mPresenter;
    private OrderUpdateFabPresenter mOrderUpdatePresenter;
    private FabController fabController;

    /**
     * Deadline format with year and time, longer than the format used beside the order number.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy г., HH:mm");
    private final SimpleDateFormat sdfForNumber = new SimpleDateFormat("dd MMM, HH:mm");

    /**
     * Pixels available for the toolbar title; stays -1 until the first pre-draw pass measures the
     * toolbar, and while it is negative validateTitleForToolbar reports no information.
     */
    private int toolbarWidth = -1;
    private static final int TEXT_SIZE_IN_SP = 20;
    private static final int VALIDATE_NO_INFO = 0; // Начальное значение, если свойство не установлено
    private static final int VALIDATE_TRUE = 1;
    private static final int VALIDATE_FALSE = 2;
    /**
     * Three-state result of the last title fit check: no information yet, fits, or does not fit.
     * The app bar offset listener reads it whenever the bar reopens.
     */
    private int mIsValidate = VALIDATE_NO_INFO;
    /**
     * Last title received in displayOrder; null means no order has arrived yet, which keeps the
     * pre-draw listener attached.
     */
    private String mTitle = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TITLE_VALIDATE", "onCreate");
        // Both values come only from the arguments, so the fragment must be created with a Bundle
        // holding ORDER_ID_KEY and IMPORTANCE_KEY.
        orderId = getArguments().getString(ORDER_ID_KEY);
        importance = (Importance) getArguments().getSerializable(IMPORTANCE_KEY);
        mPresenter = new OrderInfoMainPresenter(orderId);
        mOrderUpdatePresenter = new OrderUpdateFabPresenter(orderId, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_info_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Returning true consumes every touch on the root view, so taps on empty areas do not
        // reach views beneath this fragment.
        view.setOnTouchListener(((v, motionEvent) -> true));
        mAppBar = view.findViewById(R.id.materialupappbar);
        toolbarLayout = view.findViewById(R.id.toolbar_layout);
        mToolbar = view.findViewById(R.id.toolbar);
        // Clearing before inflating leaves the toolbar with only this fragment's menu items.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_order_info);
        // Only the share item is handled; the presenter answers by calling displayOrderSharing
        // with this order's id.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.share) {
                mPresenter.redirectClicked();
                return true;
            }
            return false;
        });
        mTitleToolBar = view.findViewById(R.id.titleToolBarOrder);
        mDeadline = view.findViewById(R.id.deadline);
        mNumber = view.findViewById(R.id.number);
        mSlidingTabs = view.findViewById(R.id.sliding_tabs);
        mViewpager = view.findViewById(R.id.viewpager);
        mProgressBar = view.findViewById(R.id.progress_bar);

        // A fixed initial set builds the FabController now, so the saved-state restore just below
        // has a controller to open; the presenter replaces it through setEnabledActions once an
        // order is known.
        setUpFabAndBottomSheetBehavior(view, new HashSet<>(Arrays.asList(
                1, 4, 2)));

        if (savedInstanceState != null && savedInstanceState.getBoolean(FAB_CONTROLLER_IS_EXPANDED)) {
            fabController.open();
        }

        // Attaching the presenters after the views are found matters: setView may call
        // displayOrder and setEnabledActions immediately, and both use those views and the FAB.
        mPresenter.setView(this);
        mOrderUpdatePresenter.setView(this);

        setUpPager();

        // The toolbar width is known only after layout, so the title fit check waits for the
        // pre-draw pass.
        ViewTreeObserver vto = mToolbar.getViewTreeObserver();
        vto.addOnPreDrawListener(onPreDrawListener);

        // Acts only when the bar switches between collapsed and expanded, not on every scroll
        // step.
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean wasOpened = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean isOpened = !UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset);
                if (wasOpened != isOpened) {
                    // Collapsed: the toolbar always carries the title, because the expanded title
                    // view has scrolled out of sight.
                    if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                        mToolbar.setTitle(mTitleToolBar.getText());
                    } else {
                        // Expanded: a title that fits goes in the toolbar; one that does not is
                        // cleared from the toolbar and the scrim trigger is set just above the
                        // toolbar height, leaving the wrapped title view to show it. With no fit
                        // result yet, the toolbar title is left unchanged.
                        if (mIsValidate == VALIDATE_TRUE) {
                            mToolbar.setTitle(mTitleToolBar.getText());
                        } else if (mIsValidate == VALIDATE_FALSE) {
                            mToolbar.setTitle("");
                            toolbarLayout.setScrimVisibleHeightTrigger(mToolbar.getHeight() + 1);
                        }
                    }
                }
                wasOpened = isOpened;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Kept as a field so it can remove itself; until a title arrives it recomputes toolbarWidth on
     * every pre-draw.
     */
    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // For example, a toolbar measured at 1080 px with dpToPx(128) giving 384 px leaves
            // toolbarWidth 696, and a title whose bounds are 700 px wide then yields
            // VALIDATE_FALSE.
            toolbarWidth = mToolbar.getMeasuredWidth() - UiUtils.dpToPx(128);
            // Runs once a title has arrived, re-checking it with the measured width. The listener
            // removes itself after this single attempt, and returning true lets drawing continue.
            if (mTitle != null) {
                mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
                if (mIsValidate == VALIDATE_TRUE) {
                    mToolbar.setTitle(mTitleToolBar.getText());
                    mTitleToolBar.setVisibility(View.GONE);
                } else if (mIsValidate == VALIDATE_FALSE) {
                    mToolbar.setTitle("");
                    mTitleToolBar.setVisibility(View.VISIBLE);
                }
                mToolbar.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            return true;
        }
    };

    /**
     * Converts the sp size to pixels with the display metrics, measures the text's bounding box at
     * that size and compares its width with toolbarWidth; a width equal to the limit counts as
     * fitting. Returns VALIDATE_NO_INFO without measuring while toolbarWidth is still -1.
     */
    private int validateTitleForToolbar(int textSizeInSp, String text) {
        int result = VALIDATE_NO_INFO;
        if (toolbarWidth >= 0) {
            Resources T = getResources();
            float Text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeInSp, T.getDisplayMetrics());
            Paint textPaint = new Paint();
            textPaint.setTextSize(Text_size);
            // Measure string width
            Rect textRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            if (textRect.width() <= toolbarWidth) {
                result = VALIDATE_TRUE;
            } else {
                result = VALIDATE_FALSE;
            }
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated, where the controller is reopened if this flag is true.
        outState.putBoolean(FAB_CONTROLLER_IS_EXPANDED, fabController.isOpen());
    }

    /**
     * Builds a new FabController on each call, wiring the sheet items to accept, cancel or remake
     * on the update presenter. An empty set only hides the button and leaves the fabController
     * field as it was.
     */
    private void setUpFabAndBottomSheetBehavior(View view, Set<Integer> availableActions) {
        FloatingActionButton fab = view.findViewById(R.id.fab);

        if (availableActions.size() == 0) {
            fab.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup bottomSheetContainer = view.findViewById(R.id.bottom_sheet);
            View shadow = view.findViewById(R.id.shadow);

            fabController = new FabController(fab, shadow, bottomSheetContainer,
                    itemType -> {
                        if (itemType == FabController.TYPE_ACCEPT) {
                            mOrderUpdatePresenter.acceptOrder();
                        }
                        if (itemType == FabController.TYPE_CANCEL) {
                            mOrderUpdatePresenter.cancelOrder();
                        }
                        if (itemType == FabController.TYPE_REMAKE) {
                            mOrderUpdatePresenter.remakeOrder();
                        }
                    }, availableActions);
        }

    }

    /**
     * The adapter is created once per fragment instance and reused when the view is recreated, so
     * its pages stay tied to the same order id and importance. TabLayoutHelper then picks the tab
     * mode automatically.
     */
    private void setUpPager() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new InfoPagerAdapter(getChildFragmentManager(), orderId, importance);
        }
        mViewpager.setAdapter(mPagerAdapter);
        mSlidingTabs.setupWithViewPager(mViewpager);

        TabLayoutHelper mTabLayoutHelper = new TabLayoutHelper(mSlidingTabs, mViewpager);
        mTabLayoutHelper.setAutoAdjustTabModeEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is built in onCreate, so its subscriptions are disposed here and not when
        // the view goes away.
        mPresenter.freeResources();
    }

    /**
     * The importance's toolbar color paints the app bar, the tabs and the collapsed scrim, and the
     * status bar gets a color derived from it.
     */
    public void paintItPriorityColor(Importance importance) {
        int colorToolbar = UiUtils.getToolbarColorForImportance(getContext(), importance);
        this.colorStatusBar = UiUtils.getStatusBarColor(getContext(), colorToolbar);
        setColorStatusBar(colorStatusBar);
        mAppBar.setBackgroundColor(colorToolbar);
        mSlidingTabs.setBackgroundColor(colorToolbar);
        toolbarLayout.setContentScrimColor(colorToolbar);
    }

    @Override
    public void displayOrder(Order order) {
        // Deadline and creation time arrive in seconds; multiplying by 1000L gives milliseconds in
        // long arithmetic, so 1500000000 becomes 1500000000000.
        mDeadline.setText(sdf.format(new Date(order.getDeadline() * 1000L)));
        // With no order number the line is hidden, though its text is still formatted below.
        mNumber.setVisibility(order.getOrderNumber() == null ? View.GONE : View.VISIBLE);
        mNumber.setText(String.format("№%s от %s", order.getOrderNumber(), sdfForNumber.format(new Date(order.getCreatedAt() * 1000L))));
        mTitleToolBar.setText(order.getTitle());
        paintItPriorityColor(order.getImportance());
        // Stored so the pre-draw listener can repeat the check if the toolbar has not been
        // measured yet; in that case the check below returns VALIDATE_NO_INFO and neither branch
        // runs.
        mTitle = order.getTitle();
        mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
        if (mIsValidate == VALIDATE_TRUE) {
            mToolbar.setTitle(mTitleToolBar.getText());
            mTitleToolBar.setVisibility(View.GONE);
        } else if (mIsValidate == VALIDATE_FALSE) {
            mToolbar.setTitle("");
            mTitleToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void close() {
        Timber.d("Хочу закрыться!");
        // Acts only while attached to an activity: on phones it goes back, and on tablets it asks
        // a FragmentNavigator activity to close the section container holding this fragment.
        runOnUiThread(() -> {
            if (getActivity() != null) {
                if (!isTablet()) {
                    getActivity().onBackPressed();
                } else if (getActivity() instanceof FragmentNavigator) {
                    FragmentNavigator navigator = (FragmentNavigator) getActivity();
                    navigator.closeSectionFragment(getContainerid());
                }
            }
        }, 150L);
    }

    @Override
    public void setEnabledActions(Set<Integer> availableActions) {
        // Recreates the FAB controller with the presenter's action codes, replacing the one built
        // in onViewCreated.
        setUpFabAndBottomSheetBehavior(getView(), availableActions);
    }

    @Override
    public void displayOrderSharing(String orderId) {
        // Opens TaskShareFragment in the center pane with the order id as its only argument.
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_ORDER_ID", orderId);
        ((FragmentNavigator) getActivity()).addFragment(TaskShareFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void showAcceptOrderDialog(String orderId, String peopleId) {
        // Opens the update screen in the center pane with the ACCEPT status and hides the action
        // sheet; the cancel and open variants below differ only in the status passed.
        Bundle arguments = new Bundle();
        arguments.putString("order id", orderId);
        arguments.putSerializable("order update status", OrderUpdateStatus.ACCEPT);
        ((FragmentNavigator) getActivity()).addFragment(OrderUpdateFragment.class, arguments, FragmentType.CENTER);
        fabController.hide();
    }

    @Override
    public void showCancelOrderDialog(String orderId, String peopleId) {
        Bundle arguments = new Bundle();
        arguments.putString("order id", orderId);
        arguments.putSerializable("order update status", OrderUpdateStatus.CANCEL);
        ((FragmentNavigator) getActivity()).addFragment(OrderUpdateFragment.class, arguments, FragmentType.CENTER);
        fabController.hide();
    }

    @Override
    public void showOpenOrderDialog(String orderId, String peopleId) {
        Bundle arguments = new Bundle();
        arguments.putString("order id", orderId);
        arguments.putSerializable("order update status", OrderUpdateStatus.OPEN);
        ((FragmentNavigator) getActivity()).addFragment(OrderUpdateFragment.class, arguments, FragmentType.CENTER);
        fabController.hide();
    }

    @Override
    public boolean actionPressOnFragment() {
        // Back press closes an open action sheet and counts as handled; otherwise false lets
        // normal back handling go on.
        if (fabController != null && fabController.isOpen()) {
            fabController.hide();
            return true;
        }
        return false;
    }
}
