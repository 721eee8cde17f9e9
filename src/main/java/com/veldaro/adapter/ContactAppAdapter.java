/*
 * Feeds a sticky-header grid with two sections: section 0 lists recently used contacts, whose IDs
 * are kept in app preferences, and section 1 lists the contact maps passed to the constructor.
 * Recent rows are looked up in the contacts provider by ID each time they are bound, while
 * all-contacts rows read their map directly. Header and row colors are computed once from the
 * keyboard theme in the constructor and reapplied on every bind. Tapping a row or its call icon
 * reports text or a number to ContactAppListener. The call icon and all-contacts rows also add the
 * contact's ID to the front of the recent list when it is not already there, persist it and
 * refresh section 0.
 */
package com.veldaro.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAppAdapter extends StickyHeaderGridAdapter {

    private Context context;
    /**
     * Each map is read with the String keys "id", "name", "phoneNumber" and "imageUri", and the
     * click handler indexes it by the adapter position captured at bind time.
     */
    private List<HashMap> contactList;
    private ContactAppListener contactAppListener;
    private KeyboardThemeColor keyboardThemeColor;
    private boolean canCallPhone = false;
    /**
     * Headers use these two colors the other way round from rows: header text is bgColor on a
     * textColor background.
     */
    int textColor,bgColor;
    /**
     * Contact IDs, newest first, loaded from and saved under "KeyContactRecentId" and changed in
     * place by saveRecentlyContactList.
     */
    ArrayList<String> listRecent;
    private List<String> recentContact;



    public ContactAppAdapter(Context context, List<HashMap> contactList, KeyboardThemeColor keyboardThemeColorDrawable, ContactAppListener contactAppListener, boolean canCallPersonalNumber) {
        this.context = context;
        this.contactList = contactList;
        keyboardThemeColor = keyboardThemeColorDrawable;
        this.contactAppListener = contactAppListener;
        this.canCallPhone = canCallPersonalNumber;

        // If the theme defines either buddy-bar icon background, rows use the selected-icon
        // colors; otherwise textColor takes the pressed-button background color and bgColor takes
        // the pressed-button text color.
        if (keyboardThemeColorDrawable.getBuddyBarSelectedIconBackgroundColor() != null || keyboardThemeColor.getBuddyBarDeselectedIconBackgroundColor() != null) {
            textColor = keyboardThemeColor.getBuddyBarSelectedIconColorDrawable().getColor();
            bgColor = getSelectedIconBackgroundColorWithTheme(context, keyboardThemeColor);

        } else {
            textColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
            bgColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
        }

        AppPreferences appPreferences = AppPreferences.defaultPreferences();
        // The TypeToken keeps the generic type ArrayList<String> at runtime, so the stored list is
        // read back as a list of strings.
        Type listTypeResent = new TypeToken<ArrayList<String>>() {
        }.getType();
        // With no saved key, the list starts empty, so section 0 has zero items until something is
        // saved.
        if (appPreferences.isContain("KeyContactRecentId"))
            listRecent = (ArrayList<String>) appPreferences.getObject("KeyContactRecentId", listTypeResent);
        else
            listRecent = new ArrayList<>(0);


    }


    public int getSectionCount() {
        return 2;
    }


    /**
     * Only section 0 is recent; any other section index counts the full contact list.
     */
    public int getSectionItemCount(int section) {
        if (section == 0) {
            return listRecent.size();
        } else {
            return contactList.size();
        }
    }


    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_resent_cell_header, parent, false);
        return new MyHeaderViewHolder(view);
    }


    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_contact_app_item, parent, false);
        return new ContactViewHolder(view);
    }


    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        MyHeaderViewHolder holder = (MyHeaderViewHolder) viewHolder;
        holder.labelView.setTextColor(bgColor);
        holder.labelView.setBackgroundColor(textColor);


        if (section == 0) {
            String categoryHeader = context.getString(R.string.contact_recent_use);
            holder.labelView.setText(categoryHeader);
        } else {
            String categoryHeader =context.getString(R.string.contact_recent_all_contact);
            holder.labelView.setText(categoryHeader);
        }

    }


    /**
     * setupTheme runs first, so a recycled holder is always recolored before its data changes.
     */
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, final int section, final int position) {
        ContactViewHolder holder = (ContactViewHolder) itemViewHolder;
        HashMap recentContact = null;

        setupTheme(holder);

        if (section==0){
            // Each recent row queries the provider during bind. If the ID no longer matches any
            // contact, getContact returns an empty map, all four values below are null, the phone
            // views are hidden and the placeholder image is shown.
            recentContact =getContact(listRecent.get(position));

        }else {
            recentContact =contactList.get(position);
        }


        String contactId = (String) recentContact.get("id");
        String contactName=(String) recentContact.get("name");
        String contactPhoneNum=(String) recentContact.get("phoneNumber");
        String contactImage=(String) recentContact.get("imageUri");


        holder.setContactName(contactName);
        holder.setTextContactPhone(contactPhoneNum);
        holder.setContactImage(contactImage);
        holder.setContactId(contactId);


        // The phone views show only for a non-empty number, and the call icon also needs
        // canCallPhone. The call listener is attached only when the icon is visible.
        if (contactPhoneNum != null && !contactPhoneNum.isEmpty()) {
            holder.textContactPhone.setVisibility(View.VISIBLE);
            holder.textContactPhoneNum.setVisibility(View.VISIBLE);
            if (canCallPhone) {
                holder.imageCall.setVisibility(View.VISIBLE);
                holder.setImageCallListener(contactAppListener);
            } else {
                holder.imageCall.setVisibility(View.GONE);
            }
            // Passing true makes the tap text include the number as well as the name.
            holder.setLayoutClickListener(contactAppListener, true, position, section);
        } else {
            holder.textContactPhone.setVisibility(View.GONE);
            holder.textContactPhoneNum.setVisibility(View.GONE);
            holder.imageCall.setVisibility(View.GONE);
            holder.setLayoutClickListener(contactAppListener, false, position, section);

        }

    }



    /**
     * Queries every Data row of the contact and writes the same four keys for each row, so the map
     * holds the last row's values. The map stays empty when no row matches. For each row, a second
     * query looks up the contact's first non-empty phone number. For example, a contact with three
     * data rows runs three phone queries.
     */
    public HashMap getContact(String id) {
        HashMap ContactData = new HashMap();

        ContentResolver cr = context.getContentResolver();

        String[] projectionMain = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.PHOTO_THUMBNAIL_URI,
                ContactsContract.Data.CONTACT_ID
        };

        String[] projectionPhoneNumber = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER

        };

        // The ID is bound through the "?" placeholder and passed in the selection arguments, not
        // joined into the SQL text.
        String mySelection = ContactsContract.Data.CONTACT_ID + " = " + "?";
        String[] mySelectionArgs = new String[]{
                id
        };
        Cursor mainCursor = cr.query(ContactsContract.Data.CONTENT_URI, projectionMain, mySelection, mySelectionArgs, null, null);
        while (mainCursor.moveToNext()) {

            String name = mainCursor.getString(mainCursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
            // A null name or photo URI becomes "", which setContactImage treats the same as no
            // photo.
            if (name == null)
                name = "";

            String photoURI = mainCursor.getString(mainCursor.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
            if (photoURI == null)
                photoURI = "";

            String contactId = mainCursor.getString(mainCursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));

            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionPhoneNumber,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);

            // The number stays "" when the contact has no phone rows. If the phone rows exist but
            // none is usable, it keeps the last value read, which may be null.
            String phoneNumber = "";
            while (phoneCursor.moveToNext()) {

                phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Stop at the first usable number
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    break;
                }
            }

            // Each phone cursor is closed before the next data row opens another one.
            phoneCursor.close();
            ContactData.put("id",contactId);
            ContactData.put("name",name);
            ContactData.put("phoneNumber",phoneNumber);
            ContactData.put("imageUri",photoURI);
        }
        mainCursor.close();
        return ContactData;
    }


    /**
     * Applies the row colors, including a tint on whatever drawable the contact image view holds
     * at that moment.
     */
    private void setupTheme(ContactViewHolder holder) {

        holder.layoutContact.setBackgroundColor(bgColor);
        holder.textContactName.setTextColor(textColor);
        holder.textContactPhone.setTextColor(textColor);
        holder.textContactPhoneNum.setTextColor(textColor);
        holder.imageCall.setColorFilter(textColor);
        holder.imageContact.getDrawable().setTint(textColor);
    }

    /**
     * A background type of "bg" selects the theme's default color; any other type, including null,
     * selects the buddy-bar selected icon background color.
     */
    public static int getSelectedIconBackgroundColorWithTheme(Context context, KeyboardThemeColor theme) {
        if (theme.getBuddyBarSelectedIconBackgroundType() != null && theme.getBuddyBarSelectedIconBackgroundType().equals("bg")) {
            return theme.getDefaultColorDrawable().getColor();
        } else {
            return theme.getBuddyBarSelectedIconBackgroundColorDrawable().getColor();
        }
    }

    public static class MyHeaderViewHolder extends HeaderViewHolder {

        TextView labelView;

        MyHeaderViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
        }

    }

    /**
     * A non-static inner class, so it can use the adapter's context, contactList, listRecent and
     * notifySectionDataSetChanged.
     */
    public class ContactViewHolder extends ItemViewHolder {

        private CircleImageView imageContact;
        private TextView textContactName, textContactPhone, textContactPhoneNum;
        private ImageView imageCall;
        private ConstraintLayout layoutContactInfo, layoutContact;
        /**
         * Set on every bind and read when the call icon is clicked, so it always refers to the
         * contact most recently bound to this holder.
         */
        private String contactId;

        public ContactViewHolder(View itemView) {
            super(itemView);
            layoutContact = (ConstraintLayout) itemView.findViewById(R.id.layout_contact);
            layoutContactInfo = (ConstraintLayout) itemView.findViewById(R.id.layout_contact_info);
            imageContact = (CircleImageView) itemView.findViewById(R.id.image_view_contact_profile);
            textContactName = (TextView) itemView.findViewById(R.id.text_contact_name);
            textContactPhone = (TextView) itemView.findViewById(R.id.text_contact_mobile);
            textContactPhoneNum = (TextView) itemView.findViewById(R.id.text_contact_mobile_num);
            imageCall = (ImageView) itemView.findViewById(R.id.image_contact_call);
        }

        /**
         * Glide loads the URI with full disk caching, shows the placeholder while loading and
         * skips the fade-in. A null or empty string sets the placeholder directly.
         */
        public void setContactImage(String contactImage) {

            if (contactImage != null && !contactImage.isEmpty() ) {
                Glide.with(context).load(Uri.parse(contactImage))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_placeholder).dontAnimate().into(imageContact);
            } else {

                imageContact.setImageResource(R.drawable.ic_placeholder);
            }
        }

        public void setContactId(String id) {
            contactId = id;
        }

        public void setContactName(String name) {
            textContactName.setText(name);
        }

        public void setContactPhoneType(String PhoneType) {
            textContactPhone.setText(PhoneType);
        }

        public void setTextContactPhone(String phone) {
            textContactPhoneNum.setText(phone);
        }

        /**
         * The number is read from the TextView when the click happens, not captured at bind time.
         */
        public void setImageCallListener(final ContactAppListener listener) {
            imageCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRecentlyContactList(contactId);
                    listener.callPhoneListener(textContactPhoneNum.getText().toString());
                }
            });
        }

        /**
         * For a name "Ana" with number "12345", a click with isContactCheck sends "Ana 12345 ";
         * without it, the click sends "Ana ".
         */
        public void setLayoutClickListener(final ContactAppListener listener, final boolean isContactCheck, final int position, final int section) {
            layoutContactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isContactCheck)
                        listener.layoutContactListener(textContactName.getText().toString() + " " + textContactPhoneNum.getText().toString() + " ");
                    else
                        listener.layoutContactListener(textContactName.getText().toString() + " ");

                    // Only all-contacts rows are recorded here; tapping a recent row does not
                    // reorder the list.
                    if (section == 1) {
                        String id = (String) contactList.get(position).get("id");

                        saveRecentlyContactList(id);
                    }
                }
            });
        }

        /**
         * Worked example: [a,b,c,d,e] plus f becomes [f,a,b,c,d,e], six entries, and the last is
         * dropped to give [f,a,b,c,d]. Saving c, which is already present, changes nothing and
         * persists nothing, so c keeps its place.
         */
        public void saveRecentlyContactList(String id) {
            Boolean isById = false;
            int pos;
            //Save item in list
            if (!listRecent.contains(id)) {
                isById = true;
                listRecent.add(0, id);
            }

            //Keep at most 5 entries
            if (listRecent.size() > 5) {
                // Only one entry is removed, so the list stays at five only if it held at most
                // five before the add.
                pos = listRecent.size() - 1;

                listRecent.remove(pos);
            }

            //Persist and refresh the recent section
            if (isById) {
                AppPreferences appPreferences = AppPreferences.defaultPreferences();
                Type listTypeResent = new TypeToken<ArrayList<String>>() {
                }.getType();

                appPreferences.setObject("KeyContactRecentId", listRecent, listTypeResent);
                // Only section 0 is refreshed, since the full contact list is unchanged.
                notifySectionDataSetChanged(0);
            }

        }
    }

    /**
     * Implemented by the host: callPhoneListener receives the displayed number, and
     * layoutContactListener receives the name text, with or without the number.
     */
    public interface ContactAppListener {
        void callPhoneListener(String contactPhoneNum);

        void layoutContactListener(String contactInfo);
    }

    public static class MyItemViewHolder extends ItemViewHolder {
        TextView labelView;
        MyItemViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
        }

    }
}
