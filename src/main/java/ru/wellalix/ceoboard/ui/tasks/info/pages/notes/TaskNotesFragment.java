/*
 * Hosts the notes page of a task screen and turns presenter decisions into UI actions. onCreate
 * builds the presenter from the task id argument and wires the adapter's tap, delete, add and edit
 * callbacks straight to presenter methods. onViewCreated sets up the list, attaches the view and
 * loads the notes. The view callbacks either refresh the list, remove one note or open another
 * screen through the host activity's navigator.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.tasks.info.pages.notes.add.AddNoteFragment;
import ru.wellalix.ceoboard.ui.tasks.info.pages.notes.read.ReadNoteFragment;

public class TaskNotesFragment extends PageFragment implements TaskNotesView {

    /**
     * Key for the task id, used both for this fragment's own arguments and for the bundles passed
     * to the add-note screen.
     */
    private static final String ARGUMENT_TASK_ID = "TASK ID";

    private TaskNotesPresenter mPresenter;
    private TaskNotesAdapter mAdapter;
    private RecyclerView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists and needs the arguments set by
        // newInstance; reading them fails if the fragment was created any other way.
        mPresenter = new TaskNotesPresenter(getArguments().getString(ARGUMENT_TASK_ID));

        mAdapter = new TaskNotesAdapter(new BaseAdapter.OnItemClickListener<TaskNote>() {
            @Override
            public void onItemClick(TaskNote data, int position) {
                mPresenter.noteClicked(data);
            }
        }, new BaseAdapter.OnItemClickListener<TaskNote>() {
            @Override
            public void onItemClick(TaskNote data, int position) {
                mPresenter.noteDeleted(data);
            }
        }, new TaskNotesAdapter.OnActionClickListener() {
            @Override
            public void onActionClick() {
                mPresenter.addTaskNoteClicked();
            }
        });

        mAdapter.setOnEditClickListener(new TaskNotesAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(TaskNote taskNote) {
                mPresenter.editNoteClicked(taskNote);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_notes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (RecyclerView) view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);

        // setView comes before requestData because the presenter skips loading while its view is
        // null.
        mPresenter.setView(this);
        mPresenter.requestData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // freeResources unregisters the presenter from the bus and disposes its subscriptions when
        // the fragment is destroyed, not when only its view is.
        mPresenter.freeResources();
    }

    public static TaskNotesFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TASK_ID, id);

        TaskNotesFragment fragment = new TaskNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTitle() {
        return MyApp.getApp().getString(R.string.tasks_notes_title);
    }

    @Override
    public void showTaskNotes(List<TaskNote> taskNotes) {
        mList.setVisibility(View.VISIBLE);
        mAdapter.setList(taskNotes);
    }

    @Override
    public void showTaskNotecreation(String id) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TASK_ID, id);
        ((FragmentNavigator) getActivity()).replaceFragment(AddNoteFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void showEditTaskNote(String taskId, long date) {
        // Editing reuses the add-note screen; the note is passed only as its task id and the date
        // the presenter takes from the note.
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TASK_ID, taskId);
        arguments.putLong("ARGUMENT_NOTE_DATE", date);
        ((FragmentNavigator) getActivity()).replaceFragment(AddNoteFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void openNote(TaskNote taskNote) {
        Bundle arguments = new Bundle();
        // The whole note goes into the bundle under the task_note key, so the read screen receives
        // the note itself and not an id to load.
        arguments.putSerializable("task_note", taskNote);
        ((FragmentNavigator) getActivity()).replaceFragment(ReadNoteFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void notifyItemRemoved(TaskNote note) {
        mAdapter.removeItem(note);
    }


}
