/*
 * Lets the user take or choose an avatar photo and optionally crop it, then reports the result.
 * show() offers the camera or the gallery. The camera path may first request the CAMERA permission
 * and, once it is granted, resumes through handlePermissionsResult. Results return through the
 * activity to handleActivityResult, which finds the URI for the request code and passes it to the
 * callback. The camera and crop URIs are kept in this object between starting an activity and
 * receiving its result.
 */
package mail139.launcher.ui.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

import mail139.launcher.R;
import mail139.launcher.utils.PermissionUtils;

/**
 * Picks a photo for the avatar: from the camera (10003) or the gallery (10004), and crops it (10005). The activity
 * hands its results on to handleActivityResult and handlePermissionsResult; the picked photo comes to the callback.
 */
public class PhotoPicker {
    /**
     * The host's onActivityResult must pass these codes to handleActivityResult. The permission
     * code is handled only by handlePermissionsResult.
     */
    public static final int REQUEST_CAMERA = 10003;
    public static final int REQUEST_GALLERY = 10004;
    public static final int REQUEST_CROP = 10005;
    private static final int REQUEST_CAMERA_PERMISSION = 10006;

    public interface Callback {
        void onImagePicked(int requestCode, Uri uri);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Set in takePhoto and read when the REQUEST_CAMERA result arrives.
     */
    private Uri cameraUri;
    private Uri cropUri;

    public PhotoPicker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        String[] items = {activity.getString(R.string.photo_from_camera), activity.getString(R.string.photo_from_gallery)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera. Any other choice opens the gallery for any image type.
                if (which == 0) takePhoto();
                else activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            }
        }).show();
    }

    private void takePhoto() {
        // Asks for the permission and stops here. If it is granted, handlePermissionsResult calls
        // this method again.
        if (PermissionUtils.isRuntimePermissionRequired()
                && PermissionUtils.isPermissionDenied(activity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // Every shot uses the same cache file, so each new photo overwrites the previous one.
        File photo = new File(activity.getCacheDir(), "photo/camera.png");
        photo.getParentFile().mkdirs();
        // The authority must match a FileProvider declared for this package. The write grant lets
        // the camera app save into the URI.
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".update.files", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void cropPhoto(Activity activity, Uri source, Uri target, int width, int height) {
        // Stored so that the REQUEST_CROP result can report the target URI.
        cropUri = target;
        // The size is both the aspect ratio and the output size. For example, 200 and 200 ask for
        // a square 200x200 image written to target, since return-data is false.
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", width).putExtra("aspectY", height)
                .putExtra("outputX", width).putExtra("outputY", height).putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, target).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant is checked because only CAMERA is requested. An empty array, such
        // as from a cancelled request, does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /** True for the picker's own requests; the callback hears of those that brought a photo. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        // Camera and crop results come from the stored URIs. Only a gallery result reads data, and
        // it gives null when data is null.
        if (requestCode == REQUEST_CAMERA) uri = cameraUri;
        else if (requestCode == REQUEST_GALLERY) uri = data == null ? null : data.getData();
        else if (requestCode == REQUEST_CROP) uri = cropUri;
        else return false;
        // All three codes return true, even when cancelled, but the callback hears only of
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) callback.onImagePicked(requestCode, uri);
        return true;
    }
}
