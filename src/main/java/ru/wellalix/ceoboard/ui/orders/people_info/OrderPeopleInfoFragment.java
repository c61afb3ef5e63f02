/*
 * Screen for one participant of an order, showing its deadline, number, title, person label and
 * description, with a floating button that opens the update screen. onCreate reads the order and
 * participant ids from the arguments and builds the presenter. onViewCreated binds the views,
 * attaches the presenter and requests data, which comes back through displayOrder and
 * displayOrderPeople. The title is measured against the toolbar width to decide whether it goes in
 * the toolbar or in the wrapped text view below it. A pre-draw listener and an app bar offset
 * listener share toolbarWidth, mTitle and mIsValidate to apply that choice once sizes are known
 * and on each collapse or expand.
 */
package ru.wellalix.ceoboard.ui.orders.people_info;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.misc.FabController;
import ru.wellalix.ceoboard.ui.orders.info.update.OrderUpdateFragment;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.widget.PeopleLabel;
import ru.wellalix.ceoboard.ui.widget.WrappedWidthTextView;

public class OrderPeopleInfoFragment extends BaseFragment implements OrderPeopleInfoView {

    public static final String ARGUMENT_ORDER_PEOPLE_ID = "ORDER PEOPLE ID";
    public static final String ARGUMENT_ORDER_ID = "ORDER ID";
    public static final String IMPORTANCE_KEY = "IMPORTANCE";
    /**
     * Size, in sp, at which the title is measured to see whether it fits the toolbar.
     */
    public static final int TEXT_SIZE_IN_SP = 20;

    /**
     * Three-state measurement result: no info while the toolbar width is unknown, true when the
     * title fits in the toolbar, false when it needs the wrapped text view.
     */
    private static final int VALIDATE_NO_INFO = 0;
    private static final int VALIDATE_TRUE = 1;
    private static final int VALIDATE_FALSE = 2;

    private Toolbar toolbar;
    private CollapsingToolbarLayout toolbarLayout;
    private AppBarLayout mAppBar;
    private ViewGroup vgPeopleLabelContainer;
    private TextView tvDeadline;
    private TextView tvNumber;
    private TextView tvDescription;
    private FloatingActionButton fab;
    private WrappedWidthTextView wrappedWidthTextView;

    /**
     * Both formatters use the default locale, so month names follow the device language.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy г., HH:mm");
    private final SimpleDateFormat sdfForNumber = new SimpleDateFormat("dd MMM, HH:mm");
    private String orderPeopleId;
    private String orderId;
    private OrderPeopleInfoPresenter mPresenter;
    private int colorStatusBar;
    /**
     * Stays -1 until the pre-draw listener records the measured width, and validateTitleForToolbar
     * treats any negative value as unknown.
     */
    private int toolbarWidth = -1;
    private int mIsValidate = VALIDATE_NO_INFO;
    /**
     * Null until displayOrder stores the order title, and the pre-draw listener keeps waiting
     * until then.
     */
    private String mTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from the arguments. The presenter is built here, so it lives past view
        // recreation and is released in onDestroy.
        orderPeopleId = getArguments().getString(ARGUMENT_ORDER_PEOPLE_ID);
        orderId = getArguments().getString(ARGUMENT_ORDER_ID);
        mPresenter = new OrderPeopleInfoPresenter(orderId, orderPeopleId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_people_info, container, false);
    }

    @Override
    public void onViewCreated(View root,
                              @Nullable Bundle savedInstanceState) {


        mAppBar = (AppBarLayout) root.findViewById(R.id.materialupappbar);
        toolbarLayout = (CollapsingToolbarLayout) root.findViewById(R.id.toolbar_layout);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        wrappedWidthTextView = (WrappedWidthTextView) root.findViewById(R.id.titleToolBar);
        tvDeadline = (TextView) root.findViewById(R.id.deadline);
        tvNumber = (TextView) root.findViewById(R.id.number);
        tvDescription = (TextView) root.findViewById(R.id.description);
        vgPeopleLabelContainer = (ViewGroup) root.findViewById(R.id.people_label_container);

        setUpFabAndBottomSheetBehavior(root);

        // The view is attached before data is requested, because the presenter calls back into
        // mView from the data callback.
        mPresenter.setView(this);
        mPresenter.requestOrderData();

        // The author is read at click time, after the presenter has matched the participant in the
        // loaded order.
        vgPeopleLabelContainer.setOnClickListener(v ->
                showAuthorFragment(mPresenter.getAuthor().getId()));


        // On a fresh start the colour comes straight from the importance argument, so the bar is
        // painted before data loads; displayOrder paints it again later.
        if (savedInstanceState == null) {
            paintItPriorityColor((Importance) getArguments().getSerializable(IMPORTANCE_KEY));
        }

        // The listener removes itself once a title is known, so until then it runs on every frame.
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        vto.addOnPreDrawListener(onPreDrawListener);

        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as expanded, and only a change between expanded and collapsed touches the
            // title.
            boolean wasOpened = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                final boolean isOpened = !UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset);

                if (wasOpened != isOpened) {
                    // When collapsed, the title always goes in the toolbar. When expanded, it
                    // stays there only if it fits; otherwise the toolbar title is cleared and the
                    // wrapped view shows it. With no measurement yet, nothing changes.
                    if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                        toolbar.setTitle(wrappedWidthTextView.getText());
                    } else {
                        if (mIsValidate == VALIDATE_TRUE) {
                            toolbar.setTitle(wrappedWidthTextView.getText());
                        } else if (mIsValidate == VALIDATE_FALSE) {
                            toolbar.setTitle("");
                        }
                    }
                }
                wasOpened = isOpened;
            }
        });
        super.onViewCreated(root, savedInstanceState);
    }

    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The width is recorded on every pre-draw, so each newer measurement replaces the last
            // until the listener is removed.
            toolbarWidth = toolbar.getMeasuredWidth();
            if (mTitle != null) {
                mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
                if (mIsValidate == VALIDATE_TRUE) {
                    // The scrim trigger is the toolbar height plus a third when the title fits, or
                    // twice the height when the taller wrapped title is shown. For a 56 px toolbar
                    // that gives 56 + 18 = 74 px against 112 px.
                    toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + toolbar.getHeight() / 3);
                    toolbar.setTitle(wrappedWidthTextView.getText());
                    wrappedWidthTextView.setVisibility(View.GONE);
                } else if (mIsValidate == VALIDATE_FALSE) {
                    toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + toolbar.getHeight());
                    toolbar.setTitle("");
                    wrappedWidthTextView.setVisibility(View.VISIBLE);
                }
                // The width was just set from a measurement, so validation here gives fits or
                // doesn't fit, and the listener can stop.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            // Returning true lets the current frame draw.
            return true;
        }
    };

    /**
     * Converts the sp size to pixels, measures the text bounds with a Paint and compares the
     * bounds width to toolbarWidth. For example, 20 sp at a scaled density of 2 gives 40 px text,
     * and a title 300 px wide fits a 360 px toolbar but not a 280 px one. The local variable hides
     * the field, which callers set from the return value.
     */
    private int validateTitleForToolbar(int textSizeInSp, String text) {
        int mIsValidate = VALIDATE_NO_INFO;
        if (toolbarWidth >= 0) {
            Resources r = getResources();
            float textSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeInSp, r.getDisplayMetrics());
            Paint paint = new Paint();
            paint.setTextSize(textSizeInPx);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            mIsValidate = bounds.width() <= toolbarWidth ? VALIDATE_TRUE : VALIDATE_FALSE;
        }
        return mIsValidate;
    }

    /**
     * Opens the person screen in the centre pane, so the hosting activity must implement
     * FragmentNavigator.
     */
    public void showAuthorFragment(String id) {
        Bundle args = new Bundle();
        args.putString(People.ID_PEOPLE, id);
        args.putBoolean("ARG_FOR_REPORT_INFO", true);
        ((FragmentNavigator) getActivity()).addFragment(PeopleInfoFragment.class, args,
                FragmentType.CENTER);
    }


    /**
     * Each action picked through the FAB and its bottom sheet goes to the matching presenter
     * method, which opens the update screen with the corresponding status.
     */
    private void setUpFabAndBottomSheetBehavior(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        ViewGroup bottomSheetContainer = (ViewGroup) view.findViewById(R.id.bottom_sheet);
        View shadow = view.findViewById(R.id.shadow);
        //noinspection unused
        FabController fabManager = new FabController(fab, shadow, bottomSheetContainer, itemType -> {
            // The set below passes the accept, remake and cancel types to the controller.
            if (itemType == FabController.TYPE_ACCEPT) {
                mPresenter.acceptClicked();
            }
            if (itemType == FabController.TYPE_CANCEL) {
                mPresenter.cancelClicked();
            }
            if (itemType == FabController.TYPE_REMAKE) {
                mPresenter.remakeClicked();
            }
        }, new HashSet<>(Arrays.asList(FabController.TYPE_REMAKE, FabController.TYPE_ACCEPT, FabController.TYPE_CANCEL)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's subscriptions, including the order-updated bus listener, when
        // the fragment is destroyed rather than only its view.
        mPresenter.freeResources();
    }

    @Override
    public void displayOrder(Order order) {
        if (order != null && order.getOrderNumber() == null) {
            tvNumber.setVisibility(View.GONE);
        }
        // Timestamps are in seconds. Multiplying by 1000L in long gives milliseconds without int
        // overflow: 1,500,000,000 s becomes 1,500,000,000,000 ms.
        tvDeadline.setText(sdf.format(new Date(order.getDeadline() * 1000L)));
        tvNumber.setText(String.format("№%s от %s", order.getOrderNumber(),
                sdfForNumber.format(new Date(order.getCreatedAt() * 1000L))));

        wrappedWidthTextView.setText(order.getTitle());
        paintItPriorityColor((Importance) getArguments().getSerializable(IMPORTANCE_KEY));
        mTitle = order.getTitle();
        // If the toolbar hasn't been measured yet, this returns no info and leaves visibility
        // unchanged; the pre-draw listener then sees mTitle and applies the choice.
        mIsValidate = validateTitleForToolbar(TEXT_SIZE_IN_SP, mTitle);
        if (mIsValidate == VALIDATE_TRUE) {
            toolbar.setTitle(wrappedWidthTextView.getText());
            wrappedWidthTextView.setVisibility(View.GONE);
        } else if (mIsValidate == VALIDATE_FALSE) {
            toolbar.setTitle("");
            wrappedWidthTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void displayOrderPeople(OrderPeople orderPeople) {
        // The label shows the last name, then a space, then the first name.
        final People person = orderPeople.getPerson();
        PeopleLabel.inflate(getContext(), vgPeopleLabelContainer,
                person.getLastname() + ' ' + person.getFirstname(), person.getPhoto());
        // Null or empty text falls back to a placeholder string.
        if (orderPeople.getText() != null && !orderPeople.getText().equals("")) {
            tvDescription.setText(orderPeople.getText());
        } else {
            tvDescription.setText(getString(R.string.order_people_description_empty));
        }
    }

    /**
     * Passes the role, person id, order id and chosen status under string keys to the update
     * screen, which opens in the centre pane.
     */
    @Override
    public void displayOrderUpdateDialog(boolean isAssignee, String personId,
                                         String orderId, OrderUpdateStatus status) {
        final Bundle arguments = new Bundle();
        arguments.putBoolean("is assignee", isAssignee);
        arguments.putString("people id", personId);
        arguments.putString("order id", orderId);
        arguments.putSerializable("order update status", status);
        ((FragmentNavigator) getActivity()).
                addFragment(OrderUpdateFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void displayFab() {
        fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFab() {
        fab.setVisibility(View.GONE);
    }

    @Override
    public void close() {
        // Deferred through runOnUiThread with a value of 150. The activity is checked again
        // because the fragment may be detached by then. Phones go back, and tablets close this
        // section's container through the navigator.
        runOnUiThread(() -> {
            if (getActivity() != null) {
                if (!isTablet()) {
                    getActivity().onBackPressed();
                } else {
                    if (getActivity() instanceof FragmentNavigator) {
                        FragmentNavigator navigator = (FragmentNavigator) getActivity();
                        navigator.closeSectionFragment(getContainerid());
                    }
                }
            }
        }, 150);
    }

    /**
     * The toolbar colour comes from the importance, and the status bar colour is derived from it.
     * The app bar background and the collapsed scrim both use the toolbar colour, so collapsing
     * doesn't change the colour.
     */
    public void paintItPriorityColor(Importance importance) {
        int color = UiUtils.getToolbarColorForImportance(getContext(), importance);
        colorStatusBar = UiUtils.getStatusBarColor(getContext(), color);
        setColorStatusBar(colorStatusBar);
        mAppBar.setBackgroundColor(color);
        toolbarLayout.setContentScrimColor(color);
    }
}
