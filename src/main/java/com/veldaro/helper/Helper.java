/*
 * Static helpers for a themed keyboard app. They parse theme plist files, find downloaded theme
 * pack folders under the app files directory, and build backgrounds, bitmaps and fonts from those
 * folders. They also keep the favourite list and current theme in AppPreferences in line with the
 * packs on disk. Pack ids map to folder names by their trailing dot segment, so one
 * "downloaded_themepacks/<folder>" layout is read by the drawing methods and rewritten by the
 * copy, remove and default-setup methods. Removing a pack, editing favourites, refreshing
 * favourites and default setup all read and write the shared "CurrentUseTheme" and
 * "data_Keyboard_Favorites" entries. The rest covers news feed and timestamp storage, login and
 * rating dialogs, translation requests queued through Volley, permission and keyboard checks, a
 * store animation and looping video playback.
 */
package com.veldaro.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Property;
import android.util.SizeF;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.veldaro.apputilslibrary.rating.RatingManager;
import com.veldaro.component.PopupDialog;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.MediaPlayerManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FavoriteTheme;
import com.veldaro.object.FavoriteThemes;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.ItemHelper;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.pastelapp.FeedbackActivity;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.ObservingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the class is used without instances. The non-final public strings
 * below can be reassigned by any caller, and that changes every path built from them.
 */
public class Helper {

    /**
     * Log tag written by getAllDownloadedThemePack when a pack scan fails; getSimpleName makes it
     * "Helper".
     */
    private static String TAG = Helper.class.getSimpleName();

    /**
     * Cached results of the last checkStorage call. Each public storage query refreshes them
     * before reading, so an answer reflects the storage state at that call.
     */
    private static boolean externalStorageReadable;
    private static boolean externalStorageWritable;

    /**
     * Tablet keyboard height as a fraction of screen width in dp, chosen by orientation and by
     * whether Utils reports a 7-inch tablet. As decimals they are 127/512 ≈ 0.248, 166/512 ≈
     * 0.324, 0.505 and 202/512 ≈ 0.395. setBackgroundWithTheme multiplies the screen width by one
     * of them to get the height it crops the pad image to.
     */
    public static final float KEYBOARD_TABLET_7_RATIO_LANDSCAPE = (float)127 / 512;
    public static final float KEYBOARD_TABLET_RATIO_LANDSCAPE = (float)166 / 512;
    public static final float KEYBOARD_TABLET_7_RATIO_PORTRAIT = 0.505F;
    public static final float KEYBOARD_TABLET_RATIO_PORTRAIT = (float)202 / 512;

    /**
     * 216/320 = 0.675. getKeyboardZoomScale multiplies the screen width by this and then divides
     * by 216, so its height factor comes out equal to width / 320, the same as its width factor.
     */
    public static final float KEYBOARD_RATIO_PORTRAIT = (float) 216 / 320;
    public static final float KEYBOARD_RATIO_LANDSCAPE = 0.28521127F;

    /**
     * Passing this id to getPackFolderName yields "inapp1", the folder name that haveStartPack and
     * setupDefaultThemes look for under downloaded_themepacks.
     */
    public static String PACK_STARTER_PRODUCT_ID = "com.veldaro.pastelkeyboard.inapp1";

    /**
     * Returns the dictionary under the plist root of a theme file, built by
     * getDictionaryFromPlist. Every exception inside, parse errors included, is caught and turned
     * into a null result, so callers must null-check rather than rely on the declared exceptions.
     */
    public static Map getThemePlistContent(InputStream keyboardThemeSetFile) throws SAXException, ParserConfigurationException {

        Map plistContent = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not expand entity references coming from the theme file
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(keyboardThemeSetFile);
            // Normalizing merges adjacent text nodes, so getTextContent on keys and values returns
            // each string whole.
            document.getDocumentElement().normalize();

            // Only the first <plist> element is read. A file without one makes this null, the next
            // call throws, and the catch returns null.
            Element element = (Element) document.getElementsByTagName("plist").item(0);
            NodeList list = element.getChildNodes();
            // Starts empty, so a plist root with no element children yields an empty map rather
            // than null.
            plistContent = new HashMap();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);

                // Whitespace text nodes between tags are skipped. If the root holds more than one
                // element, each is parsed and the last one replaces the earlier results.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    plistContent = Helper.getDictionaryFromPlist(node);

                }
            }


        } catch (Exception e) {
            plistContent = null;
            e.printStackTrace();
        }

        return plistContent;
    }

    /**
     * Walks a <dict> element as alternating key and value elements. Example:
     * <key>name</key><string>Mint</string><key>tile</key><true/> gives {name=Mint, tile=true}.
     * Nested dicts recurse into maps, arrays become lists of strings, <true/> and <false/> become
     * Booleans, and every other value, numbers included, stays as its text. A repeated key keeps
     * the later value.
     */
    private static Map getDictionaryFromPlist(Node node) {
        String key = "";
        // Pair state: 0 means the next element is a key, 1 means it is that key's value. It
        // returns to 0 after each put, so a trailing key with no value is dropped.
        Integer status = 0;
        Map map = new HashMap();
        NodeList subNodeList = node.getChildNodes();
        for (int i = 0; i < subNodeList.getLength(); i++) {
            Node subNode = subNodeList.item(i);
            if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                if (status == 0) {
                    // The tag is not checked, so whichever element opens a pair supplies the key
                    // text.
                    key = subNode.getTextContent();
                    status = 1;
                } else {
                    Object value;
                    if (subNode.getNodeName().equals("dict")) {
                        value = Helper.getDictionaryFromPlist(subNode);
                    } else if (subNode.getNodeName().equals("array")) {
                        NodeList arrayNodeList = subNode.getChildNodes();

                        ArrayList arrayValue = new ArrayList();
                        for (int a = 0; a < arrayNodeList.getLength(); a++) {
                            Node node2 = arrayNodeList.item(a);
                            if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                // Array items are reduced to their text content, so a dict or
                                // nested array inside an array loses its structure and becomes one
                                // concatenated string.
                                arrayValue.add(node2.getTextContent());
                            }

                        }
                        value = arrayValue;

                    } else if (subNode.getNodeName().equals("true")) {
                        value = true;
                    } else if (subNode.getNodeName().equals("false")) {
                        value = false;
                    } else {
                        // Covers <string>, <integer>, <real>, <date> and any other tag, so callers
                        // convert numbers themselves.
                        value = subNode.getTextContent();
                    }

                    map.put(key, value);
                    status = 0;
                }
            }
        }

        return map;
    }

    /**
     * Decodes a Base64 image, re-encodes it as PNG and writes it to
     * profile_image/profile_image.png under the app files directory, replacing any earlier image.
     * Returns true only once the write and close finish, and false on IOException. Input that is
     * not valid Base64 or not a decodable image throws out of the method instead, since only
     * IOException is caught.
     */
    public static boolean saveImageProfile(Context context, String encodedImage) {
        boolean result = false;

        // create folder if not exist
        File folder = new File(context.getFilesDir(), PROFILE_IMAGE_FOLDER_NAME);
        if (!folder.exists()) {
            // mkdir makes just this one level, which is enough because the files directory already
            // exists.
            folder.mkdir();
        }

        // decode file
        byte[] imageData = Base64.decode(encodedImage, 0);
        // decodeByteArray returns null when the bytes are not an image format the platform can
        // read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        try {
            File file = new File(context.getFilesDir(), PROFILE_IMAGE_FOLDER_NAME + File.separator + PROFILE_IMAGE_FILE_NAME);
            OutputStream fOut = null;
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Relative path with no directory prefix, matching where saveImageProfile writes under
     * getFilesDir.
     */
    public static String getImageProfilePath() {
        return PROFILE_IMAGE_FOLDER_NAME + File.separator + PROFILE_IMAGE_FILE_NAME;
    }

    /**
     * Declared after their first use, which Java allows for static fields; saveImageProfile and
     * getImageProfilePath read them at call time.
     */
    public static String PROFILE_IMAGE_FOLDER_NAME = "profile_image";
    public static String PROFILE_IMAGE_FILE_NAME = "profile_image.png";

    /**
     * Writes to the "PastelKeyboardPreferences" file directly rather than through AppPreferences.
     * commit writes synchronously and returns only after the value is stored, unlike apply.
     */
    public static void setSharePreferenceValue(Context context, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences("PastelKeyboardPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the text after the last dot, so "com.veldaro.pastelkeyboard.inapp1" gives
     * "inapp1". With no dot the whole string is returned.
     */
    public static String getPackFolderName(String packInappId) {
        return packInappId.substring(packInappId.lastIndexOf(".") + 1);
    }

    public static Drawable getBuddyBarBackgroundWithTheme(Context context, KeyboardThemeColor theme) {

        if (theme.getBuddyBarBackgroundType() == null || !(theme.getBuddyBarBackgroundType().equals("bg") || theme.getBuddyBarBackgroundType().equals("tile"))) {
            // set buddybar background with color
            return theme.getBuddyBarBackgroundColorDrawable();
        }

        String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());
        // getPackFolderName keeps the text after the last dot, so pack
        // "com.veldaro.pastelkeyboard.inapp1" resolves to files/downloaded_themepacks/inapp1.
        if (new File(context.getFilesDir(), packFolderName).exists()) {

           String buddyBarBackgroundPath = packFolderName + File.separator + "bar-tile-" + theme.getThemeId() + "@2x.png";
           Bitmap originalbitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), buddyBarBackgroundPath).getPath());
           int bitmapWidth = originalbitmap.getWidth();
           int bitmapHeight = originalbitmap.getHeight();

           // Both axes scale by Utils.getDp() / 2. If getDp returns 3, a 40 x 40 tile becomes 60 x
           // 60 before tiling.
           float buddyBarScaledWidth = Utils.getDp() / 2;
           float buddyBarScaledHeight = Utils.getDp() / 2;
           Matrix matrix = new Matrix();
           matrix.postScale(buddyBarScaledWidth, buddyBarScaledHeight);
           // Filtering is on, so the resize uses bilinear sampling rather than nearest neighbour.
           Bitmap bitmapResized = Bitmap.createBitmap(originalbitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
           Drawable drawable = new BitmapDrawable(context.getResources(), bitmapResized);
           ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            return drawable;
        }

        return null;

    }

    /**
     * Returns the absolute pack folder path for the theme without checking that it exists, and
     * names no file inside it.
     */
    public static String getBackgroundAnimationPath(Context context, KeyboardThemeColor theme) {
        String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());
        return context.getFilesDir() + File.separator + packFolderName;
    }

    /**
     * Sets backgroundView's background from the theme. Type "bg" uses a full image: on tablets a
     * pad image cropped to the keyboard's aspect, on phones an image file chosen by orientation.
     * Type "tile" repeats a scaled tile. Any other type uses the theme colour. For "bg" and
     * "tile", a missing pack folder leaves the current background untouched. The background type
     * must be non-null, since equals is called on it directly.
     */
    public static void setBackgroundWithTheme(Context context, KeyboardThemeColor theme, View backgroundView, boolean isMainKeyboard) {

        if (theme.getBackgroundType().equals("bg") ||theme.getBackgroundType().equals("tile")) {

            String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            if (new File(context.getFilesDir(), packFolderName).exists()) {
                if (theme.getBackgroundType().equals("bg")) {
                    // Tablets crop one pad image so its aspect matches the keyboard's
                    // width-to-height ratio; phones load a whole image file unscaled.
                    if (Utils.isTablet(context)) {

                        String imagePath = "";
                        float ratio = 0;
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imagePath = packFolderName + File.separator + "bg-" +theme.getThemeId()+ "-pad-land@2x.png";
                            ratio = Utils.is7InchTablet(context) ? KEYBOARD_TABLET_7_RATIO_LANDSCAPE: KEYBOARD_TABLET_RATIO_LANDSCAPE;

                        } else {
                            imagePath = packFolderName + File.separator + "bg-" +theme.getThemeId()+ "-pad@2x.png";
                            ratio = Utils.is7InchTablet(context) ? KEYBOARD_TABLET_7_RATIO_PORTRAIT : KEYBOARD_TABLET_RATIO_PORTRAIT;

                        }
                        Bitmap originalbitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), imagePath).getPath());
                        int bitmapWidth = originalbitmap.getWidth();
                        int bitmapHeight = originalbitmap.getHeight();

                       // Crops the largest centred region of the image whose aspect equals the
                       // keyboard's, all in image pixels.
                       float keyboardWidthDp = Utils.getScreenWidthDp(context);
                       // The int cast truncates the keyboard height to whole dp before any ratio
                       // is taken from it.
                       float keyboardHeightDp = (int)(keyboardWidthDp * ratio);
                       // Example: width 800 dp and ratio 166/512 give height (int) 259.375 = 259.
                       // A 2400 x 700 image gives scale 700 / 259 ≈ 2.703, wanted width ≈ 2162 and
                       // dx ≈ 118.9, so the crop is 2162 x 700 at (118, 0).
                       float screenRatio = (float)bitmapHeight/keyboardHeightDp;
                       float wantedWidth = keyboardWidthDp*screenRatio;
                       float wantedHeight = screenRatio*keyboardHeightDp;
                       float dx = (bitmapWidth - wantedWidth)/2;
                       float dy = 0;
                       // When a full-height crop would be wider than the image, it switches to
                       // full width and centres vertically. Example: a 2048 x 700 image with the
                       // 800 x 259 keyboard gives wanted width ≈ 2162 > 2048, so height = 259 /
                       // 800 × 2048 ≈ 663 and dy ≈ 18.5, cropping 2048 x 663 at (0, 18).
                       if (wantedWidth > bitmapWidth) {
                           wantedHeight = keyboardHeightDp/keyboardWidthDp*bitmapWidth;
                           wantedWidth = bitmapWidth;
                           dx = 0;
                           dy = (bitmapHeight - wantedHeight) / 2;
                       }



                        // Debug logging of the crop inputs; it does not affect the result.
                        Log.d("image crop", "image width -> " +bitmapWidth);
                        Log.d("image crop", "image height -> " +bitmapHeight);
                        Log.d("image crop", "keyboard width -> " +keyboardWidthDp);
                        Log.d("image crop", "keyboard height -> " +keyboardHeightDp);
                       // The float casts truncate. Either branch keeps the rectangle inside the
                       // bitmap: full height with a centred width, or full width with a centred
                       // height.
                       Bitmap bitmapRatio = Bitmap.createBitmap(originalbitmap, (int)dx, (int)dy, (int)wantedWidth, (int)wantedHeight);
                       Drawable bgDrawable = new BitmapDrawable(context.getResources(), bitmapRatio);
                        backgroundView.setBackground(bgDrawable);

                    } else {
                        Drawable bgDrawable = null;
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            String filePath = context.getFilesDir() + File.separator + packFolderName + File.separator + "bg-" + theme.getThemeId() + "-5-land@2x.png";
                            bgDrawable = Drawable.createFromPath(filePath);
                        } else {
                            String filePath = context.getFilesDir() + File.separator + packFolderName + File.separator + "bg-" + theme.getThemeId() + "-4@2x.png";
                            if(!new File(filePath).exists()){
                                filePath = context.getFilesDir() + File.separator + packFolderName + File.separator + "bg-" + theme.getThemeId() +  "@2x.png";
                            }
                            bgDrawable = Drawable.createFromPath(filePath);
                        }

                        backgroundView.setBackground(bgDrawable);

                    }
                } else {
                    // Tile images scale by getDp() / 2 times the factor from getKeyboardZoomScale,
                    // then repeat in both directions. Example: getDp() 3 on a 411 dp wide screen
                    // gives 1.5 × 1.284 ≈ 1.93 on each axis.
                    String tilePath = packFolderName + File.separator + "tile-" + theme.getThemeId() + "@2x.png";
                    Bitmap originalbitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), tilePath).getPath());
                    int bitmapWidth = originalbitmap.getWidth();
                    int bitmapHeight = originalbitmap.getHeight();

                    float valueScale = Utils.getDp() / 2;

                    SizeF scale = getKeyboardZoomScale(context);
                    float scaledWidth = valueScale * scale.getWidth();
                    float scaledHeight = valueScale * scale.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaledWidth, scaledHeight);
                    Bitmap bitmapResized = Bitmap.createBitmap(originalbitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmapResized);
                    ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    backgroundView.setBackground(drawable);
                }
            }
        } else {
            // Colour themes: the main keyboard gets a transparent background instead when the
            // theme has an animation file, so whatever is drawn behind the view shows through;
            // other callers get the theme colour.
            if (isMainKeyboard) {
                backgroundView.setBackground(theme.getBackgroundColorDrawable());
                if (theme.getBackgroundAnimationFile() != null) {
                    backgroundView.setBackground(new ColorDrawable(Color.TRANSPARENT));

                }
            } else {
                backgroundView.setBackground(theme.getBackgroundColorDrawable());

            }
        }
    }
    /**
     * Passes isMainKeyboard as false, so a colour theme gets its colour drawable even when it has
     * an animation file.
     */
    public static void setBackgroundWithTheme(Context context, KeyboardThemeColor theme, View backgroundView) {
        setBackgroundWithTheme(context, theme, backgroundView, false);
    }

    /**
     * Returns width and height scale factors against a 320 by 216 reference. Both reduce to width
     * / 320; on a 411 dp screen each is about 1.284.
     */
    public static SizeF getKeyboardZoomScale(Context context) {
        float width = Utils.getScreenWidthDp(context);
        float scaledWidth = width/320;
        float scaledHeight = (width * KEYBOARD_RATIO_PORTRAIT)/216;
        return new SizeF(scaledWidth, scaledHeight);
    }

    /**
     * Maps a theme font name to its regular typeface: two names load from assets, "Nunito" loads
     * from font resources, and any other name falls back to Zen Maru Gothic regular. A null name
     * throws, because a switch on a String calls hashCode.
     */
    public static Typeface mapFont(Context context, String fontName) {

        switch (fontName) {
            case "Nunito":
                return Typeface.create(ResourcesCompat.getFont(context, R.font.nunito_regular), Typeface.NORMAL);
            case "CSPraJad":
                // createFromAsset reads the font file on every call; nothing is cached here.
                return Typeface.createFromAsset(context.getAssets(), "fonts/CSPraJad.otf");

            case "SukhumvitSet-Medium":
                return Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet.ttc");


            default:
                return Typeface.create(ResourcesCompat.getFont(context, R.font.zen_maru_gothic_regular), Typeface.NORMAL);

        }

    }

    /**
     * Bold counterpart of mapFont with the same fallback. "CSPraJad" and "SukhumvitSet-Medium"
     * both use THSarabunNew-Bold.ttf, so their bold face comes from a different file than the
     * regular face mapFont returns.
     */
    public static Typeface mapFontBold(Context context, String fontName) {

        switch (fontName) {
            case "Nunito":
                return Typeface.create(ResourcesCompat.getFont(context, R.font.nunito_bold), Typeface.NORMAL);
            case "CSPraJad":
                return Typeface.createFromAsset(context.getAssets(), "fonts/THSarabunNew-Bold.ttf");

            case "SukhumvitSet-Medium":
                return Typeface.createFromAsset(context.getAssets(), "fonts/THSarabunNew-Bold.ttf");


            default:
                return Typeface.create(ResourcesCompat.getFont(context, R.font.zen_maru_gothic_bold), Typeface.NORMAL);

        }

    }

    /**
     * Resolves four exact font names from font resources and returns null for any other name,
     * unlike mapFont and mapFontBold, which fall back to a default.
     */
    public static Typeface mapFontName(Context context, String fontName) {
        Typeface typeface = null;
        switch (fontName) {
            case "Avenir-Heavy":
                typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.avenir_heavy), Typeface.NORMAL);
                break;
            case "Avenir-LightOblique":
                typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.avenir_light_oblique), Typeface.NORMAL);
                break;
            case "SukhumvitSet-Bold":
                typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.sukhumvitsetbold), Typeface.NORMAL);
                break;
            case "SukhumvitSet-Light":
                typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.sukhumvitsetlight), Typeface.NORMAL);
                break;

        }

        return typeface;

    }

    /**
     * Each of the three storage queries re-reads the state through checkStorage before answering,
     * so the result follows mounts and unmounts between calls.
     */
    public static boolean isExternalStorageReadable() {
        checkStorage();
        return externalStorageReadable;
    }

    public static boolean isExternalStorageWritable() {
        checkStorage();
        return externalStorageWritable;
    }

    public static boolean isExternalStorageReadableAndWritable() {
        checkStorage();
        return externalStorageReadable && externalStorageWritable;
    }

    /**
     * The only writer of the two cached flags; each public storage query calls it first.
     */
    private static void checkStorage() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageWritable = true;
            externalStorageReadable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageReadable = true;
            externalStorageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            externalStorageWritable = false;
            externalStorageReadable = false;
        }

    }

    /**
     * Loads a pack from its folder under files/downloaded_themepacks, given either a folder name
     * or a full in-app id. The folder's theme_details.plist is parsed into a KeyboardPack, and
     * itemtheme.plist is used when the first file is absent. Any failure, such as a missing folder
     * or an unparsable file, returns null.
     */
    public static KeyboardPack getDownloadedThemePack(Context context, String themePackFolderName) {

        KeyboardPack pack = null;
        try {
            String packInAppId = themePackFolderName;
            // A dotted id takes its fourth segment, so "com.veldaro.pastelkeyboard.inapp1" becomes
            // "inapp1", while "inapp1" has no dot and is used as is. An id with two or three
            // segments throws on index 3, and the catch turns that into null.
            String[] packInAppIdArr = themePackFolderName.split("\\.");
            if (packInAppIdArr.length > 1) {
                packInAppId = packInAppIdArr[3];
            }

            String themePath = new File(context.getFilesDir(), "downloaded_themepacks").toString() + File.separator + packInAppId + File.separator;
            String themeSetPath = themePath + "theme_details.plist";
            File themeSetFile = new File(themeSetPath);

            // theme_details.plist is tried first. If neither file exists, the FileInputStream
            // constructor throws and null is returned.
            if (!themeSetFile.exists()) {
                themeSetPath = themePath + "itemtheme.plist";
                themeSetFile = new File(themeSetPath);
            }

            FileInputStream themeSetInputStream = new FileInputStream(themeSetFile);

            pack = new KeyboardPack(themeSetInputStream);

        } catch (Exception e) {
        }
        return pack;

    }

    /**
     * Lists the in-app ids of every pack folder that loads. An entry that fails to load is passed
     * to File.delete, which removes plain files and empty folders but returns false for a
     * non-empty folder. A missing downloaded_themepacks folder makes listFiles return null; the
     * exception that follows is caught and an empty list is returned.
     */
    public static ArrayList<String> getDownloadedPackInappId(Context context){
        ArrayList<String> array = new ArrayList<>();
        try {
            File dirFile = new File(context.getFilesDir(), "downloaded_themepacks");
            File[] fileArr = dirFile.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                KeyboardPack pack = getDownloadedThemePack(context, fileArr[i].getName());

                if (pack != null) {
                    array.add(pack.getPackInappId());
                } else {
                    fileArr[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Same scan as getDownloadedPackInappId, including deleting entries that fail to load, but
     * returns the packs themselves. For a logged-in user, a pack the profile lists as limited-time
     * is marked with whether that period has expired. An exception part way through is logged and
     * the packs gathered so far are returned.
     */
    public static KeyboardPacks getAllDownloadedThemePack(Context context) {
        KeyboardPacks packs = new KeyboardPacks();
        try {
            File dirFile = new File(context.getFilesDir(), "downloaded_themepacks");
            File[] fileArr = dirFile.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                KeyboardPack pack = getDownloadedThemePack(context, fileArr[i].getName());

                if (pack != null) {
                        if (Setting.isUserLoggedIn()) {
                            FreeDownloadItem item = Setting.getUserProfile().getLimitedTimePack(pack.getPackInappId());
                            if (item != null) {
                                pack.setPackIsLimitedTimeExpired(item.isPackExpired());
                            }
                        }
                        packs.addPack(pack);
                } else {
                    fileArr[i].delete();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getAllDownloadedThemePack error Helper");
        }

        return packs;
    }

    /**
     * Removes each downloaded pack whose id is in neither ownProductIdList nor the profile's
     * subscription-downloaded list; that second list is skipped when isPastKit is set or no
     * profile exists. A single "pack_remove_completed" notification is posted after the loop if
     * any pack was passed to removeDownloadedPack.
     */
    public static void removeNotOwnPack(Context context, List<String> ownProductIdList, boolean isPastKit) {
        boolean isRemoveCompleted = false;
        // This call also deletes pack folder entries that fail to load, through
        // getDownloadedPackInappId.
        List<String> downloadedPack =  Helper.getDownloadedPackInappId(context);

        List<String> subscribeDownloadedPack = new ArrayList<>(0);
        if (Setting.getUserProfile() != null && !isPastKit) {
            subscribeDownloadedPack = Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList();
        }

        for (String packInAppId : downloadedPack) {
            if (!ownProductIdList.contains(packInAppId) && !subscribeDownloadedPack.contains(packInAppId))  {
                Helper.removeDownloadedPack(context, packInAppId);
                isRemoveCompleted = true;

            }
        }

        if (isRemoveCompleted) {
            ObservingService.defaultService().postNotification("pack_remove_completed", null);
        }
    }

    /**
     * Deletes a pack folder and clears saved references to it. Favourites from that pack are
     * dropped, the current theme moves to the first remaining favourite when it came from that
     * pack, and the pack leaves StoreManager's version map and update list. Returns true only if
     * the folder existed; the preference cleanup runs either way.
     */
    public static boolean removeDownloadedPack(Context context, String packInAppId) {
        boolean isCompleted = false;

        String packFolderName = packInAppId;
        // The folder is the fourth dot-separated segment, so
        // "com.veldaro.pastelkeyboard.inapp1" maps to "inapp1". An id without dots is used as
        // the folder name unchanged.
        String[] packInAppIdArr = packInAppId.split("\\.");
        if (packInAppIdArr.length > 1) {
            packFolderName = packInAppIdArr[3];
        }

        File selectedPack = new File(context.getFilesDir(), "downloaded_themepacks" + File.separator + packFolderName);
        if (selectedPack.exists()) {
             // The folder goes before the favourites are edited, so if setupDefaultThemes runs
             // below it cannot pick this pack from disk again.
             Utils.deleteRecursive(selectedPack);
            isCompleted = true;

        }

        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type keyboardSetType = new TypeToken<KeyboardThemes>() {}.getType();
        Type keyboardThemeType = new TypeToken<KeyboardTheme>() {}.getType();

        // Both values are read through Gson TypeToken types and must already be saved, since their
        // fields are used without null checks.
        KeyboardTheme currentTheme = preferences.getObject("CurrentUseTheme", keyboardThemeType);
        KeyboardThemes favoriteThemes = preferences.getObject("data_Keyboard_Favorites", keyboardSetType);
        List<KeyboardTheme> favoriteThemeList = new ArrayList<KeyboardTheme>();

        boolean isChangeCurrentTheme = false;
        // Iterator.remove deletes during the walk without the ConcurrentModificationException that
        // List.remove inside a for-each loop would raise.
        for (Iterator<KeyboardTheme> iterator = favoriteThemes.items.iterator(); iterator.hasNext(); ) {
            KeyboardTheme tempTheme = iterator.next();
            if (tempTheme.getPackInappId().equals(packInAppId)) {
                // Compares pack ids, so the current theme is replaced whenever it belongs to the
                // removed pack, as long as at least one favourite from that pack was found.
                if (currentTheme.getPackInappId().equals(tempTheme.getPackInappId())) {
                    isChangeCurrentTheme = true;

                }
                iterator.remove();
            }
        }


        // If no favourite is left, setupDefaultThemes rebuilds the list and the current theme from
        // the packs still on disk, and the edited list here is not saved.
        if (favoriteThemes.items.size() == 0) {
            Helper.setupDefaultThemes(context, true);

        } else {
            if (isChangeCurrentTheme) {
                // The first remaining favourite becomes current. Example: favourites [P1, Q2, P3]
                // with current P3 and pack P removed leave [Q2], so Q2 becomes current.
                preferences.setObject("CurrentUseTheme", favoriteThemes.items.get(0), keyboardThemeType);

            }
            preferences.setObject("data_Keyboard_Favorites", favoriteThemes, keyboardSetType);
        }

        // The version map is read, edited and written back whole, so the removed id no longer has
        // a stored version.
        Map currentPackVersionList = StoreManager.getInstance(context).getCurrentPackVersionList();
        currentPackVersionList.remove(packInAppId);
        StoreManager.getInstance(context).setCurrentPackVersionList(currentPackVersionList);

        StoreManager.getInstance(context).removeNeedUpdatePack(packInAppId);

        return isCompleted;
    }

    /**
     * Returns the drawable at downloaded_themepacks/<packFolderName>/<drawableName>, or null when
     * createFromPath cannot read that file. packFolderName must be a folder name, not a full
     * in-app id.
     */
    public static Drawable getDownloadedPackDrawable(Context context, String packFolderName, String drawableName) {

        File file = new File(context.getFilesDir(), "downloaded_themepacks" + File.separator + packFolderName + File.separator + drawableName);
        return Drawable.createFromPath(file.getPath());

    }

    /**
     * Copies each file under the auto_correct asset folder into the database folder inside the app
     * data directory. Files already present are skipped, not overwritten, so repeated calls copy
     * only what is missing. Any exception stops the loop and is printed.
     */
    public static void copyAutoCorrectBundleAssetsToStorage(Context context) {
        AssetManager assetManager = context.getAssets();

        File folder = new File(context.getApplicationInfo().dataDir + "", context.getResources().getString(R.string.database_folder_name));
        if (!folder.exists()) {
            folder.mkdir();
        }

        try {
            String[] folderNameArr = assetManager.list("auto_correct");
            for (int i = 0;  i < folderNameArr.length; i++) {
                String fileName = folderNameArr[i];
                File destinationFile = new File(folder, fileName);
                String sourceFile = "auto_correct" + "/" + fileName;
                if (!destinationFile.exists()) {
                    Utils.copyAsset(assetManager.open(sourceFile), destinationFile);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each asset folder under themepacks into files/downloaded_themepacks under the same
     * name. The existence check is per pack folder: a folder already on disk is skipped whole, so
     * later calls never add or refresh files inside it. An error stops the remaining copies and is
     * printed.
     */
    public static void copyBundleAssetToStorage(Context context) {
        AssetManager assetManager = context.getAssets();

        File folder = new File(context.getFilesDir(), "downloaded_themepacks");
        if (!folder.exists()) {
            folder.mkdir();
        }


        try {
            String[] folderNameArr = assetManager.list("themepacks");
            for (int i = 0;  i < folderNameArr.length; i++) {
                String fileName = folderNameArr[i];
                File destinationFile = new File(context.getFilesDir(), "downloaded_themepacks" + File.separator + fileName);
                if (!destinationFile.exists()) {
                    destinationFile.mkdir();

                    // Asset names use forward slashes, and File.separator is "/" on Android, so
                    // these joins give valid asset paths.
                    String sourceFolder = "themepacks" + File.separator + folderNameArr[i];

                    String[] bundleAssetFilesArr =  assetManager.list(sourceFolder);
                    for (int m = 0; m < bundleAssetFilesArr.length; m++) {
                        File insideFile = new File(destinationFile, bundleAssetFilesArr[m]);
                        String sourceFile = sourceFolder + File.separator + bundleAssetFilesArr[m];
                        Utils.copyAsset(assetManager.open(sourceFile), insideFile);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks for the starter pack folder, the same "inapp1" folder that PACK_STARTER_PRODUCT_ID
     * maps to.
     */
    public static boolean haveStartPack(Context context) {
        File file = new File(context.getFilesDir(), "downloaded_themepacks/inapp1");
        return file.exists();
    }

    /**
     * Builds default favourites and a current theme when none are saved or when forced. If an
     * "inapp1" folder exists, the favourites are that pack's themes with ids 93 and 94; otherwise
     * they are the first theme of the first folder listed. The first favourite becomes the current
     * theme. Any failure, such as an empty or missing packs folder, is printed and leaves both
     * preferences unchanged.
     */
    public static void setupDefaultThemes(Context context, boolean forceSetNewStarterPack) {
        try {

            KeyboardThemes newDefaultFavThemeSet = new KeyboardThemes();
            KeyboardTheme userTheme = new KeyboardThemeColor();
            AppPreferences preferences = AppPreferences.defaultPreferences(context);
            Type keyboardSetType = new TypeToken<KeyboardThemes>() {}.getType();
            Type keyboardThemeType = new TypeToken<KeyboardTheme>() {}.getType();

            // Does nothing when favourites are already saved and no force is asked for.
            if (preferences.isObjectNull("data_Keyboard_Favorites") || forceSetNewStarterPack) {
                try {
                    boolean isStarterPack = false;

                    KeyboardPacks downloadedThemePacks = new KeyboardPacks();

                    File dirFile = new File(context.getFilesDir(), "downloaded_themepacks");
                    File[] fileArr = dirFile.listFiles();
                    // In this loop only the presence of the starter folder matters; the first
                    // match builds the list and breaks.
                    for (int i = 0; i < fileArr.length; i++) {
                        if (fileArr[i].getName().equals("inapp1")) {

                            // Favorite theme for new starter pack
                            FavoriteTheme themeA = new FavoriteTheme(93,
                                    "inapp1",
                                    1);

                            FavoriteTheme themeB = new FavoriteTheme(94,
                                        "inapp1",
                                    2);

                            List<FavoriteTheme> favoriteThemeList = new ArrayList<>();
                            favoriteThemeList.add(themeA);
                            favoriteThemeList.add(themeB);

                            FavoriteThemes favoriteThemes = new FavoriteThemes(favoriteThemeList);

                            KeyboardPack downloadedThemePack = null;
                            // For each favourite in order, every theme in its pack with the same
                            // id is added, so the result follows the favourite order 93 then 94,
                            // and an id the pack lacks adds nothing.
                            for (int c = 0; c < favoriteThemes.size(); c++) {
                                FavoriteTheme theme = favoriteThemes.get(c);
                                if (downloadedThemePack == null || downloadedThemePack.getPackInappId() != theme.getPackInappId()) {
                                    downloadedThemePack = Helper.getDownloadedThemePack(context, theme.getPackInappId());
                                }

                                for (int t = 0; t < downloadedThemePack.getThemes().items.size(); t++) {
                                    KeyboardTheme keyboardTheme = downloadedThemePack.getThemes().items.get(t);
                                    if (theme.getThemeId() == keyboardTheme.getThemeId()) {

                                        newDefaultFavThemeSet.addTheme(keyboardTheme);

                                    }
                                }

                            }

                            isStarterPack = true;
                            break;
                        }
                    }

                    if (!isStarterPack) {

                        // Without the starter pack, the first entry from listFiles supplies the
                        // default. listFiles guarantees no order, so which pack that is can differ
                        // between devices. An empty folder throws here and nothing is saved.
                        String packFolderName = fileArr[0].getName();
                        KeyboardPack downloadedThemePack = Helper.getDownloadedThemePack(context, packFolderName);
                        // Each debug log dereferences the pack, so a pack that fails to load
                        // throws here and the catch skips saving.
                        Log.d("keyboard crash", "keyboard crash"+packFolderName);
                        Log.d("keyboard crash", "keyboard crash"+downloadedThemePack.getPackName());
                        Log.d("keyboard crash", "keyboard crash"+String.valueOf(downloadedThemePack.getThemes().items.size()));
                        Log.d("keyboard crash", "keyboard crash"+downloadedThemePack.getThemes().get(0).getThemeName());

                        newDefaultFavThemeSet.addTheme(downloadedThemePack.getThemes().get(0));
                    }
                    Log.d("keyboard crash 2", "keyboard crash 2"+newDefaultFavThemeSet.get(0).getThemeName());


                    // Both preferences are written only after the list is built, so a failure
                    // above leaves the old values in place.
                    userTheme = newDefaultFavThemeSet.get(0);
                    preferences.setObject("CurrentUseTheme", userTheme ,keyboardThemeType);
                    preferences.setObject("data_Keyboard_Favorites", newDefaultFavThemeSet, keyboardSetType);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns whether the favorite list changed and the UI should refresh. Removal is refused when
     * no favorite would remain, so this path never empties the list. The list is saved either
     * way.
     */
    public static boolean saveThemeFavorite(Context context, KeyboardTheme theme, boolean isFavorite) {

        boolean isRefresh = false;
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type keyboardSetType = new TypeToken<KeyboardThemes>() {}.getType();
        Type keyboardThemeType = new TypeToken<KeyboardTheme>() {}.getType();

        KeyboardTheme currentTheme = preferences.getObject("CurrentUseTheme", keyboardThemeType);
        KeyboardThemes themeSet = preferences.getObject("data_Keyboard_Favorites", keyboardSetType);

        if (isFavorite) {
            themeSet.addThemeCheckExist(theme);
            // Sets KeyFavoriteNewThemeStatus once; after the first favourite it stays true and
            // this write is skipped.
            if (!preferences.getBoolean("KeyFavoriteNewThemeStatus", false)) {
                preferences.setBoolean("KeyFavoriteNewThemeStatus", true);
            }

            isRefresh = true;
        } else {
            // Counts the favorites left once the theme and its pack's auto-change themes go.
            int remaining = 0;
            for (KeyboardTheme keyboardTheme : themeSet.items) {
                if (!keyboardTheme.getThemeId().equals(theme.getThemeId())
                        && !(keyboardTheme.getPackInappId().equals(theme.getPackInappId()) && keyboardTheme.isAutoChangeTheme())) {
                    remaining++;
                }
            }
            if (remaining > 0) {

                // Walks backwards so removing entries does not shift the ones still to visit.
                // Example with A1 and A2 in pack P, A2 an auto-change theme, and B1 in pack Q:
                // favourites [A1, A2, B1] with A1 removed count only B1, so A2 and then A1 go,
                // leaving [B1]; favourites [A1, A2] count 0 and nothing is removed.
                for (int i = themeSet.items.size() - 1; i >= 0; i--) {
                    KeyboardTheme keyboardTheme = themeSet.items.get(i);
                    if (keyboardTheme.getPackInappId().equals(theme.getPackInappId()) && keyboardTheme.isAutoChangeTheme()) {
                        themeSet.removeTheme(keyboardTheme);
                    }
                }

                themeSet.removeTheme(theme);
                // If the removed theme was current, the first favourite left in the list becomes
                // current.
                if (currentTheme.getThemeId().equals(theme.getThemeId())) {
                    KeyboardTheme themeToApply = themeSet.items.get(0);
                    preferences.setObject("CurrentUseTheme",themeSet.get(0), keyboardThemeType);

                }
                isRefresh = true;

            }


        }

        preferences.setObject("data_Keyboard_Favorites", themeSet, keyboardSetType);

        return isRefresh;

    }

    /**
     * Replaces the whole saved favourite list with themeSet; the current theme is not touched.
     */
    public static void saveThemeFavorite(Context context, KeyboardThemes themeSet) {
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type keyboardSetType = new TypeToken<KeyboardThemes>() {}.getType();

        preferences.setObject("data_Keyboard_Favorites", themeSet, keyboardSetType);
    }

    /**
     * Returns true when this keyboard's input method id, taken from the inputmethod_id string
     * resource, is among the user's enabled input methods. Being enabled does not mean being
     * selected; checkDefaultKeyboard covers that.
     */
    public static boolean checkEnableKeyboard(Context context) {
        String packageName = context.getString(R.string.inputmethod_id);
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeEnable = imeManager.getEnabledInputMethodList();

        boolean valid = false;
        for (int i = 0; i < imeEnable.size(); i++) {
            if (imeEnable.get(i).getId().equals(packageName)) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    /**
     * True only when the system's default input method id equals the same resource string, that
     * is, when this keyboard is the one selected.
     */
    public static boolean checkDefaultKeyboard(Context context) {
        String inputMethodId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        String currentPackageName = context.getString(R.string.inputmethod_id);
        if(inputMethodId.equals(currentPackageName)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats any string with a comma as an "r,g,b" colour: "255,200,0" gives true and "#FFC800"
     * gives false.
     */
    public static boolean isRGB(String str) {
        String[] arr = str.split(",");
        if (arr.length > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the first three comma parts are exactly "255"; null gives false. Parts are
     * compared as text, so "255, 255, 255" with spaces gives false. A non-null string needs at
     * least three parts, or the indexing throws.
     */
    public static boolean isWhiteColor(String str) {
        if (str != null) {
            String[] arr = str.split(",");
            if (arr[0].equals("255") && arr[1].equals("255") && arr[2].equals("255")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Thin wrapper around Utils.dpToPixel.
     */
    public static float convertDpToPixels(Context context, float dp) {
        return Utils.dpToPixel(context, dp);
    }

    //Get Bitmap shiftbutton Image with theme
    public static Bitmap getBottomRowBitMapImage(Context context, KeyboardThemeColor theme, String buttonSizeString) {

        String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());

        if (new File(context.getFilesDir(), packFolderName).exists() && theme.getButtonShiftBackgroundType() != null && theme.getButtonShiftBackgroundType().equals("bg") && buttonSizeString != null) {
            String buttonShiftPath = packFolderName + File.separator + theme.getThemeId() + "_"+ buttonSizeString + "@2x.png";
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + buttonShiftPath);
            return bitmap;
        }

        return null;

    }

    //Get Bitmap Pattern button image with theme
    public static Bitmap getPatternButtonBitMapImage(Context context, KeyboardThemeColor theme, int index) {

        String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());

        if (new File(context.getFilesDir(), packFolderName).exists() && theme.getButtonBackgroundType() != null && theme.getButtonBackgroundType().equals("bg")) {
            String buttonPatternPath = packFolderName + File.separator + theme.getThemeId() + "_ABCButton-" + Integer.toString(index) + "@2x.png";
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + buttonPatternPath);
            return bitmap;
        }

        return null;

    }

    //Get Bitmap NormalButton Image with theme
    public static Bitmap getButtonBitMapImage(Context context, KeyboardThemeColor theme) {

        String packFolderName = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());

        if (new File(context.getFilesDir(), packFolderName).exists() && theme.getButtonBackgroundType() != null && theme.getButtonBackgroundType().equals("bg")) {
            String buttonPath = packFolderName + File.separator + theme.getThemeId() + "_ABCButton@2x.png";
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + buttonPath);
            return bitmap;
        }

        return null;

    }

    /**
     * Rebuilds the favourites from freshly loaded packs. Each saved favourite is replaced by the
     * theme with the same pack and theme id from disk, and favourites whose pack or theme is gone
     * are dropped. The current theme is swapped for a fresh copy whose theme id matches; if it is
     * dropped it stays as saved. Loading the packs also deletes entries that fail to load.
     */
    public static void refreshAllFavoriteTheme(Context context) {
        Log.d("RefreshAllFavoriteTheme", ": Refresh All Favorite Theme.");
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type keyboardSetType = new TypeToken<KeyboardThemes>() {}.getType();
        Type keyboardThemeType = new TypeToken<KeyboardTheme>() {}.getType();

        KeyboardThemes themeSet = preferences.getObject("data_Keyboard_Favorites", keyboardSetType);
        KeyboardTheme currentTheme = preferences.getObject("CurrentUseTheme", keyboardThemeType);
        KeyboardPacks packs = getAllDownloadedThemePack(context);
        KeyboardThemes newFavoriteThemes = new KeyboardThemes();
        for (KeyboardTheme theme : themeSet.items)  {
            boolean found = false;
            for (KeyboardPack pack : packs.getPacks()) {
                if (pack.getPackInappId().equals(theme.getPackInappId())) {

                    for (KeyboardTheme sameTheme : pack.getThemes().items) {
                        if (sameTheme.getThemeId().equals(theme.getThemeId())) {
                            // Matches the current theme by theme id alone, not by pack id.
                            if (sameTheme.getThemeId().equals(currentTheme.getThemeId())) {
                                preferences.setObject("CurrentUseTheme", sameTheme, keyboardThemeType);
                            }


                            newFavoriteThemes.addTheme(sameTheme);
                            found = true;
                            break;
                        }
                    }

                }
                // Stops scanning packs once this favourite is matched; an unmatched favourite
                // checks every pack and is left out.
                if (found) {
                    break;
                }
            }
        }

        preferences.setObject("data_Keyboard_Favorites", newFavoriteThemes, keyboardSetType);
    }

    public static boolean isAutoCorrectEnabled(Context context) {
        // Uses the one-argument getBoolean, so an unset key yields whatever default AppPreferences
        // applies.
        return AppPreferences.defaultPreferences(context).getBoolean("SettingAutoCorrectEnabled");
    }

    // News Feed
    public static void setNewsFeedItems(Context context, List<ItemHelper> array) {
        // News feed items are stored as one list under "ApplicationNewsFeed", read and written
        // whole through the Gson List<ItemHelper> type.
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type arrayListType = new TypeToken<List<ItemHelper>>() {}.getType();

        preferences.setObject("ApplicationNewsFeed", array, arrayListType);
    }

    public static List<ItemHelper> getNewsFeedItems(Context context) {
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type arrayListType = new TypeToken<List<ItemHelper>>() {}.getType();

        // May be null when nothing has been saved; the add methods below treat null as an empty
        // list.
        List<ItemHelper> array = preferences.getObject("ApplicationNewsFeed", arrayListType);

        return array;
    }

    /**
     * Read-modify-write of the whole list, appending at the end without checking for an item with
     * the same id.
     */
    public static void addNewsFeedItem(Context context, ItemHelper newsFeedItemHelper) {
        List<ItemHelper> currentNewsFeedItems = getNewsFeedItems(context);

        if (currentNewsFeedItems == null) {
            currentNewsFeedItems = new ArrayList<>();
        }

        currentNewsFeedItems.add(newsFeedItemHelper);

        setNewsFeedItems(context, currentNewsFeedItems);

    }

    public static void setDeletedNewsFeedItems(Context context, List<ItemHelper> array) {
        // Deleted items use their own key, "ApplicationDeletedNewsFeed", with the same storage
        // pattern as the feed.
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type arrayListType = new TypeToken<List<ItemHelper>>() {}.getType();

        preferences.setObject("ApplicationDeletedNewsFeed", array, arrayListType);
    }

    public static List<ItemHelper> getDeletedNewsFeedItems(Context context) {
        AppPreferences preferences = AppPreferences.defaultPreferences(context);
        Type arrayListType = new TypeToken<List<ItemHelper>>() {}.getType();

        List<ItemHelper> array = preferences.getObject("ApplicationDeletedNewsFeed", arrayListType);

        return array;
    }

    public static void addDeletedNewsFeedItems(Context context, ItemHelper newsFeedItemHelper) {
        // Appends to the deleted list the same way addNewsFeedItem appends to the feed.
        List<ItemHelper> currentNewsFeedItems = getDeletedNewsFeedItems(context);

        if (currentNewsFeedItems == null) {
            currentNewsFeedItems = new ArrayList<>();
        }

        currentNewsFeedItems.add(newsFeedItemHelper);

        setDeletedNewsFeedItems(context, currentNewsFeedItems);

    }

    /**
     * Stores the current Unix time in whole seconds as a decimal string; a millisecond clock of
     * 12,345,678 stores "12345".
     */
    public static void setLatestGetNewsFeedTimeStamp(Context context) {
        long currentEpochTime = System.currentTimeMillis() / 1000;
        String currentEpochTimeString = Long.toString(currentEpochTime);
        AppPreferences.defaultPreferences(context).setString("ApplicationLatestGetNewsFeedTimeStamp", currentEpochTimeString);
    }

    /**
     * Same pattern for the weather fetch time under its own key.
     */
    public static void setLatestGetWeatherTimeStamp(Context context) {
        long currentEpochTime = System.currentTimeMillis() / 1000;
        String currentEpochTimeString = Long.toString(currentEpochTime);
        AppPreferences.defaultPreferences(context).setString("ApplicationLatestGetWeatherTimeStamp", currentEpochTimeString);
    }

    /**
     * Same pattern, stored under "KeyDiscontinuedSavedDate".
     */
    public static void setLatestGetDiscontinuePacksTimeStamp(Context context) {
        long currentEpochTime = System.currentTimeMillis() / 1000;
        String currentEpochTimeString = Long.toString(currentEpochTime);
        AppPreferences.defaultPreferences(context).setString("KeyDiscontinuedSavedDate", currentEpochTimeString);
    }

    /**
     * Parses the stored seconds. An unset key reads as "0", which makes the elapsed-time checks
     * below return true; a non-numeric stored string throws NumberFormatException.
     */
    public static long getLatestGetNewsFeedTimeStamp(Context context) {
        String latestEpochTimeString = AppPreferences.defaultPreferences(context).getString("ApplicationLatestGetNewsFeedTimeStamp", "0");
        return Long.parseLong(latestEpochTimeString, 10);
    }

    public static long getLatestGetWeatherTimeStamp(Context context) {
        String latestEpochTimeString = AppPreferences.defaultPreferences(context).getString("ApplicationLatestGetWeatherTimeStamp", "0");
        return Long.parseLong(latestEpochTimeString, 10);
    }

    /**
     * General form for any key that holds a seconds string.
     */
    public static long getLatestTimeStampForKey(Context context, String key) {
        String latestEpochTimeString = AppPreferences.defaultPreferences(context).getString(key, "0");
        return Long.parseLong(latestEpochTimeString, 10);
    }

    /**
     * The difference is in seconds. True when more than 86,400 seconds (one day) have passed since
     * the stored time; exactly one day gives false.
     */
    public static boolean isLatestGetNewsFeedMoreThanOneDay(Context context) {
        long latestGetNewsFeedTimeStamp = getLatestGetNewsFeedTimeStamp(context);
        long milliSinceEpoch = (System.currentTimeMillis() / 1000) - latestGetNewsFeedTimeStamp;
        if (milliSinceEpoch > 60*60*24) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Threshold is 600 seconds. Example: stored 1,000 and now 1,601 gives 601 > 600, true; now
     * 1,600 gives false.
     */
    public static boolean isLatestGetWeatherMoreThanTenMinute(Context context) {
        long latestGetNewsFeedTimeStamp = getLatestGetWeatherTimeStamp(context);
        long milliSinceEpoch = (System.currentTimeMillis() / 1000) - latestGetNewsFeedTimeStamp;
        if (milliSinceEpoch > 60*10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the same "ApplicationLatestGetNewsFeedTimeStamp" key as getLatestGetNewsFeedTimeStamp,
     * so the recommend-theme check and the news feed check share one stored time.
     */
    public static long getLatestGetRecommendThemeTimeStamp(Context context) {
        String latestEpochTimeString = AppPreferences.defaultPreferences(context).getString("ApplicationLatestGetNewsFeedTimeStamp", "0");
        return Long.parseLong(latestEpochTimeString, 10);
    }

    public static long getLatestGetDiscontinuedTimeStamp(Context context) {
        String latestEpochTimeString = AppPreferences.defaultPreferences(context).getString("KeyDiscontinuedSavedDate", "0");
        return Long.parseLong(latestEpochTimeString, 10);
    }

    /**
     * Same one-day threshold as isLatestGetNewsFeedMoreThanOneDay, over the same stored timestamp.
     */
    public static boolean isLatestGetRecommendThemeMoreThanOneDay(Context context) {
        long latestGetNewsFeedTimeStamp = getLatestGetRecommendThemeTimeStamp(context);
        long milliSinceEpoch = (System.currentTimeMillis() / 1000) - latestGetNewsFeedTimeStamp;
        if (milliSinceEpoch > 60*60*24) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares elapsed seconds with hour × 3600, so hour 24 gives 86,400. hour is unboxed, so null
     * throws; the int product overflows only above about 596,000 hours.
     */
    public static boolean isLatestGetDiscontinuePacksMoreThan(Context context, Integer hour) {
        long latestGetNewsFeedTimeStamp = getLatestGetDiscontinuedTimeStamp(context);
        long milliSinceEpoch = (System.currentTimeMillis() / 1000) - latestGetNewsFeedTimeStamp;
        if (milliSinceEpoch > 60 * 60 * hour) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses request code 18, which comes back to the activity's onActivityResult.
     */
    public static void startLoginActivity(final Activity activity, final KeyboardPack packItem) {
        startLoginActivity(activity, packItem, 18);
    }

    /**
     * Shows a sign-in prompt. The positive button opens MainLoginActivity for a result with
     * packItem under "downloadPack", so KeyboardPack must be Parcelable or Serializable for that
     * putExtra to compile. The negative button only closes the dialog.
     */
    public static void startLoginActivity(final Activity activity, final KeyboardPack packItem, final int requestCode) {
        String title = activity.getString(R.string.dialog_download_sign_in_title);
        String msg = activity.getString(R.string.dialog_download_sign_in_message);
        String buttonText = activity.getString(R.string.dialog_download_sign_in_button);
        String closeButtonText = activity.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(activity, msg);
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent myIntent = new Intent(activity, MainLoginActivity.class);
                myIntent.putExtra("downloadPack", packItem);
                activity.startActivityForResult(myIntent, requestCode);
            }
        });
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        diag.DialogShow();
    }

    /**
     * Same dialog shape with the product sign-in texts and an empty message; no extra is passed to
     * the login screen.
     */
    public static void startLoginFromOtherDigitalProduct(final Activity activity, final int requestCode) {
        String title = activity.getString(R.string.dialog_product_sign_in_title);
        String buttonText = activity.getString(R.string.dialog_product_sign_in_button);
        String closeButtonText = activity.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(activity, "");
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent myIntent = new Intent(activity, MainLoginActivity.class);
                activity.startActivityForResult(myIntent, requestCode);
            }
        });
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        diag.DialogShow();
    }

    /**
     * Same behaviour as startLoginFromOtherDigitalProduct; only the caller's request code differs.
     */
    public static void startLoginFromOtherPhysicalProductIconClick(final Activity activity, final int requestCode) {
        String title = activity.getString(R.string.dialog_product_sign_in_title);
        String buttonText = activity.getString(R.string.dialog_product_sign_in_button);
        String closeButtonText = activity.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(activity, "");
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent myIntent = new Intent(activity, MainLoginActivity.class);
                activity.startActivityForResult(myIntent, requestCode);
            }
        });
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        diag.DialogShow();
    }

    /**
     * Same behaviour as startLoginFromOtherDigitalProduct; only the caller's request code differs.
     */
    public static void startLoginFromCartPhysicalProductIconClick(final Activity activity, final int requestCode) {
        String title = activity.getString(R.string.dialog_product_sign_in_title);
        String buttonText = activity.getString(R.string.dialog_product_sign_in_button);
        String closeButtonText = activity.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(activity, "");
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent myIntent = new Intent(activity, MainLoginActivity.class);
                activity.startActivityForResult(myIntent, requestCode);
            }
        });
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        diag.DialogShow();
    }

    /**
     * Passes only the product name under "physicalproduct", not the item itself.
     */
    public static void startLoginPhysicalProduct(final Activity activity, final PhysicalProductItem packItem, final int requestCode) {
        String title = activity.getString(R.string.dialog_product_sign_in_title);
        String buttonText = activity.getString(R.string.dialog_product_sign_in_button);
        String closeButtonText = activity.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(activity, "");
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent myIntent = new Intent(activity, MainLoginActivity.class);
                myIntent.putExtra("physicalproduct", packItem.getProductName());
                activity.startActivityForResult(myIntent, requestCode);
            }
        });
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        diag.DialogShow();
    }

    /**
     * Builds the download sign-in dialog but does not show it, leaving both button actions and the
     * DialogShow call to the caller.
     */
    public static PopupDialog createLoginDialog(Context context,
                                                DialogInterface.OnClickListener clickListenerForPositiveButton,
                                                DialogInterface.OnClickListener clickListenerForNegativeButton) {
        String title = context.getString(R.string.dialog_download_sign_in_title);
        String msg = context.getString(R.string.dialog_download_sign_in_message);
        String buttonText = context.getString(R.string.dialog_download_sign_in_button);
        String closeButtonText = context.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(context, msg);
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, clickListenerForPositiveButton);
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, clickListenerForNegativeButton);
        return diag;
    }

    /**
     * Same as createLoginDialog except for the wish list message.
     */
    public static PopupDialog createLoginDialogFromWishList(Context context,
                                                DialogInterface.OnClickListener clickListenerForPositiveButton,
                                                DialogInterface.OnClickListener clickListenerForNegativeButton) {
        String title = context.getString(R.string.dialog_download_sign_in_title);
        String msg = context.getString(R.string.text_dialog_login_wish_list);
        String buttonText = context.getString(R.string.dialog_download_sign_in_button);
        String closeButtonText = context.getString(R.string.dialog_cancel_button_title);

        PopupDialog diag = new PopupDialog(context, msg);
        diag.alertDialogBuilder.setTitle(title);
        diag.alertDialogBuilder.setPositiveButton(buttonText, clickListenerForPositiveButton);
        diag.alertDialogBuilder.setNegativeButton(closeButtonText, clickListenerForNegativeButton);
        return diag;
    }

    /**
     * Moves feed items with the given id to the deleted list. Every matching item is appended to
     * the deleted list, but only the last match is removed from the feed, and only after the loop,
     * so the list is not changed while it is iterated. A missing feed or no match changes nothing.
     */
    public static void moveNewsFeedItemToDeletedNewsFeedItems(Context context, int newsFeedIdToDelete) {
       List<ItemHelper>  currentNewsFeedItems = getNewsFeedItems(context);
        ItemHelper itemHelperToRemove = null;

        if (currentNewsFeedItems != null) {

            for (ItemHelper tempItemHelper : currentNewsFeedItems) {
                if (tempItemHelper.getItemId() == newsFeedIdToDelete) {
                    addDeletedNewsFeedItems(context, tempItemHelper);
                    itemHelperToRemove = tempItemHelper;


                }
            }

            if (itemHelperToRemove != null) {
                currentNewsFeedItems.remove(itemHelperToRemove);
                setNewsFeedItems(context, currentNewsFeedItems);

            }

        }

    }

    public static void setMicroPhoneCautionBadgeDisplayStatus(Context context, boolean status) {
        AppPreferences.defaultPreferences(context).setBoolean("BuddybarMicrophoneCautionBadgeDisplayStatus", status);
    }

    public static boolean getMicroPhoneCautionBadgeDisplayStatus(Context context) {
        return AppPreferences.defaultPreferences(context).getBoolean("BuddybarMicrophoneCautionBadgeDisplayStatus");
    }

    /**
     * True when the saved "KeyNeedUpdatePack" list exists and is not empty.
     */
    public static boolean shouldShowUpdatePackNotification(Context context) {


        Type stringArrayType = new TypeToken<ArrayList<String>>() {}.getType();
        List array = AppPreferences.defaultPreferences(context).getObject("KeyNeedUpdatePack", stringArrayType);

       return array != null && array.size() > 0;

    }

    /**
     * True only when Version.compareTo returns exactly 1; equal versions or a smaller A give
     * false.
     */
    public static boolean isVersionAGreaterThanB(String versionA, String versionB) {

        if (new Version(versionA).compareTo(new Version(versionB)) == 1) {
            return true;
        }

        return false;
    }

    /**
     * Increments the saved favourite click counter and returns the new value, so the first call
     * returns 1. It reads the no-argument AppPreferences instance.
     */
    public static int addClickFavoriteCount(Context context) {

        AppPreferences preferences = AppPreferences.defaultPreferences();
        int currentCounter = preferences.getInt("CountFavoriteClick", 0);
        currentCounter = currentCounter+1;
        preferences.setInt("CountFavoriteClick", currentCounter);

        return currentCounter;
    }

    /**
     * True on every fifth count: 5, 10 and 15 give true, 4 and 6 give false. A count of 0 also
     * gives true.
     */
    public static boolean shouldShowRatingDiaglog(int count) {
       return ((count % 5) == 0);
    }

    /**
     * Shows the rating dialog through RatingManager. The never-show flag is read once, before
     * showing, and passed in. Rating and choosing never both set it to true, and rating also opens
     * the store; feedback opens FeedbackActivity without changing the flag.
     */
    public static void showRatingDialog(final Context context, FragmentManager fragmentManager, boolean shouldShowNeverButton) {
        AppPreferences preferences = AppPreferences.defaultPreferences();
       boolean neverShow =  preferences.getBoolean("NeverShowRating", false);
        RatingManager ratingManager = new RatingManager(context, new RatingManager.RatingListener() {
            @Override
            public void ratingClicked() {
                preferences.setBoolean("NeverShowRating", true);
                Helper.openAppPlayStore(context);
            }

            @Override
            public void neverShowClicked() {
                preferences.setBoolean("NeverShowRating", true);
            }

            @Override
            public void feedbackClicked() {

                Intent myIntent = new Intent(context, FeedbackActivity.class);
                try {
                    context.startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        ratingManager.showRatingDialogue(shouldShowNeverButton, neverShow);
    }

    /**
     * Opens this app's store page through the market: URI. If no app handles that scheme, it falls
     * back to the web page for the same package.
     */
    public static void openAppPlayStore(Context context) {
        Uri marketUri = Helper.getStorePage(context);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen out of the history stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a new task each time.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        marketIntent.addFlags(flags);

        try {
            context.startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            String appPackage = context.getPackageName();
            String url = "http://play.google.com/store/apps/details?id=" + appPackage;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static Uri getStorePage(Context context) {

        String appPackage = context.getPackageName();

        return Uri.parse("market://details?id=" + appPackage);
    }

    /**
     * Builds one map per word in autocorrect_bar_word, with the word under "keyword". For i, you,
     * it, he, she, we, they, there, this and that, each array entry "a|b" puts a in suggest_word
     * and b in suggest_auto at the same index. Other words get only "keyword".
     */
    public static List<HashMap> getAutoCorrectHashMapWord(Context context) {
        List<HashMap> dataAutoCorrect = new ArrayList<>();

        // autoWord & suggestWord from string-array
        String[] autoWordArray = context.getResources().getStringArray(R.array.autocorrect_bar_word);

        for (String word : autoWordArray) {
            HashMap wordHashMap = new HashMap();
            wordHashMap.put("keyword", word);

            List<String> suggestWordList = new ArrayList<>();
            List<String> autoWordList = new ArrayList<>();

            if (word.equals("i")) {
                String[] iSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_i_word);
                for (int i = 0; i < iSuggestArr.length; i++) {
                    try {
                        String suggestStr = iSuggestArr[i];
                       // split takes a regex, and a bare "|" matches the empty string and would
                       // split between every character; Pattern.quote makes it a literal bar.
                       String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("you")) {
                String[] youSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_you_word);
                for (int i = 0; i < youSuggestArr.length; i++) {

                    try {
                        String suggestStr = youSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("it")) {
                String[] itSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_it_word);
                for (int i = 0; i < itSuggestArr.length; i++) {
                    try {
                        String suggestStr = itSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);

                        } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);


            } else if (word.equals("he")) {
                String[] heSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_he_word);
                for (int i = 0; i < heSuggestArr.length; i++) {

                    try {
                        String suggestStr = heSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }

                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("she")) {
                String[] sheSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_she_word);
                for (int i = 0; i < sheSuggestArr.length; i++) {
                    try {
                        String suggestStr = sheSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("we")) {
                String[] weSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_we_word);
                for (int i = 0; i < weSuggestArr.length; i++) {

                    try {
                        String suggestStr = weSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("they")) {
                String[] theySuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_they_word);
                for (int i = 0; i < theySuggestArr.length; i++) {

                    try {
                        String suggestStr = theySuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("there")) {
                String[] thereSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_there_word);
                for (int i = 0; i < thereSuggestArr.length; i++) {

                    try {
                        String suggestStr = thereSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                          } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("this")) {
                String[] thisSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_this_word);
                for (int i = 0; i < thisSuggestArr.length; i++) {

                    try {
                        String suggestStr = thisSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            } else if (word.equals("that")) {
                String[] thatSuggestArr = context.getResources().getStringArray(R.array.autocorrect_typed_that_word);
                for (int i = 0; i < thatSuggestArr.length; i++) {

                    try {
                        String suggestStr = thatSuggestArr[i];
                        String suggestArr[] = suggestStr.split(Pattern.quote("|"));
                        suggestWordList.add(suggestArr[0]);
                        autoWordList.add(suggestArr[1]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                wordHashMap.put("suggest_word", suggestWordList);
                wordHashMap.put("suggest_auto", autoWordList);

            }

            dataAutoCorrect.add(wordHashMap);

        }

        return dataAutoCorrect;
    }

    /**
     * Adds a full-size ImageView to parent that plays the bat frame animation. It moves diagonally
     * while growing from 0.1 to 0.5 scale over 3 seconds, fades out over 1 second and is then
     * removed. Its layout params are FrameLayout.LayoutParams.
     */
    public static void runBatAnimationStore(Context context, final ViewGroup parent) {

        final  ImageView imageView = new ImageView(context);
        parent.addView(imageView);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT));
        Random randomGenerator = new Random();
        // nextInt(200) gives 0 to 199, so the start x shifts by -100 to 99 pixels.
        int randomInt = randomGenerator.nextInt(200);
        imageView.setX(randomInt - 100);

        imageView.setBackgroundResource(R.drawable.animation_bat);
        // getBackground returns the drawable inflated from R.drawable.animation_bat; the cast
        // fails if that resource is not an animation list.
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
        try {
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One random offset from -500 to 499 drives both the x and y translation, so the path
        // always runs along the line x = y, towards the lower right or the upper left.
        int randomSpots = randomGenerator.nextInt(1000);
        randomSpots = randomSpots - 500;

        Property<View, Float> translationX = View.TRANSLATION_X;
        final ObjectAnimator animationX = ObjectAnimator.ofFloat(imageView, translationX, randomSpots);
        final ObjectAnimator animationY = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, randomSpots);
        final ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.1f, 0.5f);
        final ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.1f, 0.5f);

        AnimatorSet animationsSet1 = new AnimatorSet();
        animationsSet1.playTogether(animationX, animationY, scaleAnimationX, scaleAnimationY);
        animationsSet1.setDuration(3000);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, View.ALPHA,  0f);
        fadeOut.setDuration(1000);

        AnimatorSet animationSet = new AnimatorSet();
        // playSequentially runs the 3-second move and scale, then the 1-second fade, for 4 seconds
        // in all.
        animationSet.playSequentially(animationsSet1, fadeOut);

        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Remove the bat view once the whole sequence has finished.
                super.onAnimationEnd(animation);
                // Removing the view here stops repeated calls from piling finished bat views into
                // parent.
                parent.removeView(imageView);
            }

        });
        animationSet.start();

    }

    /**
     * Returns true as soon as one permission in permissionSet is not granted. Below API 23 (M)
     * there are no runtime permissions, so it returns false there, and an empty array also gives
     * false.
     */
    public static boolean shouldRequestPermission(Context context, String[] permissionSet) {

        boolean isRequest = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionSet.length > 0) {
            for (String permission : permissionSet) {
                if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                    isRequest = true;

                    return isRequest;
                }
            }

        }

        return isRequest;
    }

    /**
     * Queues a GET to the Google Translation API v2 with the key from resources; q and target are
     * URL-encoded. The base URL can be replaced through the "pastel.translate.url" system property
     * and must end with a slash, since the path is appended directly. Results go to the given
     * listeners.
     */
    public static void callGoogleTranslateApi(Context context,
                                                                String q,
                                                                String target,
                                                                Response.Listener<JSONObject> responseListener,
                                                                Response.ErrorListener errorListener) {

        String url = String.format(System.getProperty("pastel.translate.url", "https://translation.googleapis.com/") + "language/translate/v2?key=%s&q=%s&target=%s",
                context.getResources().getString(R.string.google_translate_api_key),
                Uri.encode(q),
                Uri.encode(target));

        // A null body means the request carries no JSON payload.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,responseListener,
                errorListener);
        // DefaultRetryPolicy(10,000 ms, 0 retries, backoff 0) sends the request once and times out
        // after 10 seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                0,
                0f));

        APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Fetches supported languages, named in target's language, using the same base URL, key and
     * single 10-second attempt as callGoogleTranslateApi.
     */
    public static void callGoogleAvailableLanguageListApi(Context context,
                                                String target,
                                                Response.Listener<JSONObject> responseListener,
                                                Response.ErrorListener errorListener) {

        String url = String.format(System.getProperty("pastel.translate.url", "https://translation.googleapis.com/") + "language/translate/v2/languages?target=%s&key=%s",
                target,
                context.getResources().getString(R.string.google_translate_api_key));


        JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,responseListener,
                errorListener);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                0,
                0f));

        APIRequestSingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(jsObjRequest);

    }

    /**
     * Resolves a flag drawable named flags_<code>. Chinese codes other than "zh-TW" collapse to
     * "zh"; the rest are lower-cased with hyphens turned into underscores, so "zh-TW" becomes
     * flags_zh_tw and "pt-BR" becomes flags_pt_br. getIdentifier returns 0 for an unknown name,
     * getDrawable(0) then throws, and the catch falls back to flags_none.
     */
    public static Drawable getDrawableFlag(Context context, String languageCode) {
        // get flag

        if (languageCode.contains("zh-") && !languageCode.equals("zh-TW")) {
            languageCode = "zh";

        }
        languageCode = languageCode.toLowerCase().replace("-", "_");


        Drawable flagDrawable = null;
        try {
            flagDrawable = context.getDrawable(context.getResources().getIdentifier("flags_"+languageCode, "drawable", context.getPackageName()));
        } catch (Exception e) {
            flagDrawable = context.getDrawable(context.getResources().getIdentifier("flags_none", "drawable", context.getPackageName()));

        }

        return flagDrawable;
    }

    /**
     * Stores the recently used translation languages as a list of strings;
     * getRecentlyTranslateLanguage reads the same key back with the same type.
     */
    public static void setRecentlyTranslateLanguage( Context context, ArrayList<String> array) {
        Type arrayListType = new TypeToken<ArrayList<String>>() {}.getType();
        AppPreferences.defaultPreferences(context).setObject("SettingRecentlyTranslateLanguage", array, arrayListType);
    }

    public static  ArrayList<String> getRecentlyTranslateLanguage(Context context) {
        Type arrayListType = new TypeToken<ArrayList<String>>() {}.getType();
        return AppPreferences.defaultPreferences(context).getObject("SettingRecentlyTranslateLanguage", arrayListType);

    }

    /**
     * Saves the language list as its JSON text, which getTranslationLanguageList parses back.
     */
    public static void setTranslationLanguageList(Context context, JSONArray array) {
        String arrayString = array.toString();

        AppPreferences.defaultPreferences(context).setString("SettingTranslationLanguageList", arrayString);

    }

    public static JSONArray getTranslationLanguageList(Context context) {
        String arrayString = AppPreferences.defaultPreferences(context).getString("SettingTranslationLanguageList", "");

        JSONArray resultArr = new JSONArray();
        // If the stored text is not a valid JSON array, the exception is swallowed and the empty
        // array made above is returned.
        try {
            resultArr = new JSONArray(arrayString);

        } catch (JSONException error) {

        }

        return resultArr;
    }

    /**
     * True when the Wi-Fi network is connected or connecting.
     */
    public static boolean checkConnectingWifi(Context context){

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        if( isWifi ){
            return true; // connected with wifi.
        } else {
            return false; // not connected with wifi.
        }
    }

    /**
     * Converts a paid-app id to the free-app form by text replacement:
     * "com.veldaro.pastelkeyboard.inapp1" becomes "com.veldaro.pastelkeyboardfree.inapp1".
     */
    public static String convertInAppIdToMatchModel(String packIdString) {
        return packIdString.replace("com.veldaro.pastelkeyboard", "com.veldaro.pastelkeyboardfree");
    }

    /**
     * Reverse mapping: "com.veldaro.pastelkeyboardfree.inapp1" becomes
     * "com.veldaro.pastelkeyboard.inapp1".
     */
    public static String convertInAppIdToPaidModel(String inAppId) {
        return inAppId.replace("com.veldaro.pastelkeyboardfree", "com.veldaro.pastelkeyboard");
    }


    /**
     * Strips "pack:" and parses the rest, so "pack:1629" gives 1629; a non-numeric remainder
     * throws NumberFormatException.
     */
    public static int getVideoThumbnailPath(String productId) {
        int packIdInt = Integer.parseInt(productId.replace("pack:", ""));
        return getVideoThumbnailPath(packIdInt);
    }

    /**
     * Pack 1629 maps to the feature banner videos and every other pack to the sakura banners, each
     * in a tablet and a mobile variant.
     */
    public static int getVideoBannerPath(String productId, boolean isTablet) {

        int packIdInt = Integer.parseInt(productId.replace("pack:", ""));
        if (packIdInt == 1629) {
           if (isTablet) {
               return R.raw.feature_banner_tablet;
           } else {
               return R.raw.feature_banner_mobile;
           }
        } else {
            if (isTablet) {
                return R.raw.sakura_featured_banner_tablet;

            } else {
                return R.raw.sakura_feature_banner_mobile;

            }

        }
    }

    /**
     * Plays videoUri in a loop on videoView through the given MediaPlayer once the view's surface
     * exists. On surface creation the player is bound to it, prepared, set to loop and started; IO
     * and state errors are printed. When the surface is destroyed while playing, the player is
     * reset and stopped, and it is released unless mainPage is the home or theme page.
     */
    public static void setVideoWithMediaPlayer(final Context context, final TextureView videoView, final MediaPlayer mediaPlayerVideo, final Uri videoUri, final String mainPage, final String page, final String itemTag) {

        MediaPlayerManager.getInstance().getVideoItem(mainPage, page, itemTag);

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Surface surface = new Surface(surfaceTexture);
                try
                {
                    mediaPlayerVideo.setSurface(surface);
                    mediaPlayerVideo.setDataSource(context, videoUri);
                    // prepare is synchronous, so this callback blocks until the source is ready.
                    mediaPlayerVideo.prepare();
                    mediaPlayerVideo.setLooping(true);
                    mediaPlayerVideo.start();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch(IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    if (mediaPlayerVideo != null && mediaPlayerVideo.isPlaying()) {
                        mediaPlayerVideo.reset();
                        mediaPlayerVideo.stop();
                        // Players for the home and theme main pages are left unreleased here; all
                        // others are released.
                        if (!mainPage.equals(MediaPlayerManager.mainPageHome) && !mainPage.equals(MediaPlayerManager.mainPageTheme)) {
                            mediaPlayerVideo.release();
                        }

                        surface.release();

                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }


                // Returning true tells TextureView that the SurfaceTexture may be released once
                // this callback returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Looping is on, so completion does not fire during normal playback, and this listener
        // does nothing.
        mediaPlayerVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    /**
     * Only 1 maps to true; 0, 2 and negative numbers map to false.
     */
    public static boolean convertIntToBoolean(int number) {
        return number == 1;
    }

    /**
     * Pack 1629 gets keyboard_thumbnails and every other pack gets sakura_thumbnails; the String
     * overload strips "pack:" before calling this.
     */
    public static int getVideoThumbnailPath(int packIdInt) {
        if (packIdInt == 1629) {
            return R.raw.keyboard_thumbnails;
        } else {
            return R.raw.sakura_thumbnails;

        }
    }
}
