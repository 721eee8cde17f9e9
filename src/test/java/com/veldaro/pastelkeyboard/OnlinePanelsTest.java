package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.object.EventInfo;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's panels that use the web services, each from its bar item on the running keyboard (KeyboardHost)
 * with the stand-in servers, for a user without a subscription.
 */
@RunWith(AppTestRunner.class)
public class OnlinePanelsTest {

    /** A messaging app's field that takes pictures and GIFs from the keyboard; the system restarts input on it. */
    static EditText focusChatField(KeyboardHost host, List<InputContentInfoCompat> received) {
        EditText chat = new EditText(host.app) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo info) {
                InputConnection connection = super.onCreateInputConnection(info);
                EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/gif", "image/png"});
                return InputConnectionCompat.createWrapper(connection, info, (content, flags, options) -> received.add(content));
            }
        };
        ((ViewGroup) host.field.getParent()).addView(chat);
        chat.requestFocus();
        EditorInfo info = new EditorInfo();
        // The system names the field's app in what it hands the keyboard.
        info.packageName = host.app.getPackageName();
        InputMethod system = ReflectionHelpers.getField(host, "inputMethod");
        system.restartInput(chat.onCreateInputConnection(info), info);
        KeyboardHost.idle();
        return chat;
    }

    /** The GIF panel's grid, once it shows Trending's three GIFs. */
    static RecyclerView trendingGifs(KeyboardHost host) throws Exception {
        RecyclerView gifs = host.find(R.id.recycler_view_giphy);
        AppTestRunner.waitFor(() -> gifs.getAdapter() != null && gifs.getAdapter().getItemCount() == 3);
        return gifs;
    }

    /** A finger tap on a row of a list. */
    static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, down);
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, down);
    }

    /** The "More" panel of the bar, which lists the apps and widgets the bar doesn't show; a tap on one opens it. */
    static void openFromMore(KeyboardHost host, String appName) throws Exception {
        KeyboardHost.tap(host.find(4012));
        RecyclerView apps = host.find(R.id.recycler_view_app);
        String title = Setting.getBuddyBarFullAppName(RuntimeEnvironment.getApplication(), appName);
        for (int position = 0; position < apps.getAdapter().getItemCount(); position++) {
            apps.scrollToPosition(position);
            KeyboardHost.idle();
            for (int i = 0; i < apps.getChildCount(); i++) {
                if (((TextView) apps.getChildAt(i).findViewById(R.id.textview_title)).getText().toString().equals(title)) {
                    tapRow(apps, i);
                    return;
                }
            }
        }
        throw new AssertionError("not in More: " + appName);
    }

    /** The lottery panel shows the newest draw of the results feed; a tap on its card types the results. */
    @Test
    public void lotteryResultsAreShownAndTyped() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4018));
        ViewPager pager = host.find(R.id.pager);
        AppTestRunner.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        KeyboardHost.idle();
        View card = pager.getChildAt(0);
        assertEquals("Draw 1 December 2024", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("669843", ((TextView) card.findViewById(R.id.numberOfJackpot)).getText().toString());

        card.findViewById(R.id.card_view).performClick();
        assertEquals("Draw 1 December 2024\nFirst prize 669843\nLast 2 digits 01\nLast 3 digits 271 540\n"
                + "Front 3 digits 139 318\n", host.text());
    }

    /** The news of the store API light up the bar's news item; its panel lists them, newest first. */
    @Test
    public void newsFeedIsListed() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        View news = host.find(4010);
        AppTestRunner.waitFor(() -> news.getVisibility() == View.VISIBLE);
        KeyboardHost.tap(news);
        RecyclerView list = host.find(R.id.recycler_view_new_feed);
        KeyboardHost.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Cookie pack", ((TextView) list.getChildAt(0).findViewById(R.id.new_feed_list_textview_title)).getText().toString());
    }

    /** A GIF found by a search typed into the GIF bar is sent into a chat field, then listed under recents. */
    @Test
    public void searchedGifIsSentAndKeptInRecents() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        List<InputContentInfoCompat> received = new ArrayList<>();
        focusChatField(host, received);
        KeyboardHost.tap(host.find(4021));
        RecyclerView gifs = trendingGifs(host);

        host.find(R.id.layout_category_list).findViewById(0).performClick();
        host.type("cat");
        host.tap(Keyboard.KEYCODE_DONE);
        // The keyboard opens the GIF panel anew on the search.
        RecyclerView found = host.find(R.id.recycler_view_giphy);
        AppTestRunner.waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        tapRow(found, 0);
        AppTestRunner.waitFor(() -> !received.isEmpty());
        assertEquals("image/gif", received.get(0).getDescription().getMimeType(0));
        byte[] head = new byte[4];
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(received.get(0).getContentUri()).read(head);
        assertEquals("GIF8", new String(head, "US-ASCII"));

        host.find(R.id.layout_category_list).findViewById(1).performClick();
        KeyboardHost.idle();
        assertEquals(1, found.getAdapter().getItemCount());
    }

    /** A GIF still downloading when the recents tab opens is sent and listed first there. */
    @Test
    public void gifDownloadingWhileRecentsOpenIsStillSent() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        List<InputContentInfoCompat> received = new ArrayList<>();
        focusChatField(host, received);
        KeyboardHost.tap(host.find(4021));
        RecyclerView gifs = trendingGifs(host);
        tapRow(gifs, 0);
        AppTestRunner.waitFor(() -> received.size() == 1);

        // The keyboard opens the GIF panel anew after a send.
        RecyclerView again = trendingGifs(host);
        // The third GIF's download waits in line while Recent opens.
        CountDownLatch recentOpened = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                recentOpened.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        tapRow(again, 2);
        host.find(R.id.layout_category_list).findViewById(1).performClick();
        recentOpened.countDown();
        AppTestRunner.waitFor(() -> received.size() == 2);
        // The third GIF of Trending heads the recents that the panel keeps.
        assertTrue(AppPreferences.defaultPreferences(RuntimeEnvironment.getApplication()).getString("GiphyRecentlyUseKey", "")
                .startsWith("[{\"idGif\":\"gif3\""));
    }

    /** With contacts allowed, the contacts panel (from More) lists the device's contacts; a tap types name and number. */
    @Test
    public void contactIsTyped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        openFromMore(host, "contact");
        RecyclerView contacts = host.find(R.id.recycleview_contact);
        AppTestRunner.waitFor(() -> contacts.getAdapter() != null && contacts.findViewById(R.id.layout_contact_info) != null);
        contacts.findViewById(R.id.layout_contact_info).performClick();
        assertEquals("Mali 0812345678 ", host.text());
    }

    /**
     * The photo panel (from More) asks for the storage permission through the app; once the user allows it there,
     * the panel shows the gallery and a tapped photo is sent into the chat field as a PNG.
     */
    @Test
    public void galleryPhotoIsSentAfterThePermission() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMedia.photo = photo.getPath();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        List<InputContentInfoCompat> received = new ArrayList<>();
        focusChatField(host, received);
        openFromMore(host, "photo");
        host.find(R.id.button_allow).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity app = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(app.isFinishing());

        KeyboardHost.tap(host.find(R.id.button_keyboard));
        openFromMore(host, "photo");
        RecyclerView photos = host.find(R.id.recyclerview_content);
        KeyboardHost.idle();
        tapRow(photos, 0);
        assertEquals("image/png", received.get(0).getDescription().getMimeType(0));
        assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(received.get(0).getContentUri())));
    }

    /**
     * The season of the store's event schedule (today's date decides it) brings its effect to the keyboard, and
     * the bar's effect item switches the effect off and on again; out of season there is neither.
     */
    @Test
    public void seasonEffectFollowsTheScheduleAndItsSwitch() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        long asked = System.currentTimeMillis();
        AppTestRunner.waitFor(() -> !Setting.getEventInfoList().isEmpty() || System.currentTimeMillis() > asked + 2000);
        // The next field the keyboard comes up on uses the schedule the app has fetched.
        host.focusNewField(InputType.TYPE_CLASS_TEXT);
        EventInfo season = Setting.getActiveEventInfo();
        EventAnimation effect = ReflectionHelpers.getField(host.keyboard, "eventAnimation");
        View effectItem = host.find(4015);
        if (season == null) {
            assertNull(effect);
            assertNotEquals(View.VISIBLE, effectItem.getVisibility());
            return;
        }
        // snow: SnowAnimation, newyear: NewyearsAnimation, halloween: HalloweenAnimation...
        assertTrue(effect.getClass().getSimpleName().toLowerCase().startsWith(season.getEventName()));
        assertEquals(View.VISIBLE, effectItem.getVisibility());
        if (!season.getEventName().equals("newyear")) {
            long shown = System.currentTimeMillis();
            AppTestRunner.waitFor(() -> System.currentTimeMillis() > shown + 1000);
            // The first tap switches the running effect off, the next one on again.
            KeyboardHost.tap(effectItem);
            assertFalse(AppPreferences.defaultPreferences().getBoolean("ShowEventAnimationKeyBoard", true));
            if (effect.appUseParticle) {
                assertNull(effect.getConfettiManager());
            }
            KeyboardHost.tap(effectItem);
            assertTrue(AppPreferences.defaultPreferences().getBoolean("ShowEventAnimationKeyBoard", false));
        }
    }

    /** Without a subscription the weather-pack ad leads to the subscription page of the app. */
    @Test
    public void weatherAdLeadsToTheSubscriptionPage() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4030));
        host.find(R.id.ad_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(MainActivity.KEY_NEED_OPEN_INAPP_PREVIEW, false));
    }

    /** The device's contacts provider, answering the panel's two queries: the people, then a person's phone. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                if ("7".equals(selectionArgs[0])) {
                    rows.addRow(new Object[]{"0812345678"});
                }
            } else {
                rows.addRow(new Object[]{21, "Mali", null, 7});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's media provider with one photo in the gallery. */
    public static class DeviceMedia extends DeviceContacts {
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{photo, "1"});
            return rows;
        }
    }
}
