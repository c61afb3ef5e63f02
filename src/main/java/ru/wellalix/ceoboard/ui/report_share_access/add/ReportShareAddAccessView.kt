/*
 * Contract the presenter drives: the fragment implements it to fill the contact list, toggle list
 * or placeholder visibility, open search and close.
 */
package ru.wellalix.ceoboard.ui.report_share_access.add

import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface ReportShareAddAccessView : BasePresenter.BaseView {

    fun setList(list: List<ContactSearchResult>)

    fun close()

    fun openSearch()

    fun showList(show: Boolean)

    fun showEmptyPlaceholder(show: Boolean)

}
