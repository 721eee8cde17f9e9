/*
 * Presents the device's contacts inside the keyboard panel, letting the user insert contact text
 * or place a call. The constructor inflates the layout and binds views. It then either starts a
 * background load of contacts or, when READ_CONTACTS is not granted, shows a permission prompt.
 * The load runs getContactList on an RxJava io thread and delivers results on the main thread,
 * where the observer fills the shared contactList and, on completion, builds the RecyclerView or
 * shows a no-contacts message. Adapter callbacks come back through layoutContactListener and
 * callPhoneListener, which forward text to the host listener or start call and permission
 * activities.
 */
package com.veldaro.pastelkeyboard;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.veldaro.adapter.ContactAppAdapter;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.MainActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ContactApp extends KeyboardApp implements ContactAppAdapter.ContactAppListener{

    private Context context;
    /**
     * Created in the constructor only when contacts may be read, so it stays null on the
     * permission-prompt path; filled on the main thread by setContactList before setupRecycleView
     * hands it to the adapter.
     */
    private List<HashMap> contactList;
    private KeyboardAppListener listener;
    private KeyboardThemeColor keyboardTheme;
    /**
     * Tint for list dividers, taken from the buddy-bar selected icon color in setUpBackground.
     */
    int   dividerColor;
    private RecyclerView contactAppRecyclerView;
    private Button buttonAllow;
    private TextView errorText;
    private ImageView errorImage;
    private ConstraintLayout layoutRequirePermission;
    private ConstraintLayout layoutProgress;
    /**
     * Holds the subscription handed to onSubscribe for the contact load.
     */
    private Disposable disposable;
    /**
     * Whether the device reports telephony; passed to the adapter and to the permission screen.
     */
    private  boolean canCallPhone;
    private ProgressBar progressBar;
    private ContactAppAdapter contactAppAdapter;

    public ContactApp(Context context, int height, KeyboardThemeColor keyboardTheme, final  KeyboardAppListener listener ) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.keyboardTheme = keyboardTheme;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.layout_contact_app, this, true);
        // setUpBackground reads the keyboardTheme field for the divider color, so that field must
        // be assigned above before this call.
        setUpBackground(keyboardTheme, rootView);
        bindView(rootView);



        boolean hasReadContactPermission;
        // Runtime permissions exist from API 23; below that READ_CONTACTS is granted at install,
        // so the check is skipped.
        if(Build.VERSION.SDK_INT >= 23){
            hasReadContactPermission = checkReadContactPermission();

        }else{
            hasReadContactPermission = true;
        }
        canCallPhone = supportCallPhone();

        if(hasReadContactPermission){
            layoutProgress.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // The list is created before subscribing so onNext always has a target to clear and
            // fill.
            contactList = new ArrayList<>();
            // The query runs on an io thread and the observer runs on the main thread, where
            // touching views is allowed.
            getContactObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getContactListObserver());


        }
        else{
            layoutProgress.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            showRequirePermissionLayout();

        }


    }

    private void setUpBackground(KeyboardThemeColor keyboardThemeColor, View rootView){
        Helper.setBackgroundWithTheme(context,keyboardThemeColor, rootView);
        // The field is read here, not the parameter; both are the same object when called from the
        // constructor.
        dividerColor = keyboardTheme.getBuddyBarSelectedIconColorDrawable().getColor();


    }

    private void bindView(View rootView){
        contactAppRecyclerView = rootView.findViewById(R.id.recycleview_contact);
        layoutRequirePermission = rootView.findViewById(R.id.layout_request_contact_permission);
        buttonAllow = rootView.findViewById(R.id.button_allow);
        errorText = rootView.findViewById(R.id.text_contact_error);
        errorImage = rootView.findViewById(R.id.image_contact_error);
        layoutProgress = rootView.findViewById(R.id.layout_progress);
        progressBar = rootView.findViewById(R.id.progress_bar);
    }
    private boolean checkReadContactPermission(){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkCallPermission(){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called only from onComplete after a non-empty load. One span with every item of size 1 makes
     * the sticky-header grid act as a vertical list, and the divider drawable is tinted with
     * dividerColor before being added.
     */
    private void setupRecycleView(){

        StickyHeaderGridLayoutManager layoutManager = new StickyHeaderGridLayoutManager(1);
        layoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section, int position) {
                return 1;
            }
        });
        contactAppRecyclerView.setLayoutManager(layoutManager);
        Drawable drawable = getContext().getDrawable(R.drawable.list_divider);
        drawable.setTint(dividerColor);
        contactAppRecyclerView.addItemDecoration(new RecyclerDividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL, 0, drawable));
        contactAppAdapter = new ContactAppAdapter(context, contactList, keyboardTheme, this, canCallPhone);
        contactAppRecyclerView.setAdapter(contactAppAdapter);
    }


    /**
     * Scans the system feature list for telephony and returns false if the list is null or has no
     * match; the result decides whether call actions are offered.
     */
    private boolean supportCallPhone() {
        FeatureInfo[] FL = context.getPackageManager().getSystemAvailableFeatures();
        if (FL != null) {
            for (FeatureInfo feat : FL) {

                // check if 'telephony' is available in this feature
                if (feat != null && PackageManager.FEATURE_TELEPHONY.equals(feat.name))
                    return true;
            }
        }
        return false;
    }

    private void showRequirePermissionLayout(){
        layoutRequirePermission.setVisibility(View.VISIBLE);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity; the extras flag the contact-permission request and whether calling is
        // supported.
        buttonAllow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("RequireReadCallContactPermission", true);
                intent.putExtra("canCallPhone", canCallPhone);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Reuses the permission layout as the empty-state view by replacing its text and hiding the
     * Allow button.
     */
    private void showNoContact(){
        layoutRequirePermission.setVisibility(View.VISIBLE);
        errorText.setText(context.getString(R.string.no_contact));
        buttonAllow.setVisibility(View.GONE);
    }
    /**
     * Replaces rather than appends, so a repeated emission would not duplicate entries.
     */
    private void setContactList(List<HashMap> contactListMap){
        contactList.clear();
        contactList.addAll(contactListMap);

    }


    private Observer<List<HashMap>> getContactListObserver() {
        return new Observer<List<HashMap>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(List<HashMap> contactListMap) {
                setContactList(contactListMap);

            }

            @Override
            public void onError(Throwable e) {
                // onError and onComplete never both fire for one stream. After an error, the
                // progress layout is hidden and the no-contact message is shown.
                e.printStackTrace();
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                showNoContact();
            }

            @Override
            public void onComplete() {
                // An empty result, for example a phone with no contacts, shows the no-contact
                // message instead of building the list.
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                if(contactList.size() > 0)
                    setupRecycleView();
                else
                    showNoContact();

            }
        };
    }
    /**
     * fromCallable emits the single list returned by getContactList and then completes, or signals
     * onError if the call throws, for example when getColumnIndexOrThrow finds no column.
     */
    private Observable getContactObservable(){
        return Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return getContactList();
            }
        });
    }

    private List<HashMap> getContactList(){
        List<HashMap> hashContactList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        String[] PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Contactables._ID,
                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI,
                ContactsContract.Data.CONTACT_ID
        };

        String[] NUMBER_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // Data rows are read, so one contact can appear many times; sorting by display name with
        // localized collation keeps the order alphabetical for the user's locale.
        Cursor ccur = cr.query(CONTENT_URI,PROJECTION,null,null,ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        Set<String> contactsAdded = new HashSet<String>();
        try {
        while (ccur.moveToNext()){
            String key = ccur.getString(ccur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
            // A null display name becomes an empty string, so all nameless rows collapse into one
            // entry named "".
            String name = key == null ? "" : ccur.getString(ccur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
            // Deduplication is by name, not id: the first row seen for a name wins, so two
            // separate contacts with the same display name yield one entry.
            if(contactsAdded.contains(name)){
                continue;
            }
            contactsAdded.add(name);
            String imageString = ccur.getString(ccur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI)) == null ? "" : ccur.getString(ccur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI));
            String id = ccur.getString(ccur.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));

            HashMap hashMap = new HashMap();

            String phoneNumber = "";
            // One extra query per kept contact, filtered by its contact id.
            Cursor pCur = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    NUMBER_PROJECTION,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{id}, null);
            try {
            while (pCur.moveToNext()) {

                phoneNumber = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // The first non-empty number ends the loop. If none is found, phoneNumber keeps
                // the last value read, which may be null or empty, or stays "" when the contact
                // has no phone rows.
                if(phoneNumber != null && !phoneNumber.isEmpty()){
                    break;
                }

            }

            } finally {
            // Closing in finally frees the phone cursor even when a column lookup throws.
            if (pCur != null) pCur.close();
            }

            // Each entry is a map with keys id, name, phoneNumber and imageUri; name and imageUri
            // are never null, phoneNumber may be, as traced above.
            hashMap.put("id", id);
            hashMap.put("name",name);
            hashMap.put("phoneNumber", phoneNumber);
            hashMap.put("imageUri", imageString);
            hashContactList.add(hashMap);
        }
        } finally {
            // The outer cursor is likewise closed even if reading any row throws.
            if (ccur != null) ccur.close();
        }
        return hashContactList;
    }

    /**
     * Passes the text chosen in the adapter straight to the host's keyboardAppSelectedText.
     */
    @Override
    public void layoutContactListener(String textInsert) {
        listener.keyboardAppSelectedText(textInsert);
    }

    /**
     * With CALL_PHONE granted the call starts directly via ACTION_CALL and a tel: URI; otherwise
     * MainActivity is opened with the number and a call-permission flag. Both intents use NEW_TASK
     * for the same reason as the Allow button.
     */
    @Override
    public void callPhoneListener(String phoneNumber) {
        if(checkCallPermission()){
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
        else{
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("RequireCallContactPermission", true);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }

    }
}
