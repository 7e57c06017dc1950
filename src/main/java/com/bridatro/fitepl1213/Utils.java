package com.bridatro.fitepl1213;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bridatro.fitepl1213.activity.BuildConfig;
import com.bridatro.fitepl1213.activity.LandingPageActivity;
import com.bridatro.fitepl1213.activity.UserMigrationActivity;
import com.bridatro.fitepl1213.facebook.FBController;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.H2HLobbyChallenge;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.UserSettingsManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import cz.msebera.android.httpclient.Header;

/**
 * Shared helpers: stored settings, dialogs, resource names, player and H2H rows, push token.
 * Settings live in the "SHARED_PREFERENCES" file that SplashActivity reads.
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final String PREFS = "SHARED_PREFERENCES";

    public enum PlayerPosImgSizes {
        eSmallPlayerPos, eMediumPlayerPos, eLargePlayerPos
    }

    // ---------------------------------------------------------------------------------//
    // Stored settings
    // ---------------------------------------------------------------------------------//

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setStoredStringKey(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setStoredBooleanKey(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void setStoredIntegerKey(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * An empty string when nothing is stored.
     */
    public static String getStoredStringKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getStoredBooleanKey(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * 0 when nothing is stored.
     */
    public static int getStoredInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void removeStoredKey(String key, Context context) {
        prefs(context).edit().remove(key).commit();
    }

    public static void StoreCurrentSessionId(Context context, String sessionId) {
        setStoredStringKey("sessionid", sessionId, context);
    }

    /**
     * Null when no session is stored.
     */
    public static String RestoreCurrentSessionId(Context context) {
        return prefs(context).getString("sessionid", null);
    }

    public static void removeSessionId(Context context) {
        removeStoredKey("sessionid", context);
    }

    public static void StoreCurrentUserId(Context context, String userId) {
        setStoredStringKey("userid", userId, context);
    }

    /**
     * "-1" when no user is stored, so callers can always parse it.
     */
    public static String getCurrentUserId(Context context) {
        return prefs(context).getString("userid", "-1");
    }

    public static void storeFbUserId(String fbUserId, Context context) {
        setStoredStringKey("fbuserid", fbUserId, context);
        UserSettingsManager.getInstance().fbuserId = fbUserId;
    }

    // ---------------------------------------------------------------------------------//
    // Session, push token, analytics
    // ---------------------------------------------------------------------------------//

    /**
     * Forgets the session, the stored settings and the cached data, then shows the landing page.
     */
    public static void logout(Activity activity) {
        prefs(activity).edit().clear().commit();
        SessionManager.getInstance().openDefaultSession(null);
        TeamManager.getInstance().resetNormal();
        UserSettingsManager.getInstance().resetNormal();
        FBController.getInstance().logoutFb();
        DataStore.getInstance().clearCaches();
        LoadManager.getInstance().reset();

        Intent intent = new Intent(activity, LandingPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void launchMigration(Activity activity) {
        activity.startActivity(new Intent(activity, UserMigrationActivity.class));
    }

    /**
     * Keeps the token, and posts it when a session is open. Without a session it is posted by
     * updatePushToken after sign-in.
     */
    public static void sendRegistrationIdToBackend(String token, Context context) {
        setStoredStringKey("pushtoken", token, context);
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        if (sessionId == null) {
            sessionId = RestoreCurrentSessionId(context);
        }
        if (token == null || token.isEmpty() || sessionId == null || sessionId.isEmpty()) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("sessionid", sessionId);
        params.put("pushtoken", token);
        // The result is only logged.
        RequestManager.post(FiTConfig.g_setexistinguserinfo_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.v(TAG, "Push token sent");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.v(TAG, "Push token not sent");
            }
        });
    }

    /**
     * Posts the stored push token for the session just opened.
     */
    public static void updatePushToken(Context context) {
        sendRegistrationIdToBackend(getStoredStringKey(context, "pushtoken"), context);
    }

    public static String getRegistrationId(Context context) {
        return getStoredStringKey(context, "pushtoken");
    }

    public static void registerInBackground(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                sendRegistrationIdToBackend(token, context);
            }
        });
    }

    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Tags analytics with the signed-in user, if any.
     */
    public static void setGATrackerUserID(Context context) {
        String userId = getCurrentUserId(context);
        if (!userId.isEmpty() && !userId.equals("-1")) {
            FirebaseAnalytics.getInstance(context).setUserId(userId);
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean IsInPromoMode(Context context) {
        return LoadManager.getInstance().isPromoMode();
    }

    // ---------------------------------------------------------------------------------//
    // Device and app
    // ---------------------------------------------------------------------------------//

    public static boolean dataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToNetwork(Context context) {
        return dataConnection(context);
    }

    public static boolean checkLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canSendSms(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The resumed activity of this process, read from the framework's activity records.
     */
    public static Activity getTopActivity() throws Exception {
        Class<?> threadClass = Class.forName("android.app.ActivityThread");
        Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = threadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
        for (Object record : activities.values()) {
            Field pausedField = record.getClass().getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(record)) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(record);
            }
        }
        return null;
    }

    public static void openChromeTab(Context context, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    // ---------------------------------------------------------------------------------//
    // Dialogs
    // ---------------------------------------------------------------------------------//

    public static void simpleAlert(Context context, String message) {
        simpleAlert(context, message, null);
    }

    public static void simpleAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .show();
    }

    /**
     * Both buttons get the listener; it tells them apart by "which". A null negative title shows
     * only the positive button.
     */
    public static void customAlert(Context context, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        builder.show();
    }

    public static void yesNoAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        customAlert(context, message, context.getString(R.string.ok), context.getString(R.string.cancel), listener);
    }

    public static Dialog ShowLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.NewDialog);
        dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_alertbox_loading, null));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * OK only closes the dialog.
     */
    public static void showSimpleDialog(Context context, String text) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_general, null);
        ((TextView) view.findViewById(R.id.general_dialog_text)).setText(text);
        view.findViewById(R.id.btn_dialog_alertbox_base_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * OK calls the activity's onMsgDialogOk(View), which dismisses the returned dialog.
     */
    public static Dialog showMesageDialog(Activity activity, String text) {
        Dialog dialog = new Dialog(activity, R.style.NewDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_general, null);
        ((TextView) view.findViewById(R.id.general_dialog_text)).setText(text);
        view.findViewById(R.id.btn_dialog_alertbox_base_ok).setOnClickListener(activityMethod(activity, "onMsgDialogOk"));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * OK and Cancel call the activity's onDialogOk(View) and onDialogCancel(View) while the
     * dialog is still showing; the activity dismisses it.
     */
    public static Dialog showQueryDialog(Activity activity, String text) {
        Dialog dialog = new Dialog(activity, R.style.NewDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_general_ok_cancel, null);
        ((TextView) view.findViewById(R.id.general_dialog_text)).setText(text);
        view.findViewById(R.id.btn_dialog_alertbox_base_ok).setOnClickListener(activityMethod(activity, "onDialogOk"));
        view.findViewById(R.id.btn_dialog_alertbox_base_cancel).setOnClickListener(activityMethod(activity, "onDialogCancel"));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Calls the activity's public method(View) by name, as android:onClick does.
     */
    private static View.OnClickListener activityMethod(final Activity activity, final String methodName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.getClass().getMethod(methodName, View.class).invoke(activity, v);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot call " + methodName + " on " + activity.getClass().getSimpleName(), e);
                }
            }
        };
    }

    // ---------------------------------------------------------------------------------//
    // Text, dates, sizes
    // ---------------------------------------------------------------------------------//

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Colours every occurrence of each word in the text. Empty words are skipped.
     */
    public static SpannableStringBuilder stringWithColouredWords(Context context, String text, List<String> words, int colourRes) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int colour = context.getResources().getColor(colourRes);
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            int start = text.indexOf(word);
            while (start >= 0) {
                ssb.setSpan(new ForegroundColorSpan(colour), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(word, start + word.length());
            }
        }
        return ssb;
    }

    /**
     * Parses a server time "yyyy-MM-dd HH:mm:ss" given in GMT. Null when it does not parse.
     */
    public static Date convertStringLocalTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A date that, shown in the device zone, reads the wall-clock time of the given zone.
     */
    public static Date getDateInTimeZone(Date date, String timeZoneId) {
        Calendar zoned = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        zoned.setTime(date);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(zoned.get(Calendar.YEAR), zoned.get(Calendar.MONTH), zoned.get(Calendar.DAY_OF_MONTH),
                zoned.get(Calendar.HOUR_OF_DAY), zoned.get(Calendar.MINUTE), zoned.get(Calendar.SECOND));
        return local.getTime();
    }

    /**
     * Whole years from the date of birth to today.
     */
    public static int getAge(Date dateOfBirth) {
        Calendar dob = Calendar.getInstance();
        dob.setTime(dateOfBirth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Density-independent units to pixels.
     */
    public static int convertToDisplayMetrics(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void updateLayoutParams(ViewGroup.LayoutParams params, int width, int height, Context context, boolean convertToPixels) {
        params.width = convertToPixels ? convertToDisplayMetrics(width, context) : width;
        params.height = convertToPixels ? convertToDisplayMetrics(height, context) : height;
    }

    public static void updateMarginLayoutParams(ViewGroup.MarginLayoutParams params, int left, int top, int right, int bottom, Context context, boolean convertToPixels) {
        if (convertToPixels) {
            params.setMargins(convertToDisplayMetrics(left, context), convertToDisplayMetrics(top, context),
                    convertToDisplayMetrics(right, context), convertToDisplayMetrics(bottom, context));
        } else {
            params.setMargins(left, top, right, bottom);
        }
    }

    public static String convertStreamToString(InputStream inputStream, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(charsetName);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A file-name-safe key for a cache entry.
     */
    public static String hashString(String text) {
        return md5(text);
    }

    /**
     * The old server answers "response": "ok" on success.
     */
    public static boolean isAQueryResponseOk(JSONObject response) {
        return response != null && response.optString("response", "").equalsIgnoreCase("ok");
    }

    // ---------------------------------------------------------------------------------//
    // Resources by name
    // ---------------------------------------------------------------------------------//

    /**
     * The drawable with this name, or -1 when there is none.
     */
    public static int getResId(String drawableName) {
        try {
            return R.drawable.class.getField(drawableName).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The view id with this name, or 0 when there is none.
     */
    public static int getWidgetId(String idName) {
        Context context = ApplicationContext.get();
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Ids above 1000 are gold badges, e.g. 1003 large is "teambadge_gold_3_large"; 7 small is
     * "teambadge_7_30px".
     */
    public static String generateBadgeName(int badgeId, FiTConfig.Badge_Size size) {
        if (badgeId > 1000) {
            String sizeName = size == FiTConfig.Badge_Size.kSmall ? "small" : (size == FiTConfig.Badge_Size.kMedium ? "medium" : "large");
            return String.format(Locale.ENGLISH, "teambadge_gold_%d_%s", badgeId - 1000, sizeName);
        }
        String pixels = size == FiTConfig.Badge_Size.kSmall ? "30px" : (size == FiTConfig.Badge_Size.kMedium ? "50px" : "105px");
        return String.format(Locale.ENGLISH, "teambadge_%d_%s", badgeId, pixels);
    }

    /**
     * Type, size, then app type, e.g. "mini_wk", large, "1" gives "mini_wk_large_1".
     */
    public static String generateTrophyName(String trophyType, FiTConfig.Trophy_Size size, String appType) {
        String sizeName = size == FiTConfig.Trophy_Size.kMedium ? "medium" : "large";
        return String.format(Locale.ENGLISH, "%s_%s_%s", trophyType, sizeName, appType);
    }

    /**
     * The competition colour strip: 1 league, 2 European cup, anything else world cup.
     */
    public static int getColourSliceForComp(int appType) {
        if (appType == 1) {
            return R.drawable.main_nav_bar_colourstrip_englishpremierleague;
        } else if (appType == 2) {
            return R.drawable.main_nav_bar_colourstrip_championsleague;
        }
        return R.drawable.main_nav_bar_colourstrip_worldcup;
    }

    /**
     * A colour resource for the competition, grouped as getColourSliceForComp.
     */
    public static int colourForAppType(int appType) {
        if (appType == 1) {
            return R.color.MatchStateBlueColour;
        } else if (appType == 2) {
            return R.color.gold;
        }
        return R.color.red;
    }

    /**
     * The competition's large league trophy, or 0 (no image) when it has none.
     */
    public static int trophyForAppType(int appType) {
        int resId = getResId(generateTrophyName("lge", FiTConfig.Trophy_Size.kLarge, String.valueOf(appType)));
        return resId == -1 ? 0 : resId;
    }

    /**
     * The flag drawn for each block of a reputation level, e.g. level 3 is "domesticlevel_3";
     * -1 when there is none.
     */
    public static int getDomesticLevelIndicator(int level) {
        return getResId(String.format(Locale.ENGLISH, "domesticlevel_%d", level));
    }

    private static final int[] LEVEL_COLOURS = {R.color.gray, R.color.greenText, R.color.MatchStateBlueColour, R.color.red, R.color.gold};

    /**
     * The text colour of a reputation flag level, starting at 0; levels past the last share its
     * colour.
     */
    public static int colorForLevel(int flagLevel) {
        return LEVEL_COLOURS[Math.max(0, Math.min(flagLevel, LEVEL_COLOURS.length - 1))];
    }

    // ---------------------------------------------------------------------------------//
    // Players
    // ---------------------------------------------------------------------------------//

    /**
     * GK 1, DEF 2, MID 3, anything else 4.
     */
    public static int numericForPosition(String position) {
        if (position.equalsIgnoreCase("gk")) {
            return 1;
        } else if (position.equalsIgnoreCase("def")) {
            return 2;
        } else if (position.equalsIgnoreCase("mid")) {
            return 3;
        }
        return 4;
    }

    /**
     * Any code other than gk, def or mid gets the forward icon.
     */
    public static int getPositionImg(String position) {
        switch (numericForPosition(position)) {
            case 1:
                return R.drawable.playerpostype_gk;
            case 2:
                return R.drawable.playerpostype_def;
            case 3:
                return R.drawable.playerpostype_mid;
            default:
                return R.drawable.playerpostype_for;
        }
    }

    /**
     * Small is the first letter ("D"), medium the short title ("DEF"), large the full word.
     */
    public static String getPlayerPosTxt(Context context, String position, PlayerPosImgSizes size) {
        int number = numericForPosition(position);
        if (size == PlayerPosImgSizes.eLargePlayerPos) {
            int[] words = {R.string.goalkeeper, R.string.defender, R.string.midfielder, R.string.forward};
            return context.getString(words[number - 1]);
        }
        int[] titles = {R.string.gkTitle, R.string.defTitle, R.string.midTitle, R.string.forTitle};
        String title = context.getString(titles[number - 1]);
        return size == PlayerPosImgSizes.eSmallPlayerPos ? title.substring(0, 1) : title;
    }

    /**
     * Injured, suspended, doubtful and moved have icons; other statuses give -1.
     */
    public static int getImageForStatus(String status) {
        if (status.equalsIgnoreCase("i")) {
            return R.drawable.playerstatus_injured;
        } else if (status.equalsIgnoreCase("s")) {
            return R.drawable.playerstatus_suspended;
        } else if (status.equalsIgnoreCase("d")) {
            return R.drawable.playerstatus_doubt;
        } else if (status.equalsIgnoreCase("m")) {
            return R.drawable.playerstatus_expremierleague;
        }
        return -1;
    }

    /**
     * The dot colour for a status without an icon: no status is a clear dot, any other -1.
     */
    public static int getColourForStatus(String status) {
        if (status == null || status.isEmpty()) {
            return android.R.color.transparent;
        }
        return -1;
    }

    private static float number(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static class sortAlphabetical implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return left.getSurname().compareToIgnoreCase(right.getSurname());
        }
    }

    public static class sortClub implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return left.getTeamAbbr().compareToIgnoreCase(right.getTeamAbbr());
        }
    }

    public static class sortPosition implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return numericForPosition(left.getPosition()) - numericForPosition(right.getPosition());
        }
    }

    /**
     * Highest value first; likewise points and form.
     */
    public static class sortValue implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return Float.compare(number(right.getValue()), number(left.getValue()));
        }
    }

    public static class sortPoints implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return Float.compare(number(right.getPoints()), number(left.getPoints()));
        }
    }

    public static class sortForm implements Comparator<PlayerModel> {
        @Override
        public int compare(PlayerModel left, PlayerModel right) {
            return Float.compare(number(right.getForm()), number(left.getForm()));
        }
    }

    // ---------------------------------------------------------------------------------//
    // Head to head
    // ---------------------------------------------------------------------------------//

    /**
     * 512 withdraw for the team's own challenge, 0 (no button) for another team of the same
     * manager, 256 take for everyone else's.
     */
    public static int getH2HLobbyActionBtnType(H2HLobbyChallenge challenge, Team team) {
        if (challenge.getTeamId().equals(String.valueOf(team.teamId))) {
            return 512;
        } else if (challenge.getMngUserId().equals(String.valueOf(team.userId))) {
            return 0;
        }
        return 256;
    }

    private static void setH2HBadge(ImageView badge, JSONObject data) {
        int resId = getResId(generateBadgeName(data.optInt("badgeid", 0), FiTConfig.Badge_Size.kMedium));
        if (resId != -1) {
            badge.setImageResource(resId);
        }
    }

    private static String h2hManagerName(Context context, JSONObject data) {
        return String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat),
                data.optString("mgrfirstname", ""), data.optString("mgrlastname", ""));
    }

    private static String h2hWager(Context context, JSONObject data) {
        return String.format(Locale.ENGLISH, context.getString(R.string.valuecurrency_format), data.optString("wager", "0.0"));
    }

    /**
     * A row tapped opens the opponent through the activity's onITeamClick(View); the tag is its
     * team id, "-1" when absent.
     */
    private static void setH2HRowTeam(Activity activity, View row, JSONObject data) {
        row.setTag(data.optString("teamid", "-1"));
        row.setOnClickListener(activityMethod(activity, "onITeamClick"));
    }

    /**
     * Adds a current (score) or upcoming (game week) challenge row. The section title shows on
     * the row given showTitle.
     */
    public static void createCurrentUpcomingChallenge(Activity activity, ViewGroup holder, JSONObject data, boolean current, boolean showTitle) {
        View row = activity.getLayoutInflater().inflate(R.layout.item_of_h2h_challenge_fixtures_current, holder, false);
        setH2HRowTeam(activity, row, data);

        row.findViewById(R.id.challenge_current_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.item_h2h_challenge_type_title)).setText(activity.getString(current
                ? R.string.text_h2h_challenges_challenge_current : R.string.text_h2h_challenges_challenge_upcoming));
        row.findViewById(R.id.img_bonus_h2h_cf_status_present).setVisibility(current ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.img_bonus_h2h_cf_status_future).setVisibility(current ? View.GONE : View.VISIBLE);

        setH2HBadge((ImageView) row.findViewById(R.id.img_bonus_h2h_cf_team_budge), data);
        ((TextView) row.findViewById(R.id.text_bonus_h2h_cf_team_name)).setText(data.optString("name"));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name)).setText(h2hManagerName(activity, data));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_cf_team_wager)).setText(h2hWager(activity, data));

        String result;
        if (current) {
            result = String.format(Locale.getDefault(), activity.getString(R.string.h2hscore_format),
                    data.optString("challengerpoints"), data.optString("opponentpoints"));
        } else {
            result = String.format(Locale.getDefault(), activity.getString(R.string.gw_format), data.optString("fixtureweekid"));
        }
        ((TextView) row.findViewById(R.id.text_bonus_h2h_team_mach_result)).setText(result);

        holder.addView(row);
    }

    /**
     * Adds a challenge request row. Outside the iTeam screen it gets buttons calling the
     * activity's handlers with the request id as tag: accept and reject for a received request,
     * reminder and withdraw for an own one, withdraw only for an own lobby challenge.
     */
    public static void createChallengeRequest(Activity activity, ViewGroup holder, JSONObject data, boolean iTeamScreen, boolean own, boolean lobby, boolean showTitle) {
        View row = activity.getLayoutInflater().inflate(R.layout.item_of_h2h_challenge_fixtures_request, holder, false);
        setH2HRowTeam(activity, row, data);

        row.findViewById(R.id.challenge_request_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        setH2HBadge((ImageView) row.findViewById(R.id.img_h2h_challenges_fix_team_budge), data);
        ((TextView) row.findViewById(R.id.text_h2h_challenges_fix_team_name)).setText(data.optString("name"));
        ((TextView) row.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name)).setText(h2hManagerName(activity, data));
        ((TextView) row.findViewById(R.id.text_h2h_challenges_fix_team_gw)).setText(String.format(Locale.getDefault(),
                activity.getString(R.string.gw_format), data.optString("fixtureweekid")));
        ((TextView) row.findViewById(R.id.text_h2h_challenges_fix_team_wager)).setText(h2hWager(activity, data));

        if (!iTeamScreen && row instanceof ViewGroup) {
            String requestId = data.optString("headtoheadrequestid");
            if (!own) {
                addH2HButton(activity, (ViewGroup) row, R.string.acceptTitle, "onAcceptClick", requestId);
                addH2HButton(activity, (ViewGroup) row, R.string.rejectTitle, "onRejectClick", requestId);
            } else {
                if (!lobby) {
                    addH2HButton(activity, (ViewGroup) row, R.string.reminderTitle, "onReminderClick", requestId);
                }
                addH2HButton(activity, (ViewGroup) row, R.string.withdrawTitle, "onWithdrawClick", requestId);
            }
        }

        holder.addView(row);
    }

    private static void addH2HButton(Activity activity, ViewGroup row, int titleRes, String handler, String requestId) {
        Button button = new Button(activity);
        button.setText(activity.getString(titleRes));
        button.setTag(requestId);
        button.setOnClickListener(activityMethod(activity, handler));
        row.addView(button);
    }

    /**
     * Adds a past challenge row: game week, opponent, score, wager and won, draw or lost.
     */
    public static void createResultChallenge(Activity activity, ViewGroup holder, JSONObject data) {
        View row = activity.getLayoutInflater().inflate(R.layout.item_of_bonus_h2h_result, holder, false);
        setH2HRowTeam(activity, row, data);

        ((TextView) row.findViewById(R.id.text_bonus_h2h_res_status)).setText(String.format(Locale.getDefault(),
                activity.getString(R.string.gw_format), data.optString("fixtureweekid")));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_res_team_name)).setText(data.optString("name"));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_res_team_mgr_name)).setText(h2hManagerName(activity, data));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_res_team_result)).setText(String.format(Locale.getDefault(),
                activity.getString(R.string.h2hscore_format), data.optString("challengerpoints"), data.optString("opponentpoints")));
        ((TextView) row.findViewById(R.id.text_bonus_h2h_result_team_wager)).setText(h2hWager(activity, data));
        setH2HBadge((ImageView) row.findViewById(R.id.img_bonus_h2h_res_team_budge), data);

        String result = data.optString("result", "");
        int resultRes = 0;
        if (result.equalsIgnoreCase("won")) {
            resultRes = R.string.won;
        } else if (result.equalsIgnoreCase("draw")) {
            resultRes = R.string.draw;
        } else if (result.equalsIgnoreCase("lost")) {
            resultRes = R.string.lost;
        }
        if (resultRes != 0) {
            ((TextView) row.findViewById(R.id.text_bonus_h2h_res_team_mach_result)).setText(activity.getString(resultRes).toUpperCase());
        }

        holder.addView(row);
    }
}
