/*
 * Shows a form that changes an order's status, either for one person or for all people on the
 * order. The fragment reads its arguments once in onCreate and builds the presenter there, and it
 * is retained across configuration changes. The presenter is attached only after the views are
 * bound, because attaching it at once fills the field list and the title. The accept menu item
 * hands control to the presenter, which calls back here for loading, blocking, errors and closing.
 */
package ru.wellalix.ceoboard.ui.orders.info.update;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

import timber.log.Timber;

public class OrderUpdateFragment extends BaseFragment implements OrderUpdateView {

    /**
     * Argument keys that callers must use: the order id and status are required, the people id is
     * optional, and a null people id means the update is for all employees.
     */
    public final static String ARGUMENT_ORDER_ID = "order id";
    public final static String ARGUMENT_PEOPLE_ID = "people id";
    public final static String ARGUMENT_ORDER_UPDATE_STATUS = "order update status";
    public final static String ARGUMENT_IS_ASSIGNEE = "is assignee";

    private static final int REQUEST_CODE_DATE_PICK = 412;
    private static final int REQUEST_CODE_TIME_PICK = 432;

    private OrderUpdatePresenterNew mPresenter;

    private View mBlocker;
    private ProgressBar mProgressBar;
    private ViewGroup llDataFieldsContainer;
    private TextView mTitle;
    private ViewGroup vgpNecessarilyFillLabel;
    private Toolbar mToolbar;

    private SimpleDateFormat dateSdf = new SimpleDateFormat("EE, dd MMM yyyy", Locale.getDefault());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate and the presenter survive rotation, so the
        // presenter's fields and pending requests are kept.
        setRetainInstance(true);
        String orderId = getArguments().getString(ARGUMENT_ORDER_ID);
        String peopleId = getArguments().getString(ARGUMENT_PEOPLE_ID);
        OrderUpdateStatus status = (OrderUpdateStatus) getArguments().getSerializable(ARGUMENT_ORDER_UPDATE_STATUS);
        boolean isAssignee = getArguments().getBoolean(ARGUMENT_IS_ASSIGNEE);


        // A missing order id or status fails fast here instead of producing an incomplete
        // presenter.
        if (orderId == null) {
            throw new RuntimeException("Аргумент ARGUMENT_ORDER_ID обязателен");
        }
        if (status == null) {
            throw new RuntimeException("Аргумент ORDER_UPDATE_STATUS обязателен");
        }

        mPresenter = new OrderUpdatePresenterNew(orderId, peopleId, status, isAssignee);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_update, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llDataFieldsContainer = (ViewGroup) view.findViewById(R.id.llDataFieldsContainer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTitle = (TextView) view.findViewById(R.id.titleToolBar);
        vgpNecessarilyFillLabel = (ViewGroup) view.findViewById(R.id.vgpNecessarilyFillLabel);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_order_update);

        mBlocker = view.findViewById(R.id.blocker);
        // The blocker swallows every touch while visible, so the form beneath cannot be edited
        // during a request.
        mBlocker.setOnTouchListener((v, event) -> true);

        // The keyboard is hidden before the presenter reads the field values and starts the
        // request.
        mToolbar.setOnMenuItemClickListener(item -> {
            hideKeyBoard();
            mPresenter.acceptClicked();
            return true;
        });

        // Must come after the findViewById calls, because setView immediately calls showFields and
        // setTitle on these views.
        mPresenter.setView(this);


        // Consuming touches on the root stops them from reaching whatever lies underneath this
        // fragment.
        view.setOnTouchListener((v, event) -> true);

        if (isActionForAllEmployees(savedInstanceState)) {
            UiUtils.showSnackbar(view, getString(R.string.order_update_action_for_all_employees));
        }

    }

    /**
     * True only on first creation with no people id; after rotation savedInstanceState is
     * non-null, so the snackbar is not shown again.
     */
    private boolean isActionForAllEmployees(@Nullable Bundle savedInstanceState) {
        return savedInstanceState == null && getArguments().getString(ARGUMENT_PEOPLE_ID) == null;
    }


    /**
     * With a retained instance this runs only when the fragment is really finished, so pending
     * requests are not dropped on rotation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.freeResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyBoard();
    }

    @Override
    public void close() {
        Timber.d("Закрываюсь нажатием назад");
        Utils.hideKeyboard(getActivity());
        getBaseActivity().onBackPressed();
    }

    @Override
    public void blockWidgets(boolean isBlock) {
        mBlocker.setVisibility(isBlock ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE keeps the progress bar's space in the layout, so hiding it does not move other
     * views.
     */
    @Override
    public void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        hideKeyBoard();
    }


    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void showSuccess(String successMsg) {
        UiUtils.showSnackbar(getBaseActivity().findViewById(android.R.id.content), successMsg);
    }

    /**
     * Any thread may call this, because the work is posted to the UI thread. The container is
     * cleared first so a second call replaces the fields instead of appending to them. If at least
     * one field is marked required, the required-fields label is shown; otherwise it is removed.
     */
    @Override
    public void showFields(List<DataFieldController> dataFieldControllers) {

        runOnUiThread(() -> {
            llDataFieldsContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean hasRequired = false;
            if (llDataFieldsContainer != null) {
                for (DataFieldController dataFieldController : dataFieldControllers) {
                    dataFieldController.inflate(inflater, llDataFieldsContainer);
                    if (dataFieldController.getTaskDataField().isRequired()) {
                        hasRequired = true;
                    }
                }
            }
            vgpNecessarilyFillLabel.setVisibility(hasRequired ? View.VISIBLE : View.GONE);
        });
    }

}
