/*
 * Shows a list of membership types read from the local SQLite database or, in edit mode, the cards
 * of one type, and hands the user's choice back to the caller. onCreate copies the incoming extras
 * into fields, then initViews chooses the type or card cursor adapter by editMode and wires the
 * listeners. Tapping a type row opens MembershipCardListViewActivity for a result, and an OK
 * result is passed straight back through setResult and finish. The camera and gallery buttons
 * instead return a 175x175 PNG together with the card fields. A search bar swaps places with the
 * header and sends the keyword to the card list, and network and system-time checks gate each move
 * there.
 */
package com.wellevel.mpost.view.membership;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.io.ByteArrayOutputStream;

public class MembershipTypeListViewActivity extends Activity {
    private final String logTag = "MPost : " + this.getClass().getName();
    /**
     * Serves both as the camera activity request code and as the camera permission request code.
     * onRequestPermissionsResult compares against the literal 1, so the value must stay 1 and must
     * differ from 2, 10 and 20.
     */
    private static int captureRequestCode = 1;
    /**
     * Gallery pick request code, kept apart from 1, 10 and 20 so that onActivityResult routes each
     * result to exactly one branch.
     */
    private static int pickRequestCode = 2;
    /**
     * Request code for the storage permission; onRequestPermissionsResult tests the literal 0 for
     * it.
     */
    private final static int defaultRequestCode = 0;

    private final int typeMode = 0;
    private final int cardMode = 1;

    private EditText searchEdit;
    private RelativeLayout normalLayout;
    private RelativeLayout searchLayout;

    private Button backButton;
    private Button editButton;
    private ListView listView;
    private TextView titleView;
    private Button cameraButton;
    private Button imageButton;

    private SQLiteDatabase database;

    private Cursor typeCursor;
    private MembershipTypeCursorAdapter typeAdapter;
    private Cursor cardCursor;
    private MembershipCardCursorAdapter cardAdapter;

    private Intent intent;
    /**
     * When true, the list shows the cards of typeCode and the camera and gallery buttons get no
     * listener; when false, it shows the types.
     */
    private boolean editMode;
    /**
     * Forwarded unchanged to the card list as DEL_BTN_IS_VISIBLE.
     */
    private boolean deleteBtnVisible;

    /**
     * Compared with "Y" to pick request code 10 or 20, and to decide whether camera and gallery
     * results keep typeCode or use a fixed code.
     */
    private String updateFlag;
    private String recordId;
    private String typeCode;
    /**
     * cardCode and cardName start from the intent, but MembershipCardCursorAdapter.bindView
     * overwrites them for each card row it binds, so later intents carry the last bound row's
     * values.
     */
    private String cardCode;
    private String cardName;
    private String cardNumbers;
    private String userName;
    private String memo;
    /**
     * Holds the text submitted by the most recent search action, empty or not.
     */
    String searchText = "";
    /**
     * Mirrors the mode passed to the most recent setSearchMode call.
     */
    boolean searching = false;

    /**
     * Opens the card list for the tapped type and forwards every card field it holds, so the card
     * list can return a complete result that onActivityResult passes back unchanged.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Kept in a field of the listener and replaced on each qualifying click.
        Intent targetIntent = null;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reacts only to rows whose root view has this id; the tag on that view is the type
            // code that MembershipTypeCursorAdapter.bindView stored.
            if (R.id.type_list_item_layout == view.getId()) {
                // A failed network check shows the network dialog, and a failed time check shows
                // the service-down dialog; neither case opens the card list.
                if (SystemUtil.isNetworkAvailable(MembershipTypeListViewActivity.this)) {
                    if (SystemUtil.checkSystemTime(MembershipTypeListViewActivity.this)) {
                        targetIntent = new Intent(MembershipTypeListViewActivity.this, MembershipCardListViewActivity.class);
                        targetIntent.putExtra("DEL_BTN_IS_VISIBLE", deleteBtnVisible);
                        targetIntent.putExtra("EDIT_BTN_IS_VISIBLE", false);
                        targetIntent.putExtra("UPDATE_FLAG", updateFlag);
                        targetIntent.putExtra("_ID", recordId);
                        targetIntent.putExtra("MEMBERSHIP_TYPE_CODE", view.getTag().toString());
                        targetIntent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
                        targetIntent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
                        targetIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
                        targetIntent.putExtra("MEMBERSHIP_USER_NAME", userName);
                        targetIntent.putExtra("MEMBERSHIP_MEMO", memo);

                        // Any value other than "Y", including an empty string, uses code 10.
                        // onActivityResult treats 10 and 20 the same way.
                        if (!updateFlag.equals("Y")) {
                            startActivityForResult(targetIntent, 10);
                        } else {
                            startActivityForResult(targetIntent, 20);
                        }
                    } else {
                        showServiceDownAlert();
                    }
                } else {
                    showNetworkError();
                }
            }
        }
    };

    private View.OnClickListener searchToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the normal header enters search mode, and the cancel button leaves it.
            if (view.getId() == R.id.RelativeLayout1) {
                setSearchMode(true);
            } else if (view.getId() == R.id.btn_search_cancel) {
                setSearchMode(false);
                // Clears the text so that reopening search starts empty.
                searchEdit.setText("");
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // Prefixing "" turns the CharSequence into a String; text made only of spaces
                    // is not empty and still gets searched.
                    searchText = "" + v.getText();
                    if (searchText.equals("")) {
                        showEmptySearchWarning();
                    } else {
                        searchByKeyword(searchText);
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard once the card list has been started.
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    break;
            }
            // Returning false lets the editor carry on with its default action handling.
            return false;
        }
    };

    /**
     * Handles the header buttons. The camera and gallery cases first ensure their runtime
     * permission, while the back button closes this activity without setting a result.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_mem_header_uplvl:
                    finish();
                    break;
                case R.id.btn_header_edit:
                    break;
                case R.id.membership_camera:
                    // Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1;
                    // older devices go straight to the camera.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(MembershipTypeListViewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            // The return skips the transition override, because the camera opens
                            // later from onRequestPermissionsResult if permission is granted.
                            requestCameraPermission();
                            return;
                        }
                    } else {
                        openCamera();
                    }
                    // Suppresses the animation when this activity is next replaced.
                    overridePendingTransition(0, 0);
                    break;
                case R.id.membership_image:
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(MembershipTypeListViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openGallery();
                        } else {
                            requestStoragePermission();
                            return;
                        }
                    } else {
                        openGallery();
                    }
                    overridePendingTransition(0, 0);
                    break;
                default:
                    Intent intent = new Intent(MembershipTypeListViewActivity.this, MembershipEditViewActivity.class);
                    intent.putExtra("DEL_BTN_IS_VISIBLE", false);
                    intent.putExtra("MEMBERSHIP_TYPE_CODE", typeCode);
                    intent.putExtra("MEMBERSHIP_CARD_CODE", "");
                    intent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
            }
        }
    };

    /**
     * Builds a time range from DataUtil.lastUrl and DataUtil.lastResponse. In each string, the
     * two-character groups starting at index 4, 6, 8 and 10 are followed by the month, day, hour
     * and minute labels. Both strings need at least 12 characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private void showServiceDownAlert() {
        String msg = DataUtil.lastUrl.substring(4, 6) + getString(R.string.service_down_alert_date_month) + " " +
                DataUtil.lastUrl.substring(6, 8) + getString(R.string.service_down_alert_date_day) + " " +
                DataUtil.lastUrl.substring(8, 10) + getString(R.string.service_down_alert_date_hour) + " " +
                DataUtil.lastUrl.substring(10, 12) + getString(R.string.service_down_alert_date_minute) + " ~\n" +
                DataUtil.lastResponse.substring(4, 6) + getString(R.string.service_down_alert_date_month) + " " +
                DataUtil.lastResponse.substring(6, 8) + getString(R.string.service_down_alert_date_day) + " " +
                DataUtil.lastResponse.substring(8, 10) + getString(R.string.service_down_alert_date_hour) + " " +
                DataUtil.lastResponse.substring(10, 12) + getString(R.string.service_down_alert_date_minute);

        // The prefix line goes above the range, and the move message goes above both.
        msg = getString(R.string.service_down_alert_date_prefix) + "\n" + msg;

        DialogHelper dialogHelper = new DialogHelper(MembershipTypeListViewActivity.this);

        dialogHelper.setContentText(getString(R.string.service_down_alert_move) + "\n" + msg);
        // The confirm callback does no work, so the dialog only informs the user.
        dialogHelper.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        });
        dialogHelper.show();
    }

    /**
     * Shows an explanation dialog first and requests the permission only when the user confirms
     * it. The answer arrives in onRequestPermissionsResult with code 0.
     */
    private void requestStoragePermission() {
        DialogHelper dialogHelper = new DialogHelper(MembershipTypeListViewActivity.this);
        dialogHelper.setContentText(R.string.permission_storage_membership);
        dialogHelper.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {
                ActivityCompat.requestPermissions(MembershipTypeListViewActivity.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        defaultRequestCode);
            }
        });
        dialogHelper.show();
    }

    /**
     * Same flow as the storage request, but for the camera, and the answer arrives with code 1.
     */
    private void requestCameraPermission() {
        DialogHelper dialogHelper = new DialogHelper(MembershipTypeListViewActivity.this);
        dialogHelper.setContentText(R.string.permission_camera_membership);
        dialogHelper.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {
                ActivityCompat.requestPermissions(MembershipTypeListViewActivity.this,
                        new String[]{ Manifest.permission.CAMERA },
                        captureRequestCode);
            }
        });
        dialogHelper.show();
    }

    /**
     * Picks an image from external media, and the chosen content Uri comes back in
     * onActivityResult under pickRequestCode.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickRequestCode);
        overridePendingTransition(0 ,0);
    }

    /**
     * No output Uri is supplied, so the camera returns only a small thumbnail Bitmap in the "data"
     * extra, and onActivityResult reads it from there.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, captureRequestCode);
        overridePendingTransition(0 ,0);
    }

    /**
     * Looks up the views, runs one query chosen by editMode, and attaches the listeners. It needs
     * editMode and typeCode to be set first, which onCreate does before calling it.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.common_mem_header_title);
        backButton = (Button) findViewById(R.id.btn_mem_header_uplvl);
        editButton = (Button) findViewById(R.id.btn_header_edit);
        listView = (ListView) findViewById(R.id.type_n_card_list_view);
        cameraButton = (Button) findViewById(R.id.membership_camera);
        imageButton = (Button) findViewById(R.id.membership_image);
        // Gets the database from the shared DatabaseOpenHelper instance; the cursors below are
        // created from this handle.
        database = DatabaseOpenHelper.getInstance(this).getWritableDatabase();

        Logger.log(logTag + " - editBtnIsVisible =======> ", Boolean.toString(editMode));

        backButton.setText(R.string.membership_back);
        if (editMode) {
            editButton.setVisibility(View.VISIBLE);

            titleView.setText(R.string.membership_add_card);
            // Card mode lists the cards of the type code that came in the intent.
            String cardCodeQuery = SQLQueryManager.getMembershipCardCodeQuery(typeCode);
            cardCursor = database.rawQuery(cardCodeQuery, null);
            cardAdapter = new MembershipCardCursorAdapter(this, cardCursor);
            listView.setAdapter(cardAdapter);

        } else {
            titleView.setText(R.string.membership_add_type);
            String typeNameQuery =SQLQueryManager.getMembershipCategoryQuery();
            typeCursor = database.rawQuery(typeNameQuery, null);
            typeAdapter = new MembershipTypeCursorAdapter(this, typeCursor);
            listView.setAdapter(typeAdapter);

            // Only type mode gives the camera and gallery buttons a listener, so in card mode
            // tapping them does nothing.
            cameraButton.setOnClickListener(headerClickListener);
            imageButton.setOnClickListener(headerClickListener);
        }

        editButton.setOnClickListener(headerClickListener);
        backButton.setOnClickListener(headerClickListener);

        listView.setOnItemClickListener(itemClickListener);

        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.setOnEditorActionListener(editorActionListener);

        // The whole normal header acts as the button that enters search mode.
        normalLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        normalLayout.setOnClickListener(searchToggleListener);

        searchLayout = (RelativeLayout) findViewById(R.id.RelativeLayout2);
        View cancelButton = findViewById(R.id.btn_search_cancel);
        cancelButton.setOnClickListener(searchToggleListener);

        database.close();
        database = null;
    }

    /**
     * Starts the card list in search mode with the keyword. It uses startActivity, not
     * startActivityForResult, so a choice made there never comes back through this activity's
     * onActivityResult.
     */
    public void searchByKeyword(String searchWord) {
        if (SystemUtil.isNetworkAvailable(MembershipTypeListViewActivity.this)) {
            if (SystemUtil.checkSystemTime(MembershipTypeListViewActivity.this)) {
                Intent intent = new Intent(MembershipTypeListViewActivity.this, MembershipCardListViewActivity.class);
                intent.putExtra("MODE_SEARCH", searchWord);
                startActivity(intent);
            } else {
                showServiceDownAlert();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * Swaps the header and search layouts and shows or hides the keyboard. Both keyboard calls run
     * after 200 ms, giving the newly shown views time to become ready.
     */
    public void setSearchMode(boolean searchMode) {
        searching = searchMode;
        if (searchMode) {
            normalLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

            searchEdit.requestFocus();
            // show keyboard
            Handler handler = new Handler();
            // The keyboard is shown only after the delay, because the edit text was just made
            // visible and focused.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEdit, 0);
                }
            }, 200);

        } else {
            // On leaving search, the layouts are swapped inside the same delayed runnable, so the
            // header comes back only once the keyboard has been hidden.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    normalLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    /**
     * Shown when SystemUtil reports no network.
     */
    public void showNetworkError() {
        DialogHelper dialogHelper = new DialogHelper(MembershipTypeListViewActivity.this);
        dialogHelper.setContentText(R.string.network_error);
        dialogHelper.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        });
        dialogHelper.show();
    }

    /**
     * Shown when the search action is submitted with empty text.
     */
    public void showEmptySearchWarning() {
        DialogHelper dialogHelper = new DialogHelper(MembershipTypeListViewActivity.this);
        dialogHelper.setContentText(R.string.membership_plzsearchmsg);
        dialogHelper.setConfirmButton("", new ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        });
        dialogHelper.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A card chosen in the card list is relayed unchanged to this activity's caller.
            if (requestCode == 10 || requestCode == 20) {
                setResult(RESULT_OK, data);
                finish();
            }

            if (requestCode == captureRequestCode) {
                // Reads the thumbnail that ACTION_IMAGE_CAPTURE returns when no output Uri was
                // given.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                int width = 175;
                int height = 175;
                // Scales to a fixed 175x175 without filtering and ignores the aspect ratio, so a
                // 120x160 thumbnail becomes a square.
                Bitmap resizedImg = Bitmap.createScaledBitmap(photo, width, height, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 70 has no effect on the output.
                resizedImg.compress(Bitmap.CompressFormat.PNG, 70, stream);
                byte[] byteArray = stream.toByteArray();

                Intent returnIntent = new Intent(MembershipTypeListViewActivity.this, MembershipEditViewActivity.class);
                // Outside update mode, camera results carry the fixed code "01000" and gallery
                // results carry "02000"; in update mode both keep typeCode from the intent.
                returnIntent.putExtra("MEMBERSHIP_TYPE_CODE", updateFlag.equals("Y") ? typeCode : "01000");
                returnIntent.putExtra("EDIT_BTN_IS_VISIBLE", false);
                returnIntent.putExtra("UPDATE_FLAG", updateFlag);
                returnIntent.putExtra("_ID", recordId);
                returnIntent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
                returnIntent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
                returnIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
                returnIntent.putExtra("MEMBERSHIP_USER_NAME", userName);
                returnIntent.putExtra("MEMBERSHIP_MEMO", memo);
                // The PNG bytes go to the caller under "Img" along with every card field this
                // activity holds.
                returnIntent.putExtra("Img", byteArray);

                setResult(RESULT_OK, returnIntent);
                finish();
            }

            if (requestCode == pickRequestCode) {
                Uri ur = data.getData();
                String path = getPathFromUri(ur);
                byte[] byteArray = null;

                // Decodes the file at the MediaStore path. If decoding returns null, byteArray
                // stays null, and the result is still returned with a null "Img" extra.
                Bitmap cb = BitmapFactory.decodeFile(path, null);
                if(cb != null) {
                    // Unlike the camera branch, this scaling uses filtering, but it distorts the
                    // image the same way, so a 350x700 image becomes 175x175.
                    cb = Bitmap.createScaledBitmap(cb, 175, 175, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    cb.compress(Bitmap.CompressFormat.PNG, 70, stream);
                    byteArray = stream.toByteArray();
                }

                Intent returnIntent = new Intent(MembershipTypeListViewActivity.this, MembershipEditViewActivity.class);
                returnIntent.putExtra("MEMBERSHIP_TYPE_CODE", updateFlag.equals("Y") ? typeCode : "02000");
                returnIntent.putExtra("EDIT_BTN_IS_VISIBLE", false);
                returnIntent.putExtra("UPDATE_FLAG", updateFlag);
                returnIntent.putExtra("_ID", recordId);
                returnIntent.putExtra("MEMBERSHIP_CARD_CODE", cardCode);
                returnIntent.putExtra("MEMBERSHIP_CARD_NAME", cardName);
                returnIntent.putExtra("MEMBERSHIP_CARD_NUMBERS", cardNumbers);
                returnIntent.putExtra("MEMBERSHIP_USER_NAME", userName);
                returnIntent.putExtra("MEMBERSHIP_MEMO", memo);
                returnIntent.putExtra("Img", byteArray);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Resolves a media Uri to a file path through the MediaStore DATA column. The query must
     * return at least one row, because getString is called without checking moveToFirst's result.
     */
    public String getPathFromUri(Uri uri) {
        // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_type_name_view);

        intent = getIntent();
        editMode = intent.getBooleanExtra("EDIT_BTN_IS_VISIBLE", false);
        updateFlag = CommonGlobal.nullToEmpty(intent.getStringExtra("UPDATE_FLAG"));
        deleteBtnVisible = intent.getBooleanExtra("EDIT_BTN_IS_VISIBLE", false);
        recordId = CommonGlobal.nullToEmpty(intent.getStringExtra("_ID"));
        typeCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_TYPE_CODE"));
        cardCode = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_CODE"));
        cardName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NAME"));
        cardNumbers = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_CARD_NUMBERS"));
        userName = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_USER_NAME"));
        memo = CommonGlobal.nullToEmpty(intent.getStringExtra("MEMBERSHIP_MEMO"));

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(MembershipTypeListViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(MembershipTypeListViewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        if (typeCursor != null) {
            typeCursor.close();
        }
        if (cardCursor != null) {
            cardCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Binds each type row to an icon, a localized name and a tag carrying the type code, which
     * itemClickListener reads.
     */
    class MembershipTypeCursorAdapter extends CursorAdapter {
        public MembershipTypeCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View inner_view, Context context, Cursor cursor) {
            ImageView TypeImg = (ImageView)inner_view.findViewById(R.id.logo_img);
            TextView tv = (TextView) inner_view.findViewById(R.id.tv_type_name);
            int typeCodeIndex = cursor.getColumnIndex("MEMBERSHIP_TYPE_CODE");
            int typeNameIndex = cursor.getColumnIndex("MEMBERSHIP_TYPE_NAME");
            // Each row's code is kept in a local variable, so the activity's typeCode field keeps
            // the value from the intent. The camera and gallery results read that field
            // when updateFlag is "Y".
            String typeCode = cursor.getString(typeCodeIndex);

            // A row whose code is C looks up the drawable icon_C. If no drawable has that name, it
            // falls back to icon_default.
            String iconId = "icon_" + CommonGlobal.nullToEmpty(typeCode);
            int resID = CommonGlobal.getDrawableId(MembershipTypeListViewActivity.this, iconId);
            resID = (resID == 0) ? CommonGlobal.getDrawableId(MembershipTypeListViewActivity.this, "icon_default") : resID;
            // If both lookups return 0, no image is set, and a recycled row keeps its previous
            // icon.
            if (resID != 0) {
                TypeImg.setImageResource(resID);
            }
            Logger.log(logTag + " : Resource ID ", " =======> " + resID);
            inner_view.setTag(typeCode);

            // The MEMBERSHIP_TYPE_NAME column holds the name of a string resource in the app
            // package, not display text. If the name does not resolve, the id is 0 and setText
            // throws Resources.NotFoundException.
            int Rid = context.getResources().getIdentifier(cursor.getString(typeNameIndex), "string", "com.wellevel.mpost");
            tv.setText(Rid);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return ((LayoutInflater) MembershipTypeListViewActivity.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.membership_type_list_item_label, null);
        }
    }

    /**
     * Binds each card row to a logo built from the activity's typeCode and the row's card code,
     * and tags the row with that card code.
     */
    class MembershipCardCursorAdapter extends CursorAdapter {
        public MembershipCardCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View innerView, Context context, Cursor cursor) {
            ImageView CardImg = (ImageView)innerView.findViewById(R.id.logo_img);
            int cardCodeIndex = cursor.getColumnIndex("MEMBERSHIP_CARD_CODE");
            int cardNameIndex = cursor.getColumnIndex("MEMBERSHIP_CARD_NAME");
            // Writes the activity's fields, not locals, so binding any card row changes what later
            // intents send as MEMBERSHIP_CARD_NAME and MEMBERSHIP_CARD_CODE.
            cardName = cursor.getString(cardNameIndex);
            cardCode = cursor.getString(cardCodeIndex);
            // With type code T and card code K, the lookup name is logo_T_K; if no drawable
            // matches, ico_android_hdpi is tried next.
            String logo_path = "logo_" + typeCode + "_" + cardCode;
            Logger.log(logTag + " - Logo Path ", " =======> " + logo_path);
            int res_id = CommonGlobal.getDrawableId(MembershipTypeListViewActivity.this, logo_path);
            res_id = (res_id == 0) ? CommonGlobal.getDrawableId(MembershipTypeListViewActivity.this, "ico_android_hdpi") : res_id;
            if (res_id != 0) {
                CardImg.setImageResource(res_id);
            }
            Logger.log(logTag + " - Resource ID ", " =======> " + res_id);
            // The tag carries this row's card code.
            innerView.setTag(cardCode);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return ((LayoutInflater) MembershipTypeListViewActivity.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.membership_card_list_item, null);
        }
    }
}
