/*
 * Static helpers used across the app: network and storage checks, stream and date string
 * conversion, null-tolerant JSON field readers, and bitmap download, rounding and JPEG-to-Base64
 * encoding. They also cover screen size lookup and HTML builders for sharing and settings text.
 * The methods keep no state of their own, but isEmpty reads six static lists held by
 * EmploiFragmentActivity. Methods that download or read streams block the calling thread.
 */
package com.dalvimex.tunisieemploi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Functions {
    /**
     * Only asks the runtime to run pending finalizers and collect garbage; the VM may ignore the
     * request, and nothing is guaranteed to be freed.
     */
    static public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public static boolean isExternalStoragePresent(Context context) {

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // Only a read-write mount makes the method return true; a read-only mount sets available
        // but not writeable, so it yields false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable == true && mExternalStorageWriteable == true;
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true as soon as any network of any type reports CONNECTED; a null manager or
            // null array yields false.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine drops line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab". On an IOException the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // On success the caller's stream is closed here, so it cannot be read again.
            is.close();
            reader.close();
        } catch (IOException e) {
            Functions.LOGE("Error : ", "convertStreamToString");
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static boolean isStringEmpty(String string) {
        // Null, the empty string and the literal text "null" all count as empty.
        return TextUtils.isEmpty(string) || string.equals("null") || string == "null";
    }

    public static int getScreenWidth(Activity mActivity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills the metrics of the activity's default display; widthPixels is in physical pixels,
        // not dp.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Activity mActivity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Same lookup as getScreenWidth, reading heightPixels instead.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        return screenHeight;
    }

    public static void LOGI(String classe, String message) {
    }

    public static void LOGE(String classe, String message) {
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Output has the source's size plus an alpha channel, so corners outside the rounded shape
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Corner radius of 15 pixels, not scaled by density, so on a 30x30 bitmap the corners meet
        // and the result is a circle.
        final float roundPx = 15;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draws an opaque rounded mask; its grey color never shows, because the next step uses
        // only the mask's alpha.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the mask is already painted, which cuts the
        // picture to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Blocks while downloading, so call it off the UI thread. Returns null on any IOException,
     * including a malformed URL. It also returns null when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static String getYMD(String dateTime) {
        String date = dateTime;
        try {
            // Turns a date starting with yyyy-MM-dd into dd/MM/yyyy: "2013-05-21 10:00" gives
            // "21/05/2013". Shorter or null input throws inside the try, so the input is returned
            // unchanged.
            date = dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + "/" + dateTime.substring(0, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns defaultValue when the object is null, or when the key is missing or not convertible.
     * optInt also parses numeric strings, so "42" gives 42.
     */
    public static int setIntAttribute(String key, JSONObject jsonObject, int defaultValue) {
        if (jsonObject != null)
            try {
                defaultValue = jsonObject.optInt(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return defaultValue;
    }

    /**
     * Unlike setStringAttribute, jsonObject must not be null here, since optString is called on it
     * directly.
     */
    public static String setAttribute(String key, JSONObject jsonObject, String defaultValue) {
        defaultValue = jsonObject.optString(key, defaultValue);
        return defaultValue;
    }

    public static String setStringAttribute(String key, JSONObject jsonObject, String defaultValue) {
        if (jsonObject != null)
            try {
                // optString converts non-string values to text, so a number 5 becomes "5". A JSON
                // null may come back as the text "null", which isStringEmpty treats as empty.
                defaultValue = jsonObject.optString(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return defaultValue;
    }

    public static Boolean setBooleanAttribute(String key, JSONObject jsonObject, Boolean defaultValue) {
        if (jsonObject != null)
            try {
                // optBoolean accepts boolean values and the strings "true" and "false"; anything
                // else gives defaultValue. A null defaultValue fails on unboxing inside the try,
                // so the method then returns null.
                defaultValue = jsonObject.optBoolean(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return defaultValue;
    }

    public static JSONObject setJSONObjectAttribute(String key, JSONObject jsonObject) {
        JSONObject jo = null;
        if (jsonObject == null)
            jo = null;
        else
            try {
                // Returns null when the object is null, the key is missing, or the key holds
                // something other than an object.
                jo = jsonObject.optJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return jo;
    }

    public static JSONArray setJSONArrayAttribute(String key, JSONObject jsonObject) {
        JSONArray ja = null;
        if (jsonObject == null)
            ja = null;
        else
            try {
                // As with setJSONObjectAttribute, null covers a null object, a missing key and a
                // non-array value.
                ja = jsonObject.optJSONArray(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return ja;
    }

    public static boolean isEmpty() {
        // True when any of the six lookup lists is null or empty. The null checks come first, so
        // the size calls after them never see a null.
        return EmploiFragmentActivity.listContrats == null || EmploiFragmentActivity.listExperiences == null || EmploiFragmentActivity.listMetiers == null ||
                EmploiFragmentActivity.listNiveaux == null || EmploiFragmentActivity.listRegions == null || EmploiFragmentActivity.listTypeEmploi == null ||
                EmploiFragmentActivity.listContrats.size() == 0 || EmploiFragmentActivity.listExperiences.size() == 0 || EmploiFragmentActivity.listMetiers.size() == 0 ||
                EmploiFragmentActivity.listNiveaux.size() == 0 || EmploiFragmentActivity.listRegions.size() == 0 || EmploiFragmentActivity.listTypeEmploi.size() == 0;

    }

    public static boolean isObjectEmpty(ArrayList<?> listObj) {
        return listObj == null || listObj.size() == 0;
    }

    public static String getStrWebViewReglage() {
        String str = "<p style=\"text-align: justify;\"><span style=\"font-size: small;\">Cette fonctionnalit&eacute; vous permet d'activer les alerts en choisissant les m\u00e9tiers et les r\u00e9gions qui vous int&eacute;ressent.</span></p>";
        return str;
    }

    public static String encodePhoto(Bitmap mBitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any alpha channel; the bytes are then turned into text by the
        // package's Base64 helper.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        byte[] ba = bao.toByteArray();
        return Base64.encodeBytes(ba);
    }

    public static String getStrToShare(String titre, String description, String email, String adresse, String tel, int offre_demande, String region, String typeEmploi, String contrat, String niveau, String experience, String metier, String first_name, String last_name, String nom_commercial, String fax, String siteweb) {
        // An offre_demande of 1 builds an offer with company name, fax and website; any other
        // value builds a request with first and last names. Arguments are inserted as given, and
        // null ones appear as the text null.
        String html = "<html><head><title>Emploi Tunisie V1.0</title></head><body><div><p><strong style=\"font-size: 16px;\">" + (offre_demande == 1 ? "Offre" : "Demande") + " d&#39;emploi</strong></p><hr /><strong style=\"font-size: 14px;\">Titre : " + titre + "</strong></div>" +
                "<div><span style=\"font-size:14px;\"><strong>Description : " + description + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>R&eacute;gion : " + region + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>Type d&#39;emploi : " + typeEmploi + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>Contrat : " + contrat + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>Niveau : " + niveau + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>Exp&eacute;rience : " + experience + "</strong></span></div>" +
                "<div><span style=\"font-size:14px;\"><strong>M&eacute;tier : " + metier + "</strong></span></div>" +
                "<div>&nbsp;</div>" +
                "<div><em><u><strong>Contact :</strong></u></em></div>" +
                "<div><div><span style=\"font-size:14px;\"><strong>Email : " + email + "</strong></span></div><div><span style=\"font-size:14px;\"><strong>Adresse : " + adresse + "</strong></span></div><div><span style=\"font-size:14px;\"><strong>T&eacute;l : " + tel + "</strong></span></div></div>" +
                (offre_demande == 1 ? "<div><span style=\"font-size:14px;\"><strong>Nom commercial : " + nom_commercial + "</strong></span></div><div><span style=\"font-size:14px;\"><strong>Fax : " + fax + "</strong></span></div><div><span style=\"font-size:14px;\"><strong>Site web : " + siteweb + "</strong></span></div>" : "<div><span style=\"font-size:14px;\"><strong>Nom : " + first_name + "</strong></span></div><div><span style=\"font-size:14px;\"><strong>Pr&eacute;nom : " + last_name + "</strong></span></div>") +
                "<p>Pour plus d&#39;articles , je vous recommande cette application. Vous pouvez la t&eacute;lecharger sur Google Play : <a href=\"yy\" target=\"_blank\">Emploi Tunisie (Android)</a> , ou sur l&#39;Apple Store : <a href=\"yy\" target=\"_blank\">Emploi Tunisie (iOS)</a></p>" +
                "<hr /><p><a href=\"http://www.studio.example\" target=\"_blank\"><span style=\"color: rgb(128, 128, 128); font-family: 'lucida grande', tahoma, verdana, arial, sans-serif; font-size: 10.909090995788574px;" +
                "line-height: 12.727272033691406px; background-color: rgb(255, 255, 255);\">Copyright &copy; 2013 EXAMPLE STUDIO / All rights reserved.</span></a></p>" +
                "</body>" +
                "</html>";
        return html;

    }

    public static String getUIDDevice(Context mContext) {
        // Android's per-device ANDROID_ID setting, read through the context's content resolver.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEquals(String v1, String v2) {
        // Two nulls are equal, but a null v1 with a non-null v2 throws NullPointerException, so v1
        // must be non-null unless both are null.
        return v1 == v2 || v1.equals(v2);
    }
}
