/*
 * Base for fragments shown as titled pages, each supplying its page title.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages;

import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public abstract class PageFragment extends BaseFragment {
    public abstract String getPageTitle();
}
