/*
 * Shows the saved photos whose names contain "photo_signboard_" from the app's image directory in
 * a grid, with one extra trailing cell that opens the camera. Tapping a photo opens a preview, and
 * long-pressing one offers to delete it. loadPhotos runs on every resume and after each deletion:
 * it rebuilds the static photoFiles list, totals the file sizes, restyles the size label, stores
 * the name list in NaviPreferences and refreshes the adapter. Location updates put coordinates
 * into PhotoSessionState, and writeExifData stamps them into the new photo when the camera
 * returns. The static fields are shared with the static dialog and loader, so onCreate must assign
 * them before onResume calls loadPhotos.
 */
package com.landevex.android.post;

import app.utils.BundleState;
import app.utils.AppState;
import app.utils.DialogHelper;
import app.utils.DialogUtils;
import app.utils.PermissionChecker;
import app.utils.StorageUtils;
import app.utils.DateUtils;
import appinfo.DeviceInfo;
import appinfo.ParkingPrefs;
import map.LocationTracker;
import settings.AppSettings;
import navi.NaviPreferences;
import session.PhotoSessionState;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationResult;
import com.google.android.material.snackbar.Snackbar;
import com.landevex.android.R;
import com.landevex.android.post.photo.ImagePreview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The activity is its own grid click listener and long-click listener, and it is also the listener
 * for LocationTracker callbacks.
 */
public class PostPhoto extends AppCompatActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        LocationTracker.LocationUpdateListener {

    /**
     * Holds raw File objects sorted by name, so grid position i shows photoFiles[i] and position
     * size() is the camera cell. It is static so that the static loadPhotos and DeleteFileDialog
     * can reach it without an activity instance.
     */
    private static ArrayList photoFiles;
    /**
     * The target file for the next capture; prepareCameraUri sets it and writeExifData reads it
     * after the camera returns.
     */
    private File cameraFile;
    private static Snackbar snackbar;
    private static Toast toast;
    private static TextView sizeText;
    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. The callback runs writeExifData whatever the result
     * code is.
     */
    ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> writeExifData(result)
    );
    /**
     * The FileProvider content URI that the camera app writes to. It stays null until the first
     * capture is requested, and writeExifData checks exactly that.
     */
    private Uri cameraUri;
    private LocationTracker locationHelper;

    private static final String TAG = "PostPhoto";
    /**
     * Gates every logDebug call; while it is false nothing is logged.
     */
    private static boolean debugEnabled = false;
    /**
     * Collects every thumbnail that getView decodes so that onDestroy can recycle all of them.
     * Each bind that decodes adds another entry.
     */
    private ArrayList bitmaps;
    private ImageView thumbnailView;
    /**
     * Static so that loadPhotos can call notifyDataSetChanged on it after reloading.
     */
    private static PhotoAdapter photoAdapter;

    /**
     * A confirmation dialog that cannot be cancelled. The target file and context live in static
     * fields, not in the arguments bundle, so only title and message travel with the fragment, and
     * each newInstance call replaces the previous file.
     */
    public static class DeleteFileDialog extends DialogFragment {
        private static File file;
        private static Context context;

        /**
         * Title and message may be Integer string resource ids, which are resolved with getString,
         * or any other object, which becomes text through String.valueOf. For example,
         * R.string.photo_deletion_title is resolved, while a String passes through unchanged.
         */
        public static DeleteFileDialog newInstance(Context c, Object title, Object message, File f) {
            context = c;
            file = f;

            DeleteFileDialog frag = new DeleteFileDialog();

            Bundle args = new Bundle();
            args.putString("title",
                    title instanceof Integer ?
                            context.getString((int) title) : String.valueOf(title));
            args.putString("message",
                    message instanceof Integer ?
                            context.getString((int) message) :String.valueOf(message));

            frag.setArguments(args);
            return frag;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Records in DialogUtils that a dialog is showing; each of the two buttons clears the
            // record again.
            DialogUtils.setShown( true );

            FragmentActivity activity = getActivity();
            // With cancelling disabled, the dialog can only close through a button, and both
            // buttons reset the shown flag.
            this.setCancelable(false);

            return new AlertDialog.Builder(activity)
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.pos_dlg_process, DeleteFileDialog.this::onDeleteClicked)
                    .setNegativeButton(R.string.recording_cam_no, DeleteFileDialog::onCancelClicked)
                    .create();
        }

        private void onDeleteClicked(DialogInterface dialog, int which) {
            DialogUtils.setShown( false );
            // File.delete returns false on failure, which selects the error message. In either
            // case the list is reloaded afterwards.
            String message = file.delete() ?
                    getString(R.string.foundation_delete_success) :
                    getString(R.string.foundation_delete_error);

            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            // Rereads the directory so that the grid, the size label and the saved name list all
            // reflect the deletion.
            refreshPhotos( context );
        }

        private static void onCancelClicked(DialogInterface dialog, int which) {
            DialogUtils.setShown( false );
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_activity);

        logDebug("== PostPhoto#onCreate ==");

        // finish only schedules the close, so the rest of onCreate still runs in restricted mode.
        if (AppSettings.isRestricted())
            finish();

        // Below Android Q, the location tracker starts only when PermissionChecker reports every
        // permission; on Q and above it starts at once.
        requestStoragePermission();

        photoFiles = new ArrayList();
        bitmaps = new ArrayList();

        // The adapter must exist before setupGridView attaches it to the grid.
        photoAdapter = new PhotoAdapter(this, R.layout.photo_cell);

        setupGridView();
        setupToolbar();
        // Only builds the snackbar; loadPhotos shows it once the photos take up more than zero
        // bytes.
        showSizeSnackbar(findViewById(R.id.cLayout));
        showStoragePermissionDialog();
    }

    /**
     * Starts the location tracker, below Android Q only when all permissions are held. onResume
     * calls this again while the tracker is still null.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (new PermissionChecker(this,
                    51,
                    3).hasAllPermissions())
                startLocationHelper();
        } else
            startLocationHelper();
    }

    /**
     * If StorageUtils.checkStorage returns a non-empty error string, an error dialog is shown and
     * the list stays empty. Otherwise every file in the image directory matching
     * "(photo_signboard_)" is listed.
     */
    private static void loadPhotos(Context context) {
        long[] sizeInfo;

        // Clearing first ensures that a failed storage check leaves an empty list rather than the
        // previous one.
        if (photoFiles.size() >= 1) photoFiles.clear();

        if (!StorageUtils.checkStorage(context).equals(""))
            DialogHelper.showDialog(context,
                    "画像読み込みエラー",
                    context.getString(R.string.foundation_error_storage) +
                            "[120]" + context.getString(R.string.spot_003),
                    "PostPhoto", "load()",
                    "",
                    "画像読み込み処理のストレージチェックでエラー[120]",
                    "",
                    false
            );
        else
            photoFiles = StorageUtils.listMatching(
                    new File(StorageUtils.getImagePath()),
                    "(photo_signboard_)"
            );

        // Element 0 is the category (0 within the limit, 1 over it) and element 1 is the total
        // size in bytes.
        sizeInfo = computePhotoSize();

        // Category 0 shows the total in gray at 14sp, and category 1 shows it in red at 17sp.
        if (sizeInfo[0] == 0) {
            sizeText.setTextColor(ContextCompat.getColor(context, R.color.gray));
            sizeText.setTextSize(14f);
        } else if (sizeInfo[0] == 1) {
            sizeText.setTextColor(ContextCompat.getColor(context, R.color.red));
            sizeText.setTextSize(17f);
        }

        sizeText.setText(
                AppSettings.formatSizeText(
                        AppSettings.convertBytes(sizeInfo[1])
                )
        );
        // The byte total is saved even when it is over the limit, while computePhotoSize has
        // already stored an empty name list in that case.
        AppSettings.saveTotalSize(sizeInfo[1]);
        // Sorting before the refresh keeps grid positions aligned with list indices, which
        // onItemClick and onItemLongClick rely on.
        Collections.sort(photoFiles, new PostPhoto.FileNameComparator());

        // With zero bytes, for example no photos, the snackbar stays hidden.
        if (sizeInfo[1] > 0) {
            if (snackbar != null) snackbar.show();
            if (toast != null) toast.show();
        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Registers this activity as both context and listener. Updates begin only when onResume calls
     * startLocationUpdates. A non-empty storage error string then raises a message dialog.
     */
    private void startLocationHelper() {
        locationHelper = new LocationTracker(this,
                this,
                3);

        String storageError = StorageUtils.checkStorage(this);
        if (!storageError.equals(""))
            DialogUtils.MessageDialog.newInstance(
                    this,
                    R.string.foundation_error_storage,
                    storageError,
                    true
            ).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Orders files by File.getName using String.compareTo, so "photo_signboard_a.jpg" comes before
     * "photo_signboard_b.jpg". Any element that is not a File causes a ClassCastException.
     */
    private static class FileNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((File) o1, (File) o2);
        }

        public int compareByName(File file1, File file2) {
            return file1.getName().compareTo(file2.getName());
        }
    }

    /**
     * Adds up the lengths of entries that are regular files and skips directories. As a side
     * effect it stores the list of names in NaviPreferences.
     */
    private static long[] computePhotoSize() {
        long size = 0;
        int category = 0;
        ArrayList arrPhotoFiles = new ArrayList();

        // An empty list stores an empty name list and returns {0, 0}.
        if (photoFiles.size() == 0) {
            // +++ No photo files ++++++++++++++++++++++++++++++++++++
            NaviPreferences.saveFileList(new ArrayList());
            return new long[]{0, 0};
        }

        for (Object object : photoFiles) {
            File file = (File) object;
            if (file.isFile()) {
                size += file.length();
                arrPhotoFiles.add(file.getName());
            }
        }

        // For example, three files of 5,000,000 bytes total 15,000,000, which exceeds 14,000,000,
        // so the result is category 1 and an empty name list is saved. A total of exactly
        // 14,000,000 stays in category 0.
        if (14000000L < size) category = 1;

        if (category == 1) {
            // +++ Bigger than 14 MB +++++++++++++++++++++++++++++++++++
            NaviPreferences.saveFileList(new ArrayList());
            return new long[]{category, size};
        }

        // Within the limit, the bare file names (not full paths) are stored.
        NaviPreferences.saveFileList(arrPhotoFiles);
        return new long[]{category, size};
    }

    /**
     * Runs only after a capture has been requested, which is when cameraUri is non-null. The
     * result code is not examined. A NullPointerException or IOException from reading or saving
     * the file is only logged.
     */
    private void writeExifData(ActivityResult result) {
        ExifInterface exif;
        double tmpLat = 0.0;
        double tmpLon = 0.0;

        if (cameraUri != null) {
            // A session coordinate of exactly 0 means no location update has arrived, so the last
            // posted coordinate from AppSettings is used instead, and the same applies to
            // longitude.
            tmpLat = (PhotoSessionState.getLatitude() == 0) ?
                    AppSettings.getPostedLat() :
                    PhotoSessionState.getLatitude();

            tmpLon = (PhotoSessionState.getLongitude() == 0) ?
                    AppSettings.getPostedLng() :
                    PhotoSessionState.getLongitude();

            try {
                exif = new ExifInterface(cameraFile.getAbsolutePath());
                // The references are fixed to N and E, so only the value returned by
                // toExifCoordinate changes between photos.
                exif.setAttribute("GPSLatitudeRef", "N");
                exif.setAttribute("GPSLatitude", PhotoSessionState.toExifCoordinate(tmpLat));
                exif.setAttribute("GPSLongitudeRef", "E");
                exif.setAttribute("GPSLongitude", PhotoSessionState.toExifCoordinate(tmpLon));
                exif.setAttribute(ExifInterface.TAG_DATETIME, DateUtils.nowColonTimestamp());
                // The Model tag receives the app's version code as text.
                exif.setAttribute(ExifInterface.TAG_MODEL,
                        String.valueOf(DeviceInfo.getVersionCode()));
                // saveAttributes writes the changed tags back into the JPEG in place.
                exif.saveAttributes();

            } catch (NullPointerException | IOException e) {
                logDebug("onActivityResult#ExifInterface -> null or "
                        + "IOException: " + e.getMessage());
            }
        }
    }

    /**
     * A static entry point that DeleteFileDialog uses to reload the list after deleting a file.
     */
    private static void refreshPhotos(Context context) {
        PostPhoto.loadPhotos( context );
    }

    /**
     * Binds photo cells at positions 0 to size()-1 and the camera cell, drawable pp, at position
     * size(). It is an inner class so that it can write the activity's thumbnailView and bitmaps
     * fields.
     */
    public class PhotoAdapter extends BaseAdapter {
        int layoutResId;
        Context context;
        LayoutInflater inflater;

        private PhotoAdapter(Context context, int layoutResId) {
            this.layoutResId = layoutResId;
            this.context = context;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One extra cell for the camera button
            return (photoFiles.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as both item and id; the File is looked up in photoFiles
            // wherever it is needed.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, null);
            }

            // Overwritten on every bind, so onDestroy clears only the most recently bound cell.
            thumbnailView = convertView.findViewById(R.id.pht_thumb);
            logDebug("getView#arrImgFile.size: " + photoFiles.size());

            if (photoFiles.size() != 0) {

                if (photoFiles.size() > position) {
                    // Decodes at a requested size of 200 by 200, and the result passes through
                    // PhotoSessionState's single bitmap slot.
                    PhotoSessionState.setBitmap(
                            PhotoSessionState.decodeSampledBitmap(
                                    ((File) photoFiles
                                            .get(position)).getPath(),
                                    200,
                                    200
                            )
                    );

                    if (PhotoSessionState.getBitmap() != null) {
                        PhotoSessionState.setSampleSize(200);
                        // A bitmap is added on every bind, including repeated binds of the same
                        // position while scrolling.
                        bitmaps.add(PhotoSessionState.getBitmap());
                        thumbnailView.setImageBitmap(PhotoSessionState.getBitmap());
                    }
                } else
                    thumbnailView.setImageResource(R.drawable.pp);
            } else
                thumbnailView.setImageResource(R.drawable.pp);

            return convertView;
        }
    }

    /**
     * Reloads on every resume, so a photo taken with the camera or deleted elsewhere is reflected
     * here. Location updates resume only while the posted latitude or longitude is still 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        logDebug("---onResume()");
        loadPhotos(this);

        if (AppSettings.getPostedLat() == 0 || AppSettings.getPostedLng() == 0) {

            // Gives permission checking another chance to create the tracker if onCreate did not.
            if (this.locationHelper == null)
                requestStoragePermission();

            // Below Android Q the helper waits for the storage permissions.
            if (this.locationHelper != null) this.locationHelper.startLocationUpdates();
        }
    }

    /**
     * Clears the image view before recycling so that no view keeps drawing a recycled bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (thumbnailView != null) thumbnailView.setImageDrawable(null);

        // Recycles the shared session bitmap and empties the slot so that later code sees null.
        if (PhotoSessionState.getBitmap() != null) {
            PhotoSessionState.getBitmap().recycle();
            PhotoSessionState.setBitmap(null);
        }

        if (bitmaps != null)
            for (Object bmp : bitmaps) {
                ((Bitmap) bmp).recycle();
            }
    }

    /**
     * A null result shows the RC103 message dialog. Otherwise the last location is stored in the
     * session for writeExifData.
     */
    @Override
    public void onLocationUpdate(LocationResult locationResult) {
        if (locationResult == null)
            DialogUtils.MessageDialog.newInstance(
                    this,
                    R.string.RC103_title,
                    R.string.RC103,
                    false
            ).show(getSupportFragmentManager(), "dialog");
        else {
            PhotoSessionState.setLatitude(
                    locationResult.getLastLocation().getLatitude()
            );
            PhotoSessionState.setLongitude(
                    locationResult.getLastLocation().getLongitude()
            );
        }
    }

    /**
     * A photo cell opens ImagePreview with type 1 and the file path. The camera cell starts a
     * capture into a new file.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        Intent intent;

        if (photoFiles.size() > position) {
            intent = new Intent(this, ImagePreview.class);
            intent.putExtra("post_img_type", 1);
            intent.putExtra("post_img_path", ((File) photoFiles.get(position)).getPath());
            intent.putExtra("post_img_byte", new byte[1024]);
            startActivity(intent);
        } else {
            logDebug("arrImgFile.size() <= position, ver: " + Build.VERSION.SDK_INT);
            // The pending-camera flag is cleared before launching; onRestoreInstanceState and a
            // storage error after a permission grant set it again.
            AppSettings.setCameraPending( false );
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no installed activity handles ACTION_IMAGE_CAPTURE, the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // This must run before putExtra, so that EXTRA_OUTPUT carries the new file's URI
                // and writeExifData later edits the same file.
                prepareCameraUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                cameraLauncher.launch( intent );
            }
        }
    }

    /**
     * Returning true consumes the long click, so no ordinary click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView adapterView, View v, int position, long id) {
        // The last cell is the camera button and cannot be deleted
        if (photoFiles.size() != position) {
            logDebug("file path: " + ((File) photoFiles.get(position)).getPath());
            // A new File built from the path is handed to the dialog, which deletes it and then
            // reloads the list.
            DeleteFileDialog.newInstance(
                    this,
                    R.string.photo_deletion_title,
                    R.string.photo_deletion_message,
                    new File(((File) photoFiles.get(position)).getPath())
            ).show(getSupportFragmentManager(), "dialog");
        }
        return true;
    }

    /**
     * Names the file photo_signboard_ plus the compact timestamp plus .jpg inside the image
     * directory, which matches the pattern loadPhotos lists. FileProvider.getUriForFile throws
     * IllegalArgumentException for a file outside the paths configured for the authority.
     */
    private void prepareCameraUri() {
        cameraFile = new File(
                StorageUtils.getImagePath(),
                "photo_signboard_"
                        .concat( DateUtils.nowCompactTimestamp() )
                        .concat(".jpg")
        );
        logDebug("before-cameraUri: " + cameraUri);
        logDebug("Environment.getExternalStorageDirectory(): " +
                Environment.getExternalStorageDirectory());
        logDebug("authority: " + this.getPackageName() + ".fileprovider");
        logDebug("file: " + cameraFile);
        cameraUri = FileProvider.getUriForFile(
                this,
                this.getPackageName() + ".fileprovider",
                cameraFile
        );
        logDebug("cameraUri: " + cameraUri);
    }

    /**
     * Only the first grant result is read. On a grant, both storage permissions are rechecked; if
     * either is missing, requestStoragePermission runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        String storageError;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            logDebug("result -> PERMISSION_GRANTED");

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED
            ) {
                storageError = StorageUtils.checkStorage(this);

                if (!storageError.equals("")) {
                    // A storage error marks the camera as pending before the error dialog is
                    // shown.
                    AppSettings.setCameraPending( true );

                    DialogUtils.MessageDialog.newInstance(
                            this,
                            R.string.foundation_error_storage,
                            storageError,
                            true
                    ).show(getSupportFragmentManager(), "dialog");
                }
            } else
                requestStoragePermission();
        } else {

            logDebug("result -> Not PERMISSION_GRANTED, requestCode: " + requestCode);

            // Only request codes 31 and 32 end the activity, each after its own three-part toast;
            // any other denied code is ignored.
            switch (requestCode) {

                case 31:
                    Toast.makeText(this, getString(R.string.foundation_permission_checking_close)
                                    .concat(getString(R.string.foundation_permission_guide))
                                    .concat(getString(R.string.foundation_permission_settings)),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 32:
                    Toast.makeText(this, getString(R.string.foundation_permission_photo_close)
                                    .concat(getString(R.string.foundation_permission_guide))
                                    .concat(getString(R.string.foundation_permission_settings)),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    }

    /**
     * Hides the snackbar and toast and stops location updates; onResume restarts the updates while
     * coordinates are still missing.
     */
    @Override
    public void onPause() {
        super.onPause();

        logDebug("---onPause()");

        if (snackbar != null) snackbar.dismiss();
        if (toast != null) toast.cancel();
        if (locationHelper != null) locationHelper.stopLocationUpdates();
    }

    /**
     * Logs under the tag "SampleApp#PostPhoto", and only while debugEnabled is true.
     */
    private static void logDebug(String value) {
        if (PostPhoto.debugEnabled) {
            Log.d("SampleApp#" + PostPhoto.TAG, value);
        }
    }

    /**
     * Storing false stops showStoragePermissionDialog from appearing on later launches.
     */
    private static void suppressStoragePermissionDialog(
            ParkingPrefs prefs,
            DialogInterface dialog,
            int which
    ) {
        prefs.setDialogPInfo(false);
        dialog.dismiss();
    }

    /**
     * Shows the information dialog while the preference flag is true. The positive button turns
     * the flag off for good, and the negative button only closes the dialog this time.
     */
    private void showStoragePermissionDialog() {
        ParkingPrefs prefs = new ParkingPrefs(this, Context.MODE_PRIVATE);

        if  (prefs.getDialogPInfo()) {

            new AlertDialog.Builder(PostPhoto.this)
                    .setTitle(R.string.pIA_title)
                    .setMessage(R.string.pIA_desc)
                    .setPositiveButton(R.string.schd_information, (dialog, which) ->
                            suppressStoragePermissionDialog(prefs, dialog, which)
                    )
                    .setNegativeButton(R.string.foundation_a_close, (dialog, which) ->
                            dismissDialog(dialog, which)
                    )
                    .show();
        }
    }

    /**
     * Device type 2 gets its own header text, and every other type gets the default.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.photo_toolbar);
        setSupportActionBar( toolbar );

        TextView header = findViewById(R.id.header);
        switch (AppSettings.getDeviceType()) {
            case 2:
                header.setText(R.string.photo_select_header_t);
                break;
            default:
                header.setText(R.string.photo_select_header);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Storing false stops showSizeSnackbar from building the snackbar in later instances.
     */
    private static void hideSnackbarPermanently(ParkingPrefs prefs, View view) {
        prefs.setSnackbarPPhoto(false);
        snackbar.dismiss();
    }

    /**
     * Also assigns sizeText, which loadPhotos writes to, so this must run before the first
     * onResume.
     */
    private void setupGridView() {
        GridView gridView = findViewById(R.id.pht_grid);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setAdapter(photoAdapter);

        sizeText = findViewById(R.id.pht_textamount);
        TextView subText = findViewById(R.id.pht_text);
        switch (AppSettings.getDeviceType()) {
            case 2:
                subText.setText(R.string.photo_caution_t);
                break;
            default:
                subText.setText(R.string.photo_caution);
        }
    }

    /**
     * The snackbar is created only while the preference allows it. The duration of 8000 is a
     * custom length in milliseconds.
     */
    private void showSizeSnackbar(View view) {
        ParkingPrefs prefs = new ParkingPrefs(this, Context.MODE_PRIVATE);

        if (prefs.getSnackbarPPhoto()) {
            snackbar = Snackbar.make(view, R.string.photo_size, 8000);

            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                    .setMaxLines(2);
            snackbar.getView().setBackgroundColor(
                    ContextCompat.getColor(this, R.color.lightOrange1)
            );
            snackbar.setActionTextColor(
                    ContextCompat.getColor(this, R.color.text_info)
            );
            snackbar.setAction(
                    R.string.snackbar_dismiss,
                    (view1) -> hideSnackbarPermanently(prefs, view1)
            );
        }

        // The toast is reset to null here, so loadPhotos and onPause skip it.
        toast = null;
    }

    /**
     * Slots 0 and 1 are always saved, and slots 2 and 3 only when the spot index is 1;
     * onRestoreInstanceState mirrors this order.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        BundleState.saveState(savedInstanceState, 0);
        BundleState.saveState(savedInstanceState, 1);

        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(savedInstanceState, 2);
            BundleState.saveState(savedInstanceState, 3);
        }
    }

    /**
     * After restoring the shared state, this resets the dialog flag, marks the camera as pending
     * and closes the recreated activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);

        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }

        DialogUtils.setShown( false );
        AppSettings.setCameraPending( true );

        finish();
    }
}
