/*
 * Contract the presenter uses to render list contents, loading, the button, the empty, offline and
 * 404 placeholders, and to open the add-access page.
 */
package ru.wellalix.ceoboard.ui.report_share_access

import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface ReportShareAccessView : BasePresenter.BaseView {
    fun setList(list: List<ContactSearchResult>)
    fun showList(show: Boolean)
    fun setLoading(loading: Boolean)
    fun showFab(show: Boolean)
    fun hidePlaceholder()
    fun showNoData()
    fun showNoConnection()
    fun showOldServerError()
    fun openAddAccessPage()
}
