/*
 * Shows one person's profile screen: name, position, a square photo, a list of contacts, action
 * rows and a favorite button, inside a collapsing app bar. onCreate makes the presenter and
 * contacts adapter once, and the fragment is retained. onCreateView wires every view, attaches
 * itself to the presenter and asks it for data by the person id from the arguments. The
 * PeopleInfoView methods then fill the screen and set the button state. Row clicks either go to
 * the presenter or swap in another fragment through the host activity, passing along the base
 * document keys from the arguments. onDestroyView frees the presenter's resources and detaches the
 * view.
 */
package ru.wellalix.ceoboard.ui.peopleInfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.cylebex.droidicon.IconicFontDrawable;

import java.util.Date;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.notifications.create.NotificationCreateFragment;
import ru.wellalix.ceoboard.ui.orders.creation.OrderCreateFragment;
import ru.wellalix.ceoboard.ui.tasks.create.processes.BusinessProcessesListFragment;

import timber.log.Timber;

/**
 * One object serves several roles. It is the presenter's view, the click listener for the action
 * rows, the toolbar menu listener, and the contact callback target for the adapter rows.
 */
public class PeopleInfoFragment extends BaseFragment implements PeopleInfoView, View.OnClickListener, Toolbar.OnMenuItemClickListener, BaseAdapter.OnItemClickListener<Contacts>, OnClickContacts {
    public static final String TAG = "PeopleInfoFragment";
    /**
     * Created only in onCreate and kept across configuration changes by setRetainInstance, so
     * onCreateView must re-attach the view with setView on each new view hierarchy.
     */
    private PeopleInfoPresenter presenter;
    public static final int PICK_NEW_CONTACT = 1;
    public static final int PICK_ADD_CONTACT = 2;
    public static final String ARG_FOR_REPORT_INFO = "ARG_FOR_REPORT_INFO";
    private ContactsAdapter mAdapter;
    private View rootView;
    private CollapsingToolbarLayout toolbarLayout;
    private Toolbar mToolbar;
    private ImageView mainLogo, icNewContact, icAddContact,icCreateTask,icCreateNotification,icGiveInstruction;
    private TextView fioPhone, textPost;
    private LinearLayout contactCreateLayout, addContactLayout, taskCreateLayout,notificationCreateLayout,orderCreateLayout;
    private View topGradient, gradient, sectionLineContact, mActions, lineForLand;
    private RecyclerView contactsList;
    private String reportAsBaseDocumentId;
    private FloatingActionButton fab;
    private ActionMenuItemView icShare;
    private AppBarLayout appBar;
    private boolean collaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // The null checks keep the retained presenter and adapter, with their loaded data, from
        // being replaced if onCreate runs again.
        if (presenter == null) {
            presenter = new PeopleInfoPresenter(getActivity());
        }
        if (mAdapter == null) {
            mAdapter = new ContactsAdapter(getActivity(), this, this);

        }
        // Only non-tablet layouts ask the base fragment for fullscreen mode.
        if (!isTablet()) {
            setNeedFullscreen(true);
        }
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_emp_info, container, false);
        collaps = false;
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        fioPhone = (TextView) rootView.findViewById(R.id.fio_phone);
        // The app bar consumes all touches so it can't be dragged by hand
        appBar.setOnTouchListener((v, event) -> {
            return true;
        });
        mActions = rootView.findViewById(R.id.actions_layout);
        // On phones the name is shown in fioPhone while expanded, and the collapsing title is
        // turned on only once the bar is fully collapsed.
        if (!isTablet()) {
            fioPhone.setVisibility(View.VISIBLE);
            toolbarLayout.setTitleEnabled(false);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Offsets run from 0 down to minus the scroll range. With a range of 300, an
                    // offset of -300 sums to 0 and means fully collapsed, which shows the title
                    // with the dark status bar. isShow makes the reverse switch run only once on
                    // the first offset after that, not on every scroll step.
                    if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                        toolbarLayout.setTitleEnabled(true);
                        isShow = true;
                        setColorStatusBar(getResources().getColor(R.color.primary_dark));

                    } else if (isShow) {
                        toolbarLayout.setTitleEnabled(false);
                        isShow = false;
                        setColorStatusBar(getResources().getColor(R.color.status_bar_transparent));
                    }
                }
            });
        }
        textPost = (TextView) rootView.findViewById(R.id.fragment_people_info_post);
        ViewTreeObserver observer = textPost.getViewTreeObserver();
        // Keeps the expanded title above the post text; the listener removes itself after a second
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Set when the listener is created. Every layout pass within the first second
                    // updates the margin. The first pass at or after 1000 ms updates it once more
                    // and then removes the listener. For example, passes at 0 ms and 400 ms both
                    // resize, and a pass at 1200 ms resizes and unregisters.
                    long startDate = new Date().getTime();

                    @Override
                    public void onGlobalLayout() {
                        toolbarLayout.setExpandedTitleMarginBottom(textPost.getHeight());

                        ViewTreeObserver obs = textPost.getViewTreeObserver();
                        long endDate = new Date().getTime();
                        if (endDate - startDate >= 1000) {
                            // removeOnGlobalLayoutListener exists from API 16. Older devices need
                            // the earlier, differently spelled method.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }

                    }
                });

        mainLogo = (ImageView) rootView.findViewById(R.id.fragment_people_info_main_logo);


        // Any toolbar menu item tap ends in onMenuItemClick, which sends the contacts regardless
        // of which item was chosen.
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.inflateMenu(R.menu.menu_people_info);
        toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));


        // When shown in the info pane in landscape, the bar switches to a light scheme: white
        // background and scrim, grey text, a grey close icon and a blue placeholder. Long press on
        // the share item is also disabled.
        if (container.getId() == R.id.fragmentContainerInfo && isLandscape()) {
            toolbarLayout.setContentScrimColor(getResources().getColor(R.color.white));
            toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.md_grey_600));
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.white));
            toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.md_grey_800));
            ImageView no_photo = (ImageView) rootView.findViewById(R.id.people_info_no_photo);
            no_photo.setImageDrawable(getResources().getDrawable(R.drawable.contact_blue));
            icShare = (ActionMenuItemView) rootView.findViewById(R.id.action_share);
            icShare.cancelLongPress();
            icShare.setLongClickable(false);
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_svg_grey));
            textPost.setTextColor(getResources().getColor(R.color.md_grey_600));
            fioPhone.setTextColor(getResources().getColor(R.color.md_grey_800));
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Fully collapsed, the grey share and close icons suit the white scrim. Any
                    // offset after that restores the white icons for the expanded photo header.
                    if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                        icShare.setIcon(getResources().getDrawable(R.drawable.share_svg_grey));
                        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_svg_grey));
                        isShow = true;
                    } else if (isShow) {
                        icShare.setIcon(getResources().getDrawable(R.drawable.share_svg));
                        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_svg));
                        isShow = false;
                    }
                }
            });
        }
        gradient = rootView.findViewById(R.id.fragment_people_info_main_logo_gradient);
        topGradient = rootView.findViewById(R.id.fragment_people_info_main_logo_gradient_top);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // A 64 by 64 white star is the first fab icon; displayFab replaces it once the favorite
        // state is known.
        IconicFontDrawable icon = new IconicFontDrawable(getContext());
        icon.setIcon("gmd-star");
        icon.setIntrinsicHeight(64);
        icon.setIntrinsicWidth(64);
        icon.setIconColor(getResources().getColor(R.color.white));
        fab.setImageDrawable(icon);
        // The fab only asks the presenter to toggle favorite. Its look changes through displayFab.
        fab.setOnClickListener(v -> {
            presenter.exchangeFavorite();
        });

        orderCreateLayout = (LinearLayout) rootView.findViewById(R.id.people_info_click_give_instruction);
        // The person id stored under People.ID_PEOPLE is passed to the order screen as
        // PEOPLE_ID_KEY. Both base document values are copied from the arguments as they are, so
        // they stay null if the caller did not set them.
        orderCreateLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("PEOPLE_ID_KEY", getArguments().getString(People.ID_PEOPLE));
            bundle.putString("BASE_DOCUMENT_ID_KEY", getArguments().getString("BASE_DOCUMENT_ID_KEY"));
            bundle.putString("BASE_DOCUMENT_TYPE_KEY", getArguments().getString("BASE_DOCUMENT_TYPE_KEY"));
            ((FragmentNavigator) getActivity()).replaceFragment(OrderCreateFragment.class, bundle, FragmentType.CENTER);
        });
        icGiveInstruction = (ImageView) rootView.findViewById(R.id.people_info_ic_give_instruction);
        icGiveInstruction.setImageDrawable(Utils.getIcon(getActivity(),R.drawable.ic_book, R.color.md_grey_600));
        taskCreateLayout = (LinearLayout) rootView.findViewById(R.id.people_info_click_create_task);
        // The cast selects this class's View.OnClickListener role. onClick then tells the rows
        // apart by comparing the clicked view with each stored layout field.
        taskCreateLayout.setOnClickListener((View.OnClickListener) this);
        icCreateTask = (ImageView) rootView.findViewById(R.id.people_info_ic_create_task);
        notificationCreateLayout = (LinearLayout) rootView.findViewById(R.id.people_info_click_create_notification);
        notificationCreateLayout.setOnClickListener((View.OnClickListener) this);
        icCreateNotification = (ImageView) rootView.findViewById(R.id.people_info_ic_create_notification);
        icCreateNotification.setImageDrawable(Utils.getIcon(getActivity(),R.drawable.ic_notifications, R.color.md_grey_600));
        contactCreateLayout = (LinearLayout) rootView.findViewById(R.id.people_info_click_new_contact);
        contactCreateLayout.setOnClickListener((View.OnClickListener) this);
        icNewContact = (ImageView) rootView.findViewById(R.id.people_info_ic_new_contact);
        icNewContact.setImageDrawable(Utils.getIcon(getActivity(), R.drawable.ic_person, R.color.md_grey_600));
        addContactLayout = (LinearLayout) rootView.findViewById(R.id.people_info_add_contact);
        addContactLayout.setOnClickListener(this);
        icAddContact = (ImageView) rootView.findViewById(R.id.people_info_ic_add_contact);
        icAddContact.setImageDrawable(Utils.getIcon(getActivity(), R.drawable.ic_person_add, R.color.md_grey_600));
        sectionLineContact = rootView.findViewById(R.id.section_line_contect);
        contactsList = (RecyclerView) rootView.findViewById(R.id.list_contact);
        // A grid with a single span lays out as a plain vertical list.
        contactsList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

        if (mAdapter != null) {
            contactsList.setAdapter(mAdapter);
        }
        lineForLand = rootView.findViewById(R.id.line_for_land);
        if (isLandscape()) {
            lineForLand.setVisibility(View.VISIBLE);
        } else {
            lineForLand.setVisibility(View.GONE);
        }
        // The view must be attached before getData so the results have somewhere to go. Without a
        // person id no request is made and the screen keeps its empty layout.
        presenter.setView(this);
        String idPeople = getArguments().getString(People.ID_PEOPLE);
        if (idPeople != null) {
            presenter.getData(idPeople);
        }

        ViewTreeObserver vto = mainLogo.getViewTreeObserver();

        // Makes the photo square: height follows the measured width
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Timber.d("preDraw");
                // Removed before resizing so the layout pass started by setLayoutParams does not
                // run this listener again. Returning true lets the current draw continue.
                mainLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalWidth = mainLogo.getMeasuredWidth();
                ViewGroup.LayoutParams params = mainLogo.getLayoutParams();
                params.height = finalWidth;
                mainLogo.setLayoutParams(params);
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        Timber.d("onResume");
        // Visibility is set again on each resume, since the orientation may have changed while the
        // retained fragment kept its fields.
        if (isLandscape()) {
            lineForLand.setVisibility(View.VISIBLE);
        } else {
            lineForLand.setVisibility(View.GONE);
        }

        if (!isTablet()) {
            fioPhone.setVisibility(View.VISIBLE);
        } else {
            fioPhone.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        // The presenter outlives the views of a retained fragment. Clearing its view keeps it from
        // touching destroyed widgets, and it gets a new view in the next onCreateView.
        if (presenter != null) {
            presenter.freeResources();
            presenter.setView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items already added to the menu from being duplicated when the
        // people info menu is inflated again.
        menu.clear();
        inflater.inflate(R.menu.menu_people_info, menu);
    }

    @Override
    public void displayInfo(People info) {
        Timber.d("displayInfo");
        // The name goes to both the collapsing title and fioPhone, because phones show one or the
        // other depending on collapse state.
        toolbarLayout.setTitle(info.getName());
        fioPhone.setText(info.getName());
        textPost.setText(info.getPosition());
        Utils.loadImageWithCaching(info.getPhoto_500(), mainLogo, null, null, new Callback() {
            @Override
            public void onSuccess() {
                // The photo loaded, so text turns white over it, the share icon turns white if it
                // exists, and the gradient is shown. RuntimeException is caught so a failure such
                // as getResources on a fragment already detached when the callback fires does not
                // crash the app.
                try {
                    toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));
                    textPost.setTextColor(getResources().getColor(R.color.white));
                    fioPhone.setTextColor(getResources().getColor(R.color.white));

                    mainLogo.setBackgroundColor(getResources().getColor(R.color.white));
                    if (icShare != null) {
                        icShare.setIcon(getResources().getDrawable(R.drawable.share_svg));
                    }
                    if (gradient != null) {
                        gradient.setVisibility(View.VISIBLE);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }

        });

        // The contact divider is only ever shown here, never hidden, so it stays visible once a
        // person with contacts has been displayed.
        if (info.getContacts() != null && info.getContacts().size() > 0) {
            sectionLineContact.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams params = contactsList.getLayoutParams();
        // The list is sized to exactly fit its rows at 64 dp each, converted to pixels. For
        // example, 3 contacts at density 2.0 give 3 × 128 = 384 px.
        params.height = info.getContacts().size() * ((int) (64 * getResources().getDisplayMetrics().density));
        contactsList.setLayoutParams(params);
        if (mAdapter != null) {
            mAdapter.setListWithSort(info.getContacts());
        }

    }

    @Override
    public void displayFab(boolean favorite) {
        Timber.d("displayFab");
        Drawable starIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_star);

        // Favorite shows a white star on an orange filled button. Not favorite inverts this, with
        // an orange star on a white button and a light ripple.
        if (favorite) {
            starIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            fab.setImageDrawable(starIcon);
            fab.setRippleColor(Color.parseColor("#eb4c4c"));
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EF6E03")));
        } else {
            starIcon.setColorFilter(Color.parseColor("#EF6E03"), PorterDuff.Mode.SRC_IN);
            fab.setImageDrawable(starIcon);
            fab.setRippleColor(Color.parseColor("#f4f4f4"));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }
    }

    @Override
    public void startActivityIntent(Intent chooser) {
        startActivity(chooser);
    }

    @Override
    public void startActivityIntentForResult(Intent intent, int key) {
        // The key is passed through as the request code, so the result returns to this fragment's
        // onActivityResult.
        startActivityForResult(intent, key);
    }

    /**
     * The id comes from the presenter after onClickCreateTask. The business process list gets it
     * as the assigner along with the base document keys.
     */
    @Override
    public void openCreateTask(String id) {
        Bundle args = new Bundle();
        args.putString("ARG_ASSIGNER_ID", id);
        args.putString("BASE_DOCUMENT_ID_KEY", getArguments().getString("BASE_DOCUMENT_ID_KEY"));
        args.putString("BASE_DOCUMENT_TYPE_KEY", getArguments().getString("BASE_DOCUMENT_TYPE_KEY"));
        ((FragmentNavigator) getActivity()).replaceFragment(BusinessProcessesListFragment.class, args, FragmentType.CENTER);
    }

    @Override
    public void displayActions(boolean isDisplay) {
        mActions.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSmbState(boolean smbState) {
        // A true state hides the favorite button entirely, and false shows it.
        fab.setVisibility(smbState ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both contact rows snapshot the displayed photo from the drawing cache for the presenter.
        // ACTION_INSERT with the contacts directory type starts a new contact.
        // ACTION_INSERT_OR_EDIT with the single item type lets the user pick an existing contact
        // to add to.
        if (v == contactCreateLayout) {
            mainLogo.buildDrawingCache();
            presenter.addNewContact(presenter.getPeopleInfo().getName(), mainLogo.getDrawingCache(), Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_TYPE);
        } else if (v == addContactLayout) {
            mainLogo.buildDrawingCache();
            presenter.addNewContact(presenter.getPeopleInfo().getName(), mainLogo.getDrawingCache(), Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        } else if(v == notificationCreateLayout) {
            // The notification screen gets the id of the person already loaded in the presenter,
            // not the id from the arguments.
            Bundle bundle = new Bundle();
            bundle.putString("ID_PEOPLE", presenter.getPeopleInfo().getId());
            bundle.putString("BASE_DOCUMENT_ID_KEY", getArguments().getString("BASE_DOCUMENT_ID_KEY"));
            bundle.putString("BASE_DOCUMENT_TYPE_KEY", getArguments().getString("BASE_DOCUMENT_TYPE_KEY"));
            ((FragmentNavigator)getActivity()).replaceFragment(NotificationCreateFragment.class, bundle, FragmentType.CENTER);
        }
        else if(v == taskCreateLayout) presenter.onClickCreateTask();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        presenter.sendContacts();
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The contacts are written only when the result has request code 222, the first permission
        // is granted, and the loaded person has at least one contact. The photo snapshot is passed
        // along again.
        if (requestCode == 222 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && presenter.getPeopleInfo().getContacts().size() > 0) {
            mainLogo.buildDrawingCache();
            presenter.addContactToPhone(getActivity(), getString(R.string.people_info_contacts_added_message), mainLogo.getDrawingCache());
        }
    }

    /**
     * Row taps do nothing here; phone, SMS and mail actions arrive through the OnClickContacts
     * methods.
     */
    @Override
    public void onItemClick(Contacts data, int position) {
    }

    @Override
    public void clickPhone(String phone) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // If starting it throws, for example because no dialer is installed, a generic view
            // intent for the same tel URI is tried.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        } catch (RuntimeException e) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }

    @Override
    public void clickSMS(String phone) {
        // The sms URI addresses the message, and the empty sms_body extra starts the message text
        // blank.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    @Override
    public void clickMail(String mail) {
        presenter.trySendEmail("");
    }

    /**
     * The remaining lifecycle hooks only log through Timber after calling the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Timber.d("onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause");
    }
}
