/*
 * Shows the tariff-plan screen: a RecyclerView of plan cards filled by TariffPlanAdapter, plus an
 * error panel with a retry button. The fragment is the TariffPlanView for a TariffPlanPresenter it
 * creates in onViewCreated, and it passes each card state, plan list and error flag on to the
 * adapter or to view visibility. A tap on a plan goes from the adapter listener to the presenter,
 * which calls purchase back to start a subscription flow. The presenter is attached once the views
 * exist and detached in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.tariff_plan

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.android.billingclient.api.BillingClient.SkuType

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.SkuDetailToShow
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment
import ru.wellalix.ceoboard.ui.billing.BillingManagerProvider

class TariffPlanFragment : BaseFragment(), TariffPlanView {

    /**
     * Built with the fragment, but it only reads tariffPlanPresenter when a plan is tapped, and by
     * then onViewCreated has set it.
     */
    private val onSkuSelectListener = object : TariffPlanAdapter.OnSkuSelectListener {
        override fun onSkuSelected(skuId: String) {
            tariffPlanPresenter.skuDetailSelected(skuId)
        }
    }
    private lateinit var tariffPlanPresenter: TariffPlanPresenter
    private lateinit var tariffPlanAdapter: TariffPlanAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(context, R.layout.fragment_tariff_plan, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter has to exist before setView below, because attaching starts subscriptions
        // whose results call into tariffPlanAdapter.
        tariffPlanAdapter = TariffPlanAdapter(onSkuSelectListener)
        requireView().findViewById<RecyclerView>(R.id.rvTariffList)!!.layoutManager =
            LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.rvTariffList)!!.adapter = tariffPlanAdapter

        tariffPlanPresenter = TariffPlanPresenter()
        tariffPlanPresenter.setView(this)

        requireView().findViewById<Button>(R.id.retryConnect)!!.setOnClickListener { tariffPlanPresenter.retry() }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            activity?.title = getString(R.string.drawer_tariff_plan)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching makes the presenter clear its subscriptions, so late results no longer reach
        // views that are gone.
        tariffPlanPresenter.setView(null)
    }

    override fun showCardGold(period: String, expireDate: String) {
        tariffPlanAdapter.showCardGold(period, expireDate)
    }

    override fun showCardBase(period: String, expireDate: String) {
        tariffPlanAdapter.showCardBase(period, expireDate)
    }

    override fun showCardPromo(expireDate: String) {
        tariffPlanAdapter.showCardPromo(expireDate)
    }

    override fun showCardTrial() {
        tariffPlanAdapter.showCardTrial()
    }

    override fun showCardTrialExpired() {
        tariffPlanAdapter.showCardTrialExpired()
    }

    override fun setTrialDaysRemaining(trialDays: Int) {
        tariffPlanAdapter.setTrialDaysRemaining(trialDays)
    }

    /**
     * The whole base list is replaced and the full adapter is redrawn, not single items.
     */
    override fun showTariffPlansBase(skuDetailsToShow: List<SkuDetailToShow>) {
        tariffPlanAdapter.tariffPlansBase = skuDetailsToShow
        tariffPlanAdapter.notifyDataSetChanged()
    }

    override fun showTariffPlanGold(skuDetailToShow: SkuDetailToShow) {
        tariffPlanAdapter.tariffPlanGold = skuDetailToShow
        tariffPlanAdapter.notifyDataSetChanged()
    }

    override fun hideTariffPlans() {
        tariffPlanAdapter.hideTariffPlans()
    }


    /**
     * The !! throws if the fragment is not attached to an activity at the time of the call.
     */
    override fun getBillingContext(): Context = activity!!

    /**
     * The host activity must implement BillingManagerProvider, or the cast throws
     * ClassCastException.
     */
    override fun purchase(skuId: String) {
        (activity as BillingManagerProvider).billingManager
            .initiatePurchaseFlow(skuId, SkuType.SUBS)
    }

    /**
     * The list and the error container are set to opposite states: true shows only the error
     * panel, false shows only the list.
     */
    override fun showError(show: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rvTariffList)!!.visibility =
            if (show) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.errorContainer)!!.visibility =
            if (show) View.VISIBLE else View.GONE
    }
}
