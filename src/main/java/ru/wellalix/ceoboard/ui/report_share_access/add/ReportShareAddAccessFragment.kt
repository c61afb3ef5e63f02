/*
 * Shows the contacts queued to get access to a report share, and lets the user remove entries,
 * open contact search and confirm the additions. The fragment is a passive view: taps on the phone
 * toolbar menu or on the tablet icons go to the presenter. The presenter pushes the list and the
 * list-or-placeholder visibility back through ReportShareAddAccessView. The presenter is created
 * once in onCreate, attached at the end of onViewCreated and detached in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.report_share_access.add

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessAdapter
import ru.wellalix.ceoboard.ui.searchcontacts.SearchContactsFragment

class ReportShareAddAccessFragment : BaseFragment(), ReportShareAddAccessView {

    /**
     * Backing list for the adapter built in onViewCreated; setList refills it in place rather than
     * reassigning the field, then notifies that adapter.
     */
    private val listToShow: MutableList<ContactSearchResult> = mutableListOf()
    /**
     * Created in onCreate, so the same presenter outlives view recreation; only its view reference
     * is swapped by setView.
     */
    private lateinit var reportShareAddAccessPresenter: ReportShareAddAccessPresenter
    private lateinit var reportShareAccessAdapter: ReportShareAccessAdapter
    private var tvTitle: TextView? = null
    /**
     * Assigned only in the phone branch, so on tablets it stays null and every toolbar?.… call
     * below is skipped.
     */
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportShareAddAccessPresenter =
            ReportShareAddAccessPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing null as root ignores container, so layout params declared on the XML root are
        // not applied.
        return View.inflate(context, R.layout.fragment_report_share_add_access, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tablets use standalone close, search and accept icons; phones use a toolbar whose menu
        // is inflated further down.
        if (isTablet()) {
            tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
            view.findViewById<View>(R.id.ivClose)!!.setOnClickListener {
                activity?.onBackPressed()
            }
            view.findViewById<View>(R.id.ivSearch)!!.setOnClickListener {
                reportShareAddAccessPresenter.searchClicked()
            }
            view.findViewById<View>(R.id.ivAccept)!!.setOnClickListener {
                reportShareAddAccessPresenter.acceptClicked()
            }
        } else {
            tvTitle = view.findViewById<View>(R.id.titleToolBar) as TextView
            toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        }
        // Must be initialized before setView below, because the presenter's subscriptions call
        // setList, which touches this lateinit field.
        reportShareAccessAdapter = ReportShareAccessAdapter(listToShow, object : ReportShareAccessAdapter.OnDeleteOwnerListener {
            override fun onDelete(position: Int) {
                // The position indexes listToShow, which is the adapter's own list.
                listToShow.getOrNull(position)?.let { reportShareAddAccessPresenter.delete(it) }
            }
        })

        toolbar?.run {
            // Inflated here, so enableAcceptIcon can only find action_accept on phones after this
            // line has run.
            inflateMenu(R.menu.menu_people_select)
            setOnMenuItemClickListener { onOptionsItemSelected(it) }
        }
        requireView().findViewById<RecyclerView>(R.id.rvAccessedList)!!.run {
            layoutManager = LinearLayoutManager(view.context)
            adapter = reportShareAccessAdapter
        }

        // Attaching starts the presenter's subscriptions, so it comes last, once the adapter,
        // toolbar and list are ready.
        reportShareAddAccessPresenter.setView(this)
        setupSearchInFragment()
    }




    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> reportShareAddAccessPresenter.searchClicked()
            R.id.action_accept ->
                reportShareAddAccessPresenter.acceptClicked()
        }
        // The result of super is returned even for handled items, not true.
        return super.onOptionsItemSelected(item)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching clears both presenter subscriptions, so no emission reaches this fragment's
        // destroyed view.
        reportShareAddAccessPresenter.setView(null)
    }

    override fun close() {
        activity?.onBackPressed()
    }

    override fun setList(list: List<ContactSearchResult>) {
        listToShow.clear()
        listToShow.addAll(list)
        reportShareAccessAdapter.notifyDataSetChanged()
    }

    override fun openSearch() {
        // These flags are read by SearchContactsFragment; the cast below throws if activity is
        // null or does not implement FragmentNavigator.
        val bundle = Bundle()
        bundle.putBoolean("ADD_TO_STACK", true)
        bundle.putBoolean("OPEN_FRAGMENT_WITH_ANIMATION_KEY", false)
        bundle.putBoolean("only_people_and_groups_key", true)
        bundle.putBoolean("return_selected_item_key",true)
        (activity as FragmentNavigator).replaceFragment(
            SearchContactsFragment::class.java,
            bundle,
            FragmentType.LIST
        )
    }

    override fun showList(show: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rvAccessedList)!!.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyPlaceholder(show: Boolean) {
        requireView().findViewById<View>(R.id.placeholderContainer)!!.visibility = if (show) View.VISIBLE else View.GONE
        // An empty list turns accepting off and a visible list turns it on, so confirming is only
        // offered when there are contacts.
        enableAcceptIcon(!show)
    }

    /**
     * On tablets only the icon's alpha changes, to 0.5, and its click listener stays set; on
     * phones the menu item is disabled and its icon alpha is set to 130 of 255.
     */
    fun enableAcceptIcon(enable:Boolean){
        if(isTablet()){
            view?.findViewById<View>(R.id.ivAccept)?.alpha = if (enable) 1f else 0.5f
        }else{
            val acceptItem = toolbar?.menu?.findItem(R.id.action_accept)
            acceptItem?.isEnabled = enable
            acceptItem?.icon?.alpha = if (enable) 255 else 130
        }
    }


    override fun onResume() {
        super.onResume()
        // Set on every resume rather than once in onViewCreated.
        tvTitle?.setText(R.string.report_share_add_access_title)
    }
}
