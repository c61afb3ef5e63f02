/*
 * Declares what a navigation host offers fragments: opening fragments by class with an argument
 * Bundle and a FragmentType, closing or hiding containers by id, and setting host chrome such as
 * progress bar, toolbar scroll flags, title and shadow.
 */
package ru.wellalix.ceoboard.ui.abstracts.navigation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public interface FragmentNavigator {

    void replaceFragment(Class cls, Bundle bundle, FragmentType fragmentType);

    void addFragment(Class cls, Bundle bundle, FragmentType fragmentType);

    void showFragment(FragmentType fragmentType);

    void onResumeInFragment(Fragment fragment);

    void closeSectionFragment(int containerId);

    void removeFragmentFromContainerAndHideContainer(int containerId, Class<? extends BaseFragment> cls);

    void removeFragmentFromContainerAndHideIt(int containerId);

    void setVisibilityOfProgressBar(boolean visible);

    void setScrollFlagOfCollapsingToolbar(int flagOfScrolling);

    void openDefaultFragment();

    void setTitleOnActivity(String title);

    /**
     * The result is one of the RouterStacks.NavIconType values CROSS, ARROW, BURGER or NULL.
     */
    RouterStacks.NavIconType getIconType(Class needFragment, int size);

    void openDialogFragment(DialogFragment dialogFragment);

    void setVisibilityOfShadow(boolean visibility);
}
