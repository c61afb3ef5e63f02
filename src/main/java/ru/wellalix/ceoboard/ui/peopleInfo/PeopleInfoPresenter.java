/*
 * Presenter for a person's profile screen: it loads one People record by id from the data manager,
 * caches it in peopleInfo and pushes it to the attached view. Most later actions read that cached
 * record, so getData must have delivered before they run. These actions are the favorite toggle,
 * text sharing, email, and adding the person to the phone's contacts. The favorite toggle flips
 * the flag locally first, reverts it on failure and posts an event on the shared Otto bus on
 * success. Direct contact insertion runs a ContentProviderOperation batch on an IO thread, while
 * the other actions build Intents that the view starts.
 */
package ru.wellalix.ceoboard.ui.peopleInfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.FrequentlyUsedContactRepository;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PeopleInfoPresenter extends BasePresenter<PeopleInfoView> {

    /**
     * Last record delivered by getData; null until the first emission, and dereferenced without a
     * check by most actions below.
     */
    private People peopleInfo;

    private FrequentlyUsedContactRepository frequentlyUsedContactRepository;

    private Bus bus;

    /**
     * Debounce flag for sendContacts, raised for 200 ms after each share.
     */
    private boolean isSharingDisabled = false;

    /**
     * The context argument is not read; the repository comes from the current account, so an
     * account must be active when the presenter is built.
     */
    public PeopleInfoPresenter(Context context) {
        frequentlyUsedContactRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getFrequentlyUsedContactRepository();
        bus = MyApp.getApp().getDataManager().getBus();
        bus.register(this);
    }

    @Override
    public void setView(PeopleInfoView view) {
        super.setView(view);
        // Pushes current state as soon as a view attaches, so a view attached before data arrives
        // shows actions (peopleInfo is still null) and gets the SMB flag right away.
        if (mView != null) {
            mView.displayActions(isActionsShouldBeDisplayed());
            mView.setSmbState(MyApp.getApp().isSmbConfiguration());
        }
    }

    /**
     * Decision table: no record yet gives true, the record of the logged-in user gives false, and
     * any other person gives their in_program flag, e.g. a loaded colleague with in_program false
     * hides the actions.
     */
    private boolean isActionsShouldBeDisplayed() {
        return peopleInfo == null ? true : isCurrentUser() ? false : peopleInfo.isIn_program();
    }

    private boolean isCurrentUser() {
        // TextUtils.equals treats two nulls as equal and does not throw when either id is null.
        return peopleInfo == null ? false :
                TextUtils.equals(peopleInfo.getId(), MyApp.getApp().getAccountManager().getCurrentAccount().getUser().getId());
    }

    public People getPeopleInfo(){
        return peopleInfo;
    }

    public void getData(String id ) {
        // The subscription goes into the inherited field; doOnNext records the person as
        // frequently used before the view is updated, once per emission, and the subscriber calls
        // mView without a null check, so a view must be attached when data arrives.
        subscription = MyApp.getApp().getDataManager().getPeopleById(id)
                .doOnNext(people -> {
                    frequentlyUsedContactRepository.useContact(people.getId());
                })
                .subscribe(people -> {
                            peopleInfo = people;
                            mView.displayInfo(people);
                            mView.displayFab(people.isFavorite());
                            mView.displayActions(isActionsShouldBeDisplayed());
                        },
                        throwable -> {
                            Utils.logException(this, throwable);
                        });
    }

    public String getContactData(String type, String subType) {
        // Returns the value of the first contact matching both type and subtype, e.g. ("email",
        // "work"), or null when none matches; requires peopleInfo to be loaded.
        String result = null;
        for (final Contacts c : peopleInfo.getContacts()) {
            if (c.getType().equals(type) && c.getSubtype().equals(subType)) {
                result = c.getValue();
                break;
            }
        }
        return result;
    }

    public void exchangeFavorite() {
        // Optimistic toggle: the flag flips before the request, and a false result or an error
        // flips it back, so on failure it ends where it started. E.g. false becomes true at once;
        // if the server answers false it returns to false and the fab is redrawn.
        peopleInfo.setFavorite(!peopleInfo.isFavorite());
        MyApp.getApp().getDataManager().exchangeFavorite(peopleInfo).subscribe(success -> {
                    if (!success) {
                        peopleInfo.setFavorite(!peopleInfo.isFavorite());
                    } else {
                        // On success, other bus subscribers are told that the card's favorite
                        // state changed.
                        bus.post(new EvaentCardInfo());
                    }

                    if (mView != null) {
                        mView.displayFab(peopleInfo.isFavorite());
                    }
                },
                throwable -> {
                    peopleInfo.setFavorite(!peopleInfo.isFavorite());

                    if (mView != null) {
                        mView.displayFab(peopleInfo.isFavorite());
                    }

                    if (mView != null) {
                        mView.showError(throwable.getMessage());
                    }
                });
    }

    // Добавить контакт в книгу
    public void addContactToPhone(final Context context, String message, Bitmap mBitmap) {
        // Final copies of the arguments, captured by the anonymous subscriber and the success
        // lambda.
        final String message_end = message;
        final Bitmap mBitmap_end = mBitmap;
        // The insert is blocking provider work, so it is wrapped in an Observable and run on the
        // IO scheduler below.
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> subscriber) {

                ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();

                // Index of the RawContacts insert in the batch (0, since the list is empty); every
                // data row back-references it so it attaches to the raw contact created by that
                // first operation.
                int rawContactID = ops.size();

                // A null account type and name create a local raw contact not bound to any sync
                // account.
                ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());

                // Имя.
                ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, peopleInfo.getName())
                        .build());

                // Должность.
                ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, "")
                        .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, peopleInfo.getPosition())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, peopleInfo.getPosition())
                        .build());

                // One Data row per contact: phones with subtype "work" become TYPE_WORK and all
                // other phones TYPE_MOBILE; emails with "work" become TYPE_WORK and other emails
                // TYPE_HOME; contacts of any other type are skipped.
                for (final Contacts c : peopleInfo.getContacts()) {

                    if (c.getType().equals("phone")) {
                        int typePhone;
                        if (c.getSubtype().equals("work")) {
                            typePhone = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                        } else {
                            typePhone = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                        }
                        ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getValue())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, typePhone)
                                .build());
                    } else if (c.getType().equals("email")) {
                        int typePhone;
                        if (c.getSubtype().equals("work")) {
                            typePhone = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                        } else {
                            typePhone = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                        }
                        ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, c.getValue())
                                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, typePhone)
                                .build());
                    }
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // The photo row is added only when a bitmap was passed, so the stream stays empty
                // otherwise.
                if (mBitmap_end != null) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value 75.
                    mBitmap_end.compress(Bitmap.CompressFormat.PNG, 75, stream);

                    ops.add(android.content.ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                                    rawContactID)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    stream.toByteArray()).build());

                    try {
                        stream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Each failure is forwarded to onError and the method returns, so onNext and
                // onComplete are never reached after an error.
                try {
                    context.getContentResolver().applyBatch(
                            ContactsContract.AUTHORITY, ops);

                } catch (RemoteException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                // Emitted only when applyBatch succeeds; its failures go to the error callback.
                subscriber.onNext(true);
                subscriber.onComplete();
            }
        });

        // Subscription happens on the IO scheduler and results are observed on the main thread, so
        // the view is touched only on the UI thread. Success shows the caller's message; failure
        // shows a fixed localized string, not the exception text.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    p -> {
                        Log.d("CEO", "add contact success");
                        if (mView != null)
                            mView.showSuccess(message_end);
                    },
                throwable -> {
                    if (mView != null)
                        mView.showError(MyApp.getApp().getString(R.string.people_info_add_contact_failed_message));
                }
        );
    }

    // Подготовка текста для отправки.
    private String getBody() {
        // Builds the name line, the position line, then one "type: value" line per contact, e.g.
        // "phone: <number>" followed by "email: <address>".
        String body = peopleInfo.getName() + "\n" + peopleInfo.getPosition() + "\n";

        for (Contacts c : peopleInfo.getContacts()) {
            body += c.getType() + ": " + c.getValue() + "\n";
        }
        return body;
    }

    // Поделиться контактом
    public void sendContacts() {
        // Taps within the 200 ms window are ignored, so a quick double tap opens only one chooser.
        if (!isSharingDisabled) {
            disableSharingForTime(200);
            final Intent sharingIntent = getSharingIntent();
            mView.startActivityIntent(sharingIntent);
        }
    }

    private void disableSharingForTime(final long DELAY_MILLIS) {
        isSharingDisabled = true;
        // The reset is posted to the main looper, so the flag is raised and cleared on the main
        // thread as long as sendContacts is called there.
        new Handler(Looper.getMainLooper()).postDelayed(() -> isSharingDisabled = false, DELAY_MILLIS);
    }

    @android.support.annotation.NonNull
    private Intent getSharingIntent() {
        // Plain-text ACTION_SEND with the profile text, wrapped in a chooser with a localized
        // title.
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getBody());
        sharingIntent.setType("text/plain");
        return Intent.createChooser(sharingIntent, MyApp.getApp().getString(R.string.people_info_share_dialog_title));
    }

    // Написать на email
    public void trySendEmail(String body) {
        // Any exception thrown while building or starting the chooser is logged and not rethrown.
        try {
            sendEmail(body);
        } catch (Exception e) {
            Log.e("SendMail", e.getMessage(), e);
        }
    }

    // Создание интента с выбором почтового приложения.
    private void sendEmail(String body) throws Exception {
        final Intent intent = getEmailIntent(body);
        mView.startActivityIntent(Intent.createChooser(intent, "Send Email"));
    }

    @android.support.annotation.NonNull
    private Intent getEmailIntent(String body) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Only an empty body prefills the recipient, using the person's work email, which is a
        // null entry when no such contact exists.
        if (body.equals("")) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getContactData("email", "work")});
        return intent;
    }

    // Добавление контакта в телефон.
    public void addNewContact(String name, Bitmap bit, String action, String type) {
        // The caller supplies the action and MIME type; the name extra is set only for
        // Insert.ACTION, while other actions just receive organization, contacts and photo.
        final Intent intent = new Intent(action);
        intent.setType(type);

        // Имя
        if (ContactsContract.Intents.Insert.ACTION.equals(action)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }

        // Организация
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, MyApp.getApp().getDataManager().getNameOffice(getPeopleInfo().getDivision()));
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, getPeopleInfo().getPosition());

        // Контакты
        boolean main_phone = true;
        // The first phone fills PHONE and PHONE_TYPE; each later phone overwrites SECONDARY_PHONE,
        // and each email overwrites EMAIL. With phones A, B, C, A is primary and C is secondary,
        // and only the last email is kept.
        for (Contacts c : getPeopleInfo().getContacts()) {
            if (c.getType().equals("phone") && main_phone) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, c.getValue());
                if (c.getSubtype().equals("work")) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "WORK");
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "MOBILE");
                }
                main_phone = false;
            } else if (c.getType().equals("phone") && !main_phone) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, c.getValue());
                if (c.getSubtype().equals("work")) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "WORK");
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "MOBILE");
                }
            } else if (c.getType().equals("email")) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, c.getValue());
                if (c.getSubtype().equals("work")) {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, "WORK");
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, "HOME");
                }
            }
        }

        // Фото
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // bit must not be null; each side is halved and rounded, e.g. 301x200 becomes 151x100
        // (150.5 rounds up), then encoded as JPEG at quality 100.
        int bit_W = bit.getWidth();
        int bit_H = bit.getHeight();
        bit_W = Math.round(bit_W * 0.5f);
        bit_H = Math.round(bit_H * 0.5f);
        final Bitmap photo_bitmap = Bitmap.createScaledBitmap(bit, bit_W, bit_H, true);
        photo_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // The photo travels as a generic row in the Insert.DATA list of ContentValues, which the
        // contacts editor adds as a data row.
        final ArrayList<ContentValues> data = new ArrayList<>();

        final ContentValues row = new ContentValues();
        row.put(ContactsContract.Contacts.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

        row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());

        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        data.add(row);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

        mView.startActivityIntent(intent);
    }

    // Добавить существующий контакт.
    public void addContact() {
        // Opens the system contact picker; request code 2 identifies this pick when the result
        // returns to the view.
        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        mView.startActivityIntentForResult(intent, 2);
    }

    public void onClickCreateTask() {
        // A click before the record loads is ignored.
        if (peopleInfo != null) {
            mView.openCreateTask(peopleInfo.getId());
        }
    }

    /**
     * Field-less marker event posted on the bus after a successful favorite change; it is a
     * non-static inner class, so each instance holds a reference to its presenter.
     */
    public class EvaentCardInfo {
        public EvaentCardInfo() {
        }
    }
}
