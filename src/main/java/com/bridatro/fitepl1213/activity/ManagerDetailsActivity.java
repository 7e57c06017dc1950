/*
 * Runs a sign-up form: it collects a new user's details, an optional photo and a date of birth,
 * checks them locally, then registers the user with the server on a background task. onCreate
 * wires the fields and the date picker, which feeds dateOfBirth and isDateOfBirthValid. confirm
 * runs the checks in a fixed order and starts ConfirmAsyncTask, which calls addUser and, on
 * success, saves the email, session id and user id before opening either the team-creation screen
 * or the home screen. Photos from the camera or the gallery go through onActivityResult and
 * decodeUri into the photo field, which the task uploads.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.model.UserSettingsManager;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webclient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webclient.SimpleResponse;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ManagerDetailsActivity extends Activity {

    /**
     * Ids for the managed dialogs built in onCreateDialog; DATE further down shares the same id
     * space, so a new id must not reuse 0 to 7.
     */
    private static final int ERROR = 0;
    private static final int FIRST_NAME_ERROR = 1;
    private static final int LAST_NAME_ERROR = 2;
    private static final int EMAIL_NOT_VALID = 3;
    private static final int EMAILS_NOT_EQUALS = 4;
    private static final int PASSWORD_ERROR = 5;
    private static final int INTERNET_CONNECTION_ERROR = 6;
    /**
     * Points at the same external file that getTempFile returns, so a gallery pick and a camera
     * capture ask for the same output location.
     */
    private static final Uri MY_AVATAR_URI =
            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));

    private String TAG = ManagerDetailsActivity.class.getCanonicalName();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private int SELECT_PICTURE_CAMERA = 0;
    private int SELECT_PICTURE_GALARRY = 1;
    /**
     * Both hold 0 or 1 and are sent as the last two text parameters of addUser; the option
     * handlers keep them in step with the selected state of their views.
     */
    private int sendEmail;
    private int betfredContact;
    /**
     * Internal-storage JPEG written after a photo is chosen; it stays null until then, and a null
     * photo is passed to addUser as is.
     */
    private File photo = null;
    private Calendar dateOfBirth;
    /**
     * Written both by doInBackground and by onPostExecute, and read by the ERROR case of
     * onCreateDialog for its message text.
     */
    SimpleResponse response;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText emailConfirmEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private EditText teamSupportedEdit;
    private EditText twitterUsername;
    private EditText mobileNumber;
    private EditText dateOfBirthEdit;
    private Dialog dialogLoading;
    private String selectedImagePath;
    /**
     * Captured once when the activity is created, so a chosen birth date counts as valid only if
     * it falls before that moment.
     */
    private Calendar calendarNow = Calendar.getInstance();
    /**
     * Starts at today's date and is then overwritten by each pick, so the date picker reopens on
     * the last chosen date.
     */
    private int mYear = Calendar.getInstance().get(Calendar.YEAR);
    private int mMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private static final int DATE = 7;
    protected boolean isDateOfBirthValid = false;
    private View receiveOffersOption;
    private Context mContext;

    @Override
    protected void onResume() {
        super.onResume();
        // onPostExecute uses mContext for the preference and registration calls, so it depends on
        // onResume having already run.
        mContext = this;
        GAntTracker.trackPage("/Android_EPLManagerDetails");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_manager_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Closes this screen before it opens sign-in, so Back from sign-in does not come back
            // to this form; signIn below does the same for a button.
            case R.id.switch_to_sign_in:
                finish();
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_manager_details);

        firstNameEdit = (EditText)findViewById(R.id.edit_first_name);
        lastNameEdit = (EditText)findViewById(R.id.edit_last_name);
        emailEdit = (EditText)findViewById(R.id.edit_email_confirm_1);
        emailConfirmEdit = (EditText)findViewById(R.id.edit_email_confirm_2);
        passwordEdit = (EditText)findViewById(R.id.edit_password_1);
        passwordConfirmEdit = (EditText)findViewById(R.id.edit_password_2);
        dateOfBirthEdit = (EditText) findViewById(R.id.edit_date_of_birth);

        // A tap on the date field opens the managed DATE dialog, which onCreateDialog builds as a
        // DatePickerDialog.
        dateOfBirthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    showDialog(DATE);
                }
        });
        teamSupportedEdit = (EditText)findViewById(R.id.edit_team_supported);
        twitterUsername = (EditText)findViewById(R.id.edit_twitter_username);
        mobileNumber = (EditText)findViewById(R.id.edit_mobile_no);

        View bridaTroOption = findViewById(R.id.bridatro_option);
        receiveOffersOption = findViewById(R.id.receiveoffers_option);
        // Each handler flips its view's selected state and sets its flag from the new state, so
        // calling them once here makes sendEmail and betfredContact match what the screen shows
        // from the start.
        onBridatroOption(bridaTroOption);
        onReceiverOffersOption(receiveOffersOption);


        teamSupportedEdit = (EditText)findViewById(R.id.edit_team_supported);
        twitterUsername = (EditText)findViewById(R.id.edit_twitter_username);
        mobileNumber = (EditText)findViewById(R.id.edit_mobile_no);

    }

    /**
     * Builds a new custom dialog on every call, unlike the int overload, which goes through
     * onCreateDialog; all of confirm's validation messages use this path.
     */
    public void showDialog(final String text) {
        final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
        TextView textView = (TextView)view.findViewById(R.id.general_dialog_text);
        textView.setText(text);
        Button okB = (Button)view.findViewById(R.id.btn_dialog_alertbox_base_ok);
        okB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogInvalid.dismiss();
            }
        });

        dialogInvalid.setContentView(view);
        dialogInvalid.setCancelable(true); // true for cancellable
        dialogInvalid.show();
    }

    public void signIn(View v){
        finish();
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }
    public void  takePhoto(View v){
        // The camera writes its full-size picture to the external temp file, and onActivityResult
        // reads it back from there rather than from the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(getTempFile(this)));

        startActivityForResult(intent, SELECT_PICTURE_CAMERA);
    }
    private File getTempFile(Context context) {
        File file =  new File(Environment.getExternalStorageDirectory(), "image.jpg");
        return file;
    }
    public void chooseExisting(View v){

        Intent intent ;
        // Device models whose name contains "Wildfire" get ACTION_GET_CONTENT; all other models
        // get ACTION_PICK. Both ask for images only.
        if(Build.MODEL.contains("Wildfire")){
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }else{
            intent = new Intent(Intent.ACTION_PICK, null);
        }
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MY_AVATAR_URI);
        startActivityForResult(intent, SELECT_PICTURE_GALARRY);

    }
    /**
     * Each failed check shows its own message and stops, so only the first problem is reported.
     * For example, the password "abc12" passes the empty check but fails the length check (5 < 6),
     * and the email checks never run. Optional fields (team, Twitter, mobile) may be empty.
     */
    public void confirm(View v){
        String firstNameStr = firstNameEdit.getText().toString();
        String lastNameStr = lastNameEdit.getText().toString();
        String emailStr = emailEdit.getText().toString();
        String emailConfirmStr = emailConfirmEdit.getText().toString();
        String password1Str =passwordEdit.getText().toString();
        String password2Str = passwordConfirmEdit.getText().toString();
        String teamSupportedStr = teamSupportedEdit.getText().toString();
        String twitterUsernameStr = twitterUsername.getText().toString();
        String mobileNumberStr = mobileNumber.getText().toString();

        if (firstNameStr.equals("")) {
            showDialog(getString(R.string.dialog_first_name_error_message));
        } else if (lastNameStr.equals("")) {
            showDialog(getString(R.string.dialog_last_name_error_message));
        }
        else if (dateOfBirth == null) {
            showDialog(getString(R.string.dialog_date_of_birth_missing));
            } else if (!isDateOfBirthValid) {
            showDialog("Date of birth is not valid.");
        } else if (password1Str.equals("")) {
            showDialog(getString(R.string.dialog_password_empty_error_message));
        } else if (password1Str.length() < 6) {
            showDialog(getString(R.string.dialog_password_error_message));
        } else if (!password1Str.equals(password2Str)) {
            showDialog(getString(R.string.dialog_passwords_is_not_equals));
        } else if (emailStr.equals("")) {
            showDialog(getString(R.string.dialog_email_empty_error_message));
        } else if (!Utils.isEmailValid(emailStr)) {
            showDialog(getString(R.string.dialog_email_error_message));
        } else if (emailConfirmStr.equals("")) {
            showDialog(getString(R.string.dialog_email_confirm_empty_error_message));
        }
        else if (!emailStr.equals(emailConfirmStr)) {
            showDialog(getString(R.string.dialog_email_do_not_match));
        } else {
            ConfirmAsyncTask task = new ConfirmAsyncTask();
            // Order matters: doInBackground reads indices 0 to 3 as name, surname, email and
            // password, 4 to 6 as team, Twitter and mobile, and 7 and 8 as the two 0/1 flags.
            task.execute(new String[]{firstNameStr,lastNameStr,emailStr,password1Str,teamSupportedStr,twitterUsernameStr,mobileNumberStr
                ,String.valueOf(sendEmail),String.valueOf(betfredContact)});
        }
    }

    private void registered(){
        finish();
        Intent intent = new Intent(this, FiTHomeScreen.class);

        startActivity(intent);
    }
    private void createTeam(){
        finish();
        Intent intent = new Intent(this, CreateNewiTeamActivity.class);
        startActivity(intent);
    }
    private void saveLoginDetails(){
        // Mode 0 is MODE_PRIVATE; the email is also copied into the UserSettingsManager singleton
        // so the session has it without reading preferences again.
        SharedPreferences settings = getSharedPreferences("SHARED_PREFERENCES", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("emailAddress", emailEdit.getText().toString());
        UserSettingsManager.getInstance().email = emailEdit.getText().toString();
        editor.commit();
    }

    private class ConfirmAsyncTask extends AsyncTask<String, Object, SimpleResponse> {


        @Override
        protected  void onPreExecute (){
            // The loading dialog cannot be cancelled, so the form stays blocked until
            // onPostExecute dismisses it.
            dialogLoading = new Dialog(ManagerDetailsActivity.this, R.style.NewDialog);
            View view = LayoutInflater.from(ManagerDetailsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
            dialogLoading.setContentView(view);
            dialogLoading.setCancelable(false);
            dialogLoading.show();

        }
        @Override
        protected SimpleResponse doInBackground(String ... params) {

            try {
                // Uses the advertising id when the tracker has one and falls back to the device's
                // ANDROID_ID otherwise; the result is sent as the last argument of addUser.
                String gid = MobileAppTracker.getInstance().getGoogleAdvertisingId();
                if (gid == null)
                    gid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                Log.v(TAG, "GOOGLE AD ID: " + MobileAppTracker.getInstance().getGoogleAdvertisingId());
                Log.v(TAG, "USER ANDROID ID: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                Log.v(TAG, "SENDING: " + gid);

                // The postedgoogleid flag is committed before the request is sent, so it is set
                // even when the request then fails.
                SharedPreferences preferences = getSharedPreferences("SHARED_PREFERENCES", 0);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("postedgoogleid", true);
                edit.commit();

                // Photo, device id, platform name and date of birth come from activity state, and
                // the rest come from params. The nulls fill arguments this screen does not
                // collect.
                response = ClientOperation.getInstance().addUser(params[0],params[1],params[2],params[3], photo, null,
                        null,
                        null, null,
                        null,
                        Utils.getDeviceID(ManagerDetailsActivity.this), null,
                        "Android",
                        null,
                        dateOfBirth,
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        gid);

            } catch (FiTConnectionExeption ex) {
            } catch (FiTWrongServerResponce w) {}

            // On a connection or server-response exception, response is not reassigned and
            // whatever the field already holds is returned; on a first attempt that is null, which
            // onPostExecute reports as a connection error.
            return response;
        }
        @Override
        protected void onPostExecute(SimpleResponse result) {
            response = result;
            if (response==null) {
                // The int overload goes to onCreateDialog; the string overload above is used only
                // for validation messages.
                showDialog(INTERNET_CONNECTION_ERROR);
                if (dialogLoading != null)
                    dialogLoading.dismiss();
            } else {

                if (response.isOperationSuccess) {
                    // The internal copy of the photo is removed once the server has accepted it;
                    // onDestroy would otherwise delete it.
                    if (photo != null)
                        photo.delete();
                    saveLoginDetails();
                    // The server returns the session id in the description field on success, while
                    // the same field holds the error text on failure.
                    Utils.StoreCurrentSessionId(ManagerDetailsActivity.this, response.description);
                    Utils.StoreCurrentUserId(mContext, String.valueOf(response.userId));
                    // A push registration runs in the background only when Play Services are
                    // available and no registration id is stored yet.
                    if (Utils.checkPlayServices(mContext)) {
                        String regid = Utils.getRegistrationId(mContext);
                        if (regid.isEmpty()) {
                            Utils.registerInBackground(mContext);
                        }
                    }
                    // The server decides whether the new user goes straight to team creation or to
                    // the home screen; both paths finish this activity.
                    if (response.createTeam)
                        createTeam();
                    else
                        registered();
                } else {
                    // Android builds a managed dialog only the first time an id is shown and
                    // reuses it afterwards; onPrepareDialog is not overridden here, so this dialog
                    // keeps the description from the first failure.
                    showDialog(ERROR);
                }
                dialogLoading.dismiss();
            }
        }
    }

    public void onBridatroOption(View v) {
        // Toggles rather than sets, so each tap flips both the view and the flag: selected gives
        // 1, unselected gives 0.
        v.setSelected(!v.isSelected());
        sendEmail = !v.isSelected() ? 0 : 1;
    }
    public void onReceiverOffersOption(View v) {
        v.setSelected(!v.isSelected());
        betfredContact = !v.isSelected() ? 0 : 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Decodes the camera file at reduced size, shows it, then saves a JPEG at quality 70
            // as image1.jpg in app storage; that copy is what gets uploaded.
            if (requestCode == SELECT_PICTURE_CAMERA) {
                File file =  getTempFile(this);
                try {
                    Bitmap captureBmp = decodeUri(Uri.fromFile(file));

                    ImageView userImage = (ImageView)findViewById(R.id.image_user_acount_picture);
                    userImage.setImageBitmap(captureBmp);

                    photo = new File(getFilesDir(),"image1.jpg");
                    FileOutputStream out = new FileOutputStream(photo);
                    captureBmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == SELECT_PICTURE_GALARRY) {
                try {

                    String filemanagerstring = null;

                    // When the result carries an action string, it is parsed as a URI; its raw
                    // path is kept as a fallback for when the MediaStore lookup gives no path.
                    if (data.getAction()!=null) {
                        Uri selectedImageUri = Uri.parse(data.getAction());
                        filemanagerstring = selectedImageUri.getPath();
                        selectedImagePath = getPath(selectedImageUri);
                    } else {
                        // Most pickers return the image URI as data; getPath turns it into a file
                        // path through MediaStore.
                        selectedImagePath = getPath(data.getData());
                    }

                    if (selectedImagePath!=null) {
                        File path = new File(selectedImagePath);
                        try {

                            Bitmap bitmap = decodeUri(Uri.fromFile(path));

                            ImageView userImage = (ImageView)findViewById(R.id.image_user_acount_picture);
                            userImage.setImageBitmap(bitmap);

                            photo = new File(getFilesDir(),"image1.jpg");
                            FileOutputStream out = new FileOutputStream(photo);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else if (filemanagerstring!=null) {
                        File path = new File(filemanagerstring);
                        try {

                            Bitmap bitmap = decodeUri(Uri.fromFile(path));

                            ImageView userImage = (ImageView)findViewById(R.id.image_user_acount_picture);
                            userImage.setImageBitmap(bitmap);

                            photo = new File(getFilesDir(),"image1.jpg");
                            FileOutputStream out = new FileOutputStream(photo);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the image size, and the second pass decodes
     * pixels at a power-of-two sample size, so memory use stays small for large images.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);


        // 102dp in pixels; on a screen with density 2.0 this is 204px.
        final float dest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, getResources().getDisplayMetrics());
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;

        // Halve the sample size until one side drops below 102dp
        while (true) {
            if (width_tmp < dest || height_tmp < dest) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // Opens a new stream, because the first pass has already read the first one.
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

    }

    /**
     * Note the argument order: height comes before width. Each axis is scaled on its own, so the
     * aspect ratio can change; for example, 200x100 resized to 50x50 uses a width factor of 0.25
     * and a height factor of 0.5.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        // Reads the DATA column, which holds a file path, for the given URI; a null cursor gives a
        // null path, and the caller then tries its fallback path.
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor!=null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Takes the first row only and assumes it exists.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both the external camera file and the internal copy are deleted only when a photo was
        // picked; the logs show whether each delete succeeded.
        if (photo!=null) {
            Log.i("", getTempFile(this).delete()+"");
            Log.i("", photo.delete()+"");
        }
    }
    private void updateDisplay() {
        // Calendar months start at 0, hence the +1. For example, 5 March 1990 arrives as
        // monthOfYear 2 and is shown as "5/3/1990".
        dateOfBirthEdit
                .setText(new StringBuilder()
                        .append(mDay).append("/")
                        .append(mMonth + 1).append("/")
                        .append(mYear));
    }
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // getInstance carries the current time of day, and set changes only the date,
                    // so the birth date keeps that time when it is compared with calendarNow.
                    dateOfBirth = Calendar.getInstance();
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    dateOfBirth.set(year,monthOfYear,dayOfMonth);
                    // Only a moment before the activity's creation counts as valid; picking today
                    // usually passes because the current time of day is later than calendarNow,
                    // while a future date fails and clears the valid flag.
                    if (dateOfBirth.getTimeInMillis() < calendarNow.getTimeInMillis()) {
                        updateDisplay();
                        isDateOfBirthValid = true;
                        int currYear = Calendar.getInstance().get(Calendar.YEAR);
                        Log.d("date", "currYear:" + currYear);
                        Log.d("date", "mYear:" + mYear);

                        // The offers option is shown only to users aged 18 or over; the age is
                        // worked out by Utils from the chosen date.
                        if (Utils.getAge(dateOfBirth.getTime()) < 18) {
                            receiveOffersOption.setVisibility(View.GONE);
                        } else {
                            receiveOffersOption.setVisibility(View.VISIBLE);
                        }
                    } else {
                        isDateOfBirthValid = false;
                        showDialog("Date of birth is not valid.");
                    }
                }
            };
    /**
     * Android calls this once per id and reuses the result, so each message is fixed when its
     * dialog is first built. An id not handled here makes the method return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case ERROR:

                builder.setMessage(response.description)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case FIRST_NAME_ERROR:
                builder.setMessage(getString(R.string.dialog_first_name_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case LAST_NAME_ERROR:
                builder.setMessage(getString(R.string.dialog_last_name_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case EMAIL_NOT_VALID:
                builder.setMessage(getString(R.string.dialog_email_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case EMAILS_NOT_EQUALS:
                builder.setMessage(getString(R.string.dialog_email_do_not_match))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case PASSWORD_ERROR:
                builder.setMessage(getString(R.string.dialog_password_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert = builder.create();
                break;
            case INTERNET_CONNECTION_ERROR:
                alert = builder.setTitle(getString(R.string.dialog_internec_connection_error_title))
                            .setMessage(getString(R.string.dialog_internet_connection_error_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                            }
                    }).create();
                    break;
                case DATE:
                    // Seeded from mYear, mMonth and mDay, which start at today's date and then
                    // follow the last pick.
                    alert = new DatePickerDialog(ManagerDetailsActivity.this, R.style.NewDialog, mDateSetListener, mYear, mMonth, mDay);
                    break;

        }
        return alert;
    }

}
