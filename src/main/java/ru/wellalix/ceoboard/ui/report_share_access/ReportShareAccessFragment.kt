/*
 * Shows who has access to one report, identified by the repid read from the arguments, and
 * forwards refresh, delete and add actions to a ReportShareAccessPresenter created in onCreate.
 * onViewCreated wires pull-to-refresh, the list and its adapter, and the add button, then attaches
 * the fragment to the presenter. The presenter then drives the screen through setList, setLoading,
 * showList, showFab and the placeholder methods. The fragment and the adapter share one mutable
 * list, which setList refills in place. The presenter is detached in onDestroyView so it stops
 * calling methods that look up views through requireView.
 */
package ru.wellalix.ceoboard.ui.report_share_access

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType
import ru.wellalix.ceoboard.ui.report_share_access.add.ReportShareAddAccessFragment

class ReportShareAccessFragment : BaseFragment(), ReportShareAccessView {

    private lateinit var reportShareAccessAdapter: ReportShareAccessAdapter
    private var tvTitle: TextView? = null
    private lateinit var reportShareAccessPresenter: ReportShareAccessPresenter
    private var repid: String = ""
    /**
     * The adapter holds this same instance, so the list is cleared and refilled rather than
     * replaced; assigning a new list here would leave the adapter showing the old one.
     */
    private var listToShow: MutableList<ContactSearchResult> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key or a null string leaves repid empty, and the presenter is still built with
        // that value.
        arguments?.let {
            if (it.containsKey(REPID_KEY))
                repid = it.getString(REPID_KEY) ?: ""
        }
        reportShareAccessPresenter = ReportShareAccessPresenter(repid)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(context, R.layout.fragment_report_share_access, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tablet layouts have their own title view and a close button that acts as back; phone
        // layouts use the toolbar title.
        if (isTablet()) {
            tvTitle = view.findViewById(R.id.tvTitle)
            view.findViewById<View>(R.id.ivClose)!!.setOnClickListener {
                activity?.onBackPressed()
            }
        } else {
            tvTitle = view.findViewById(R.id.titleToolBar)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!
            .setOnRefreshListener {
                reportShareAccessPresenter.refresh()
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.setColorSchemeResources(
            R.color.primary,
            R.color.primary,
            R.color.primary,
            R.color.primary
        )

        reportShareAccessAdapter = ReportShareAccessAdapter(
            listToShow,
            object : ReportShareAccessAdapter.OnDeleteOwnerListener {
                override fun onDelete(position: Int) {
                    // getOrNull turns a stale or -1 position into a no-op instead of an index
                    // exception; for example, position 3 in a two-item list sends nothing to the
                    // presenter.
                    listToShow.getOrNull(position)?.let { reportShareAccessPresenter.delete(it) }
                }
            })

        requireView().findViewById<RecyclerView>(R.id.rvAccessedList)!!.apply {

            layoutManager = LinearLayoutManager(view.context)
            adapter = reportShareAccessAdapter

        }
        requireView().findViewById<FloatingActionButton>(R.id.fabAddAccess)!!.apply {
            setOnClickListener {
                reportShareAccessPresenter.fabClicked()
            }
        }

        // This runs last, so any immediate setList call from the presenter finds the lateinit
        // adapter already assigned.
        reportShareAccessPresenter.setView(this)
    }

    override fun onDestroyView() {

        super.onDestroyView()
        // Clearing the view stops the presenter from calling view methods, which use requireView
        // and would throw once the view is gone.
        reportShareAccessPresenter.setView(null)
    }


    override fun onResume() {
        super.onResume()
        // The title is set on each resume rather than once, and a null tvTitle is skipped.
        tvTitle?.setText(
            R.string.report_share_access_title
        )
    }

    override fun setList(
        list: List<ContactSearchResult>
    ) {
        listToShow.clear()
        listToShow.addAll(list)
        // The whole list is redrawn because the old and new contents are not compared.
        reportShareAccessAdapter.notifyDataSetChanged()
    }

    override fun setLoading(loading: Boolean) {
        // ProgressDeterminate is created on first use and then kept in the base fragment's field
        // for later calls.
        if (progressDeterminate == null)
            progressDeterminate = ProgressDeterminate()

        // Pull-to-refresh is disabled while loading and its own spinner is always cleared, so only
        // the progress bar shows progress.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isEnabled = !loading
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = false

        progressDeterminate?.startOrUpdate(
            loading, requireView()
                .findViewById(R.id.progressBar)
        )
    }

    override fun showList(show: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rvAccessedList)!!.visibility =
            if (show) View.VISIBLE
            else View.GONE
    }

    override fun showFab(show: Boolean) {
        requireView().findViewById<FloatingActionButton>(R.id.fabAddAccess)!!.visibility =
            if (show) View.VISIBLE
            else View.GONE
    }

    override fun hidePlaceholder() {
        this.hidePlaceholder(requireView().findViewById(R.id.placeholderContainer))
    }

    /**
     * All three placeholder states share placeholderContainer, and each retries through the
     * presenter's refresh.
     */
    override fun showNoConnection() {
        this.showNoConnectionInformation(requireView().findViewById(R.id.placeholderContainer),
            View.OnClickListener {
                reportShareAccessPresenter.refresh()
            })
    }

    override fun showNoData() {
        this.showNoDataInformation(requireView().findViewById(R.id.placeholderContainer),
            View.OnClickListener {
                reportShareAccessPresenter.refresh()
            })
    }

    override fun showOldServerError() {
        this.show404ErrorInformation(requireView().findViewById(R.id.placeholderContainer),
            View.OnClickListener {
                reportShareAccessPresenter.refresh()
            })
    }

    override fun openAddAccessPage() {
        val args = Bundle()
        // The host activity must implement FragmentNavigator or the cast throws; tablets open the
        // page in the center area, phones fullscreen.
        args.putBoolean("ADD_TO_STACK", true)
        (activity as FragmentNavigator).addFragment(
            ReportShareAddAccessFragment::class.java,
            args,
            if (isTablet()) FragmentType.CENTER
            else FragmentType.FULLSCREEN
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            // repid is saved so onViewStateRestored can read it back after the fragment is
            // recreated.
            putString(REPID_KEY, repid)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            // A saved null keeps the current repid; this runs after onCreate, so the presenter
            // keeps the value it was built with.
            repid = savedInstanceState.getString(REPID_KEY) ?: repid
        }
        super.onViewStateRestored(savedInstanceState)
    }


    companion object {
        /**
         * The same key is used for the fragment arguments and for the saved-state bundle.
         */
        const val REPID_KEY = "REPID_KEY"
    }

}
