/*
 * Shows an order's description, its base document and its file attachments on one page, handing
 * all loading and actions to OrderDescriptionPresenter. The order id travels through the fragment
 * arguments from newInstance to onCreate. onViewCreated binds the views, wires clicks to presenter
 * methods, attaches the fragment as the presenter's view and then asks for the order. The
 * presenter calls back through the OrderDescriptionView methods to fill in text, list attachments,
 * toggle progress and navigate.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.description;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;

public class OrderDescriptionFragment extends PageFragment implements OrderDescriptionView {

    private static final String ORDER_ID_KEY = "ARGUMENT_ORDER_ID";

    private ProgressBar progressBar;
    private TextView mDescription;
    private View mDocumentBase;
    private View mDocumentBaseOpen;
    private TextView mDocumentBaseName;
    private AttachmentFilesList attachmentFilesList;

    private OrderDescriptionPresenter mPresenter;

    private String mOrderId;

    /**
     * Stores the id in the arguments bundle, so the fragment must be created here, because
     * onCreate reads that bundle and cannot work without arguments.
     */
    public static OrderDescriptionFragment newInstance(String orderId) {
        OrderDescriptionFragment f = new OrderDescriptionFragment();

        Bundle args = new Bundle();
        args.putString(ORDER_ID_KEY, orderId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is made each time the fragment is created; it has no view until
        // onViewCreated.
        mPresenter = new OrderDescriptionPresenter();
        mOrderId = getArguments().getString(ORDER_ID_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_description, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progress_bar);
        mDescription = view.findViewById(R.id.description);
        mDocumentBase = view.findViewById(R.id.document_base);
        mDocumentBaseName = view.findViewById(R.id.document_name);
        mDocumentBaseOpen = view.findViewById(R.id.open_document);

        // Opening the base document relies on the order loaded by getData, since the presenter
        // reads the document from that order.
        mDocumentBaseOpen.setOnClickListener(v -> mPresenter.openBaseDocumentClicked());

        attachmentFilesList = view.findViewById(R.id.files_list);
        attachmentFilesList.setOnFileClickListener(id -> mPresenter.downloadFile(id));

        // The view is attached before getData because the presenter drops order results while it
        // has no view.
        mPresenter.setView(this);
        mPresenter.getData(mOrderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showDescription(String description) {
        // Null or empty text shows the placeholder string instead.
        if (description != null && !description.equals("")){
            mDescription.setText(description);
        } else {
            mDescription.setText(getString(R.string.order_description_description_empty));
        }
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> attachments) {
        attachmentFilesList.updateAttachments(attachments);
    }

    @Override
    public void showDocumentBase(String title){
        // The section is made visible only here, when the order has a base document.
        mDocumentBase.setVisibility(View.VISIBLE);
        mDocumentBaseName.setText(title);
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress helper is created on first use and then reused for every later call.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }

        progressDeterminate.startOrUpdate(loading, progressBar);
    }


    @Override
    public String getPageTitle() {
        return MyApp.getApp().getString(R.string.order_description_page_title);
    }

    /**
     * Casts the host activity, so this page only works inside an activity that implements
     * FragmentNavigator; the target opens as an INFO fragment.
     */
    @Override
    public void openBaseDocument(@NonNull Class classType, Bundle arguments) {
        ((FragmentNavigator) getActivity()).addFragment(classType, arguments, FragmentType.INFO);
    }

    @Override
    public void openReport(Report report) {
        // The report is opened through ReportsUtils with its id, title and type.
        ReportsUtils.openReport(((FragmentNavigator) getActivity()), report.getRepid(), report.getTitle(), report.getType());
    }

    @Override
    public void enableButtonDocumentBase(boolean enable) {
        mDocumentBaseOpen.setEnabled(enable);
    }

    @Override
    public void openBaseDocumentError() {
        showError(getString(R.string.open_document_base_error));
    }

}
