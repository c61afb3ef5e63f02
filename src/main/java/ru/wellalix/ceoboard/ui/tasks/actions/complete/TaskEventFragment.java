/*
 * Screen for completing a task event: it shows the event's title and data fields from a
 * TaskEventPresenter and submits the entered values when the accept item is tapped. The presenter
 * is built in onCreate from the id arguments and survives view recreation because the fragment is
 * retained. Each new view binds to it with setView and unbinds via viewDestroyed. The title goes
 * into the toolbar only if it fits in 60% of the measured toolbar width; otherwise a separate
 * TextView shows it and the app bar listener keeps that choice on collapse and expand.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.complete;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.Inflateable;

import timber.log.Timber;

public class TaskEventFragment extends TaskActionFragment implements TaskEventView {

    public static final String ARGUMENT_TASK_ID = "ARGUMENT_TASK_ID";
    public static final String ARGUMENT_EVENT_ID = "ARGUMENT_EVENT_ID";
    public static final int TEXT_SIZE_IN_SP = 20;

    /**
     * Result of measuring the title: NO_INFO until the toolbar width is known, TRUE when the title
     * fits, FALSE when it does not.
     */
    private static final int VALIDATE_NO_INFO = 0;
    private static final int VALIDATE_TRUE = 1;
    private static final int VALIDATE_FALSE = 2;

    private TaskEventPresenter taskEventPresenter;
    private ViewGroup fieldsContainer;
    private TextView title;
    private Toolbar toolbar;
    private CollapsingToolbarLayout toolbarLayout;
    private AppBarLayout appBarLayout;
    /**
     * Room for the title in pixels, set in onPreDraw; -1 means the toolbar has not been measured
     * yet.
     */
    private int toolbarWidth = -1;
    private int isValidateValue = VALIDATE_NO_INFO;
    private String titleForToolbar = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle and an activity that implements FragmentNavigator;
        // otherwise this line throws.
        taskEventPresenter = new TaskEventPresenter(getArguments().getString(ARGUMENT_TASK_ID),
                getArguments().getString(ARGUMENT_EVENT_ID), (FragmentNavigator) getActivity());
        // Retaining the instance keeps the presenter and its loaded controllers across
        // configuration changes; only the view is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_event, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener((v, event) -> true);
        title = (TextView) view.findViewById(R.id.titleToolBar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.material_appbar);
        toolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        fieldsContainer = (ViewGroup) view.findViewById(R.id.dataFieldsContainer);
        view.findViewById(R.id.container).setOnTouchListener((v, event) -> true);
        taskEventPresenter.setView(this);
        taskEventPresenter.setNavigator((FragmentNavigator) getActivity());
        taskEventPresenter.getEventInfo();

        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // The fit check needs the toolbar's measured width, which exists only after layout, so it
        // waits for a pre-draw pass.
        vto.addOnPreDrawListener(onPreDrawListener);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as expanded to match setExpanded(true) below. The title is changed only when
            // the state flips between expanded and collapsed.
            boolean wasOpened = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean isOpened = (!UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) ? true : false;
                if (wasOpened != isOpened) {
                    if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                        // When collapsed, the toolbar always shows the title text, whatever the
                        // fit check said.
                        toolbar.setTitle(title.getText());
                    } else {
                        // On expanding, a fitting title stays in the toolbar and a long one is
                        // cleared again so only the TextView shows it; with NO_INFO nothing
                        // changes.
                        if (isValidateValue == VALIDATE_TRUE) {
                            toolbar.setTitle(title.getText());
                        } else if (isValidateValue == VALIDATE_FALSE) {
                            toolbar.setTitle("");
                        }
                    }
                }
                wasOpened = isOpened;
            }
        });
        appBarLayout.setExpanded(true);
    }

    /**
     * Returns NO_INFO before onPreDraw has measured the toolbar. Otherwise it converts the sp size
     * to pixels, measures the text bounds with a Paint of that size, and compares their width.
     * Example: with toolbarWidth 600, a title 550 px wide gives TRUE and one 650 px wide gives
     * FALSE.
     */
    private int validateTitleForToolbar(int textSizeInSp, String text) {
        int isLength = VALIDATE_NO_INFO;
        if (toolbarWidth >= 0) {
            Resources r = getResources();
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeInSp, r.getDisplayMetrics());
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            isLength = (bounds.width() <= toolbarWidth) ? VALIDATE_TRUE : VALIDATE_FALSE;
        }
        return isLength;
    }


    @Override
    protected void onAcceptClicked() {
        taskEventPresenter.acceptClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskEventPresenter.freeResources();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        taskEventPresenter.viewDestroyed();
    }

    @Override
    public void displayFields(List<? extends Inflateable> dataFields) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (fieldsContainer != null) {
            for (Inflateable dataField : dataFields) {
                dataField.inflate(inflater, fieldsContainer);
            }
        }
    }

    @Override
    public void showTitle(final String title) {
        this.title.setText(title);
        // Keeps the title string so onPreDraw can redo the check once the width is known. Before
        // measurement the result is NO_INFO, and neither branch below runs.
        this.titleForToolbar = this.title.getText().toString();
        this.isValidateValue = validateTitleForToolbar(TEXT_SIZE_IN_SP, titleForToolbar);
        if (isValidateValue == VALIDATE_TRUE) {
            toolbar.setTitle(this.title.getText());
            this.title.setVisibility(View.GONE);
        } else if (isValidateValue == VALIDATE_FALSE) {
            toolbarLayout.setContentScrimColor(getResources().getColor(R.color.primary));
            // The content scrim appears once the layout's visible height drops below the toolbar
            // height plus one pixel, so the primary colour covers the app bar only when it is
            // almost fully collapsed.
            toolbarLayout.setScrimVisibleHeightTrigger(toolbar.getHeight() + 1);
            toolbar.setTitle("");
            this.title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        Timber.d("Закрываюсь нажатием назад");
        Utils.hideKeyboard(getActivity());
        if (getActivity() != null) {
            // Hands closing to the activity's back handling, and only while the fragment is still
            // attached.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // While loading, an empty click listener makes the container consume clicks, and every
        // collected view is disabled and unfocusable. All of them are re-enabled when loading
        // ends.
        fieldsContainer.setOnClickListener(isLoading ? (v1) -> {
        } : null);
        fieldsContainer.requestDisallowInterceptTouchEvent(isLoading);
        for (View contr : getAllChildren(fieldsContainer)) {
            contr.setEnabled(!isLoading);
            contr.setFocusable(!isLoading);
        }
    }

    /**
     * Flattens a view tree. A non-group view returns a list holding only itself. A group returns,
     * for each child, the group itself followed by that child's flattened tree, and an empty list
     * when it has no children. Example: a group with leaf children a and b yields [group, a,
     * group, b].
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Only 60% of the measured toolbar width counts as room for the title, truncated to
            // int: 719 px gives 431.
            toolbarWidth = (int) (toolbar.getMeasuredWidth() * 0.6);
            // Once showTitle has set a title, validation is redone here with the measured width,
            // and the listener is removed. Before that it stays registered.
            if (titleForToolbar != null) {
                isValidateValue = validateTitleForToolbar(TEXT_SIZE_IN_SP, titleForToolbar);
                if (isValidateValue == VALIDATE_TRUE) {
                    toolbar.setTitle(title.getText());
                    title.setVisibility(View.GONE);
                } else if (isValidateValue == VALIDATE_FALSE) {
                    toolbar.setTitle("");
                    title.setVisibility(View.VISIBLE);
                }
                ViewTreeObserver obs = toolbar.getViewTreeObserver();
                obs.removeOnPreDrawListener(onPreDrawListener);
            }
            return true;
        }
    };
}
