/*
 * Adapter for a tariff screen that lists, in order, a status card, an optional legend line, one
 * card holding every base plan, one card for the gold plan, and a closing tariff legend. The
 * showCard* methods choose the status card and whether a legend follows it, then redraw
 * everything. The bound views read period, expireDate and daysRemaining from the adapter at bind
 * time. Assigning tariffPlansBase or tariffPlanGold does not notify the view on its own, so the
 * rows only change on the next notify call, such as a showCard* call or hideTariffPlans. Tapping a
 * plan row reports its skuId to onSkuSelectListener.
 */
package ru.wellalix.ceoboard.ui.tariff_plan

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.SkuDetailToShow

class TariffPlanAdapter(var onSkuSelectListener: OnSkuSelectListener) : RecyclerView.Adapter<TariffPlanAdapter.CardViewHolder>() {
    /**
     * Holds one of CARD_BASE to CARD_TRIAL_EXPIRED and is used both as the view type of position 0
     * and to pick the legend text; before any showCard* call it is 0, which matches no constant
     * and falls to the else branch of onCreateViewHolder.
     */
    private var cardType = 0
    private var daysRemaining = 0
    /**
     * Starts true, so position 1 is a legend row until a showCard* call says otherwise.
     */
    private var cardHasLegend = true
    private var expireDate = ""
    private var period = ""
    /**
     * Shown together in a single row; the number of plans does not change the item count.
     */
    var tariffPlansBase: List<SkuDetailToShow> = ArrayList()
    var tariffPlanGold: SkuDetailToShow? = null

    fun showCardBase(period: String, expireDate: String) {
        this.period = period
        this.expireDate = expireDate
        showCard(CARD_BASE, true)
    }

    /**
     * The gold card has no legend row, so the base plan card moves up to position 1.
     */
    fun showCardGold(period: String, expireDate: String) {
        this.period = period
        this.expireDate = expireDate
        showCard(CARD_GOLD, false)
    }

    /**
     * Only the expiry date is replaced; period keeps whatever an earlier base or gold call stored.
     */
    fun showCardPromo(expireDate: String) {
        this.expireDate = expireDate
        showCard(CARD_PROMO, true)
    }

    fun showCardTrial() {
        showCard(CARD_TRIAL, true)
    }

    fun showCardTrialExpired() {
        showCard(CARD_TRIAL_EXPIRED, false)
    }

    /**
     * A full refresh is needed because the type and legend flag change the view types at every
     * position and can change the item count.
     */
    private fun showCard(type: Int, hasLegend: Boolean) {
        cardType = type
        cardHasLegend = hasLegend
        notifyDataSetChanged()
    }

    /**
     * The count is always stored, but row 0 is rebound only while the trial card is shown;
     * otherwise the value is used at the next bind of a trial card.
     */
    fun setTrialDaysRemaining(days: Int) {
        daysRemaining = days
        if (cardType == CARD_TRIAL) {
            notifyItemChanged(0)
        }
    }

    /**
     * Clearing both fields also drops the closing tariff legend, leaving only the status card and,
     * if enabled, its legend.
     */
    fun hideTariffPlans() {
        tariffPlansBase = ArrayList()
        tariffPlanGold = null
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        when (holder) {
            is TariffCardViewHolder -> {
                holder.tvDescription.text = holder.itemView.context.getString(R.string.tariff_plan_period, period)
                holder.tvExpireDate.text = expireDate
            }
            is PromoCardViewHolder -> {
                holder.tvExpireDate.text = expireDate
            }
            is TrialCardViewHolder -> {
                holder.daysRemaining.text = holder.itemView.context.getString(R.string.tariff_card_trial_description, daysRemaining)
            }
            is LegendViewHolder -> {
                // CARD_GOLD and CARD_TRIAL_EXPIRED are shown without a legend row, so they have no
                // branch here.
                when (cardType) {
                    CARD_BASE -> holder.legend.text = holder.itemView.context.getString(R.string.tariff_plan_current_legend)
                    CARD_PROMO ->
                        holder.legend.text = holder.itemView.context.getString(R.string.tariff_card_active_promo_legend)
                    CARD_TRIAL ->
                        holder.legend.text = holder.itemView.context.getString(R.string.tariff_card_trial_legend)
                }
            }
            is TariffLegendViewHolder -> {
                holder.legend.text = holder.itemView.context.getString(R.string.tariff_plan_legend)
            }
            is TariffPlanBaseViewHolder -> {
                // A recycled holder still contains rows added by its previous bind, so the list is
                // emptied before it is refilled.
                holder.itemView.findViewById<LinearLayout>(R.id.tariff_plan_list)!!.removeAllViews()
                tariffPlansBase.forEach {
                    val itemView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.tariff_plan_item,
                            holder.itemView.findViewById(R.id.tariff_plan_list),
                            false)
                    itemView.setBackgroundResource(R.drawable.blue_border)
                    // Keeps the first character and lowercases the rest, for example "MONTHLY"
                    // becomes "Monthly"; a title must be non-empty, because first() throws on an
                    // empty string.
                    itemView.findViewById<TextView>(R.id.tvPeriod)!!.text = "${it.title.first()}${it.title.lowercase() .substring(1)}"
                    itemView.findViewById<TextView>(R.id.tvPrice)!!.text = it.price
                    // The discount text is shown only inside this branch, so a plan without a
                    // monthly price never shows its description.
                    if (!it.monthlyPrice.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvPricePerMonth)!!.text = it.monthlyPrice?.lowercase()
                        itemView.findViewById<TextView>(R.id.tvPricePerMonth)!!.visibility = View.VISIBLE
                        if (!it.description.isNullOrEmpty()) {
                            itemView.findViewById<TextView>(R.id.tvDiscountPercent)!!.text = it.description.lowercase()
                            itemView.findViewById<TextView>(R.id.tvDiscountPercent)!!.visibility = View.VISIBLE
                        }
                    }
                    // The lambda ignores the clicked view and uses the SkuDetailToShow captured
                    // from forEach, so each row reports its own skuId.
                    itemView.setOnClickListener { _ ->
                        onSkuSelectListener.onSkuSelected(it.skuId)
                    }
                    holder.itemView.findViewById<LinearLayout>(R.id.tariff_plan_list)!!.addView(itemView)
                }
            }
            is TariffPlanGoldViewHolder -> {
                holder.itemView.findViewById<LinearLayout>(R.id.tariff_plan_list)!!.removeAllViews()
                val itemView = LayoutInflater.from(holder.itemView.context).inflate(R.layout.tariff_plan_item,
                        holder.itemView.findViewById(R.id.tariff_plan_list),
                        false)
                itemView.setBackgroundResource(R.drawable.gold_border)
                // Unlike the base rows, the gold title is shown without changing its case.
                itemView.findViewById<TextView>(R.id.tvPeriod)!!.text = tariffPlanGold?.title
                itemView.findViewById<TextView>(R.id.tvPrice)!!.text = tariffPlanGold?.price
                if (!tariffPlanGold?.monthlyPrice.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvPricePerMonth)!!.text = tariffPlanGold?.monthlyPrice?.lowercase()
                    itemView.findViewById<TextView>(R.id.tvPricePerMonth)!!.visibility = View.VISIBLE
                }
                // Reads tariffPlanGold when the tap happens rather than at bind time, so it fails
                // if the field has been cleared in the meantime.
                itemView.setOnClickListener {
                    onSkuSelectListener.onSkuSelected(tariffPlanGold!!.skuId)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.tariff_plan_list)!!.addView(itemView)
            }
        }
    }

    /**
     * The positions follow the same order that getItemCount adds up. For example, with no legend,
     * base plans and a gold plan the count is 4: 0 is the status card, 1 is the base card, 2 is
     * not the last position, so it is gold, and 3 is the tariff legend. With a legend and only
     * gold: 0 is the card, 1 is the legend, 2 is gold and 3 is the tariff legend.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> cardType
            position == 1 && cardHasLegend -> TEXT_LEGEND
            (position == 1 && !cardHasLegend || position == 2 && cardHasLegend) && tariffPlansBase.isNotEmpty() -> CARD_TARIFF_BASE
            // Any position that no earlier case matched is the gold card.
            position == itemCount - 1 && (tariffPlansBase.isNotEmpty() || tariffPlanGold != null) -> TEXT_TARIFF_LEGEND
            else -> CARD_TARIFF_GOLD
        }
    }

    /**
     * TEXT_LEGEND and TEXT_TARIFF_LEGEND inflate the same layout but get different holder classes,
     * so onBindViewHolder can set different texts; the expired trial card uses the plain holder
     * because nothing in it is bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return when (viewType) {
            CARD_BASE -> {
                return TariffCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_card_base, parent, false))
            }
            CARD_GOLD -> {
                return TariffCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_card_gold, parent, false))
            }
            CARD_PROMO -> {
                return PromoCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_card_promo, parent, false))
            }
            CARD_TRIAL -> {
                return TrialCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_card_trial, parent, false))
            }
            CARD_TRIAL_EXPIRED -> {
                return CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_card_trial_expired, parent, false))
            }
            CARD_TARIFF_BASE -> {
                return TariffPlanBaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_base, parent, false))
            }
            CARD_TARIFF_GOLD -> {
                return TariffPlanGoldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_gold, parent, false))
            }
            TEXT_LEGEND -> {
                return LegendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_legend_item, parent, false))
            }
            TEXT_TARIFF_LEGEND -> {
                return TariffLegendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_legend_item, parent, false))
            }
            else -> CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tariff_plan_base, parent, false))
        }
    }

    // Status card, optional legend, base plans, gold plan and the closing tariff legend
    override fun getItemCount(): Int {
        // For example, a base card with a legend, any number of base plans and a gold plan gives 1
        // + 1 + 1 + 1 + 1 = 5.
        return 1 + (if (cardHasLegend) 1 else 0) + (if (tariffPlansBase.isNotEmpty()) 1 else 0) + (if (tariffPlanGold != null) 1 else 0) + (if (tariffPlansBase.isNotEmpty() || tariffPlanGold != null) 1 else 0)
    }

    private inner class TariffCardViewHolder(itemView: View) : CardViewHolder(itemView) {
        /**
         * These views are looked up once per holder so that each bind only sets text.
         */
        internal var tvDescription: TextView = itemView.findViewById<View>(R.id.tvDescription) as TextView
        internal var tvExpireDate: TextView = itemView.findViewById<View>(R.id.tvExpireDate) as TextView
    }

    private inner class PromoCardViewHolder(itemView: View) : CardViewHolder(itemView) {
        internal var tvExpireDate: TextView = itemView.findViewById<View>(R.id.tvExpireDate) as TextView
    }

    private inner class TrialCardViewHolder(itemView: View) : CardViewHolder(itemView) {
        internal var daysRemaining: TextView = itemView.findViewById<View>(R.id.tvDaysRemaining) as TextView
    }

    private inner class LegendViewHolder(itemView: View) : CardViewHolder(itemView) {
        internal var legend: TextView = itemView.findViewById<View>(R.id.legendText) as TextView
    }

    private inner class TariffLegendViewHolder(itemView: View) : CardViewHolder(itemView) {
        internal var legend: TextView = itemView.findViewById<View>(R.id.legendText) as TextView
    }

    private inner class TariffPlanBaseViewHolder(itemView: View) : CardViewHolder(itemView)

    private inner class TariffPlanGoldViewHolder(itemView: View) : CardViewHolder(itemView)

    /**
     * Receives the skuId of the plan row the user tapped.
     */
    interface OnSkuSelectListener {
        fun onSkuSelected(skuId: String)
    }

    open class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * The status card values 1 to 5 double as view types, so they must stay distinct from the row
     * types 6 to 9.
     */
    companion object {
        const val CARD_BASE = 1
        const val CARD_GOLD = 2
        const val CARD_PROMO = 3
        const val CARD_TRIAL = 4
        const val CARD_TRIAL_EXPIRED = 5
        const val CARD_TARIFF_BASE = 6
        const val CARD_TARIFF_GOLD = 7
        const val TEXT_LEGEND = 8
        const val TEXT_TARIFF_LEGEND = 9
    }
}
