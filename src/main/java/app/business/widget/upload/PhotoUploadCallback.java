/*
 * Turns a camera snapshot or an album pick into bytes and uploads them. The camera path compresses
 * the preview bitmap to JPEG, while the album path reads the picked file's bytes as they are. Both
 * meet in upload, which shows the bitmap in the preview and posts the bytes as one multipart part.
 * The three result launchers are registered in the constructor, so the popup's choices only launch
 * them. The listener is read only when results arrive, so it can be set at any time before.
 */
package app.business.widget.upload;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.galbevo.commonbusiness.R;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.UploadImgBackBean;

import app.network.ApiClient;
import app.resource.RequestExtensionsKt;
import base.core.RequestBinder;
import base.net.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import ui.photo.popup.PhotoSelectPopup;

/**
 * The working part of a photo upload widget: the user takes a photo or picks one from the album
 * (PhotoSelectPopup), it is shown in the widget and uploaded, and the listener hears where the
 * backend stored it.
 */
public final class PhotoUploadCallback {

    public interface Listener {
        void onUploadFailed();

        void onUploadSuccess(UploadImgBackBean bean);
    }

    private final ComponentActivity activity;
    private final ImageView preview;
    private final ActivityResultLauncher<String> cameraPermission;
    private final ActivityResultLauncher<Void> camera;
    private final ActivityResultLauncher<String> album;
    /**
     * Built on the first selectPhoto and reused afterwards, so its click listener is bound once.
     */
    private PhotoSelectPopup selectPopup;
    /**
     * May stay null; every place that reports checks it first and skips reporting when it is null.
     */
    private Listener listener;

    /** Registers the camera and album results, so it is built while the screen is being created. */
    public PhotoUploadCallback(ComponentActivity activity, ImageView preview) {
        this.activity = activity;
        this.preview = preview;
        // A null bitmap means the user left the camera without a shot, so nothing is shown or
        // uploaded.
        camera = activity.registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), bitmap -> {
            if (bitmap != null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Quality 90 of 100. TakePicturePreview returns a small preview bitmap, and that
                // bitmap is what gets uploaded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                upload(jpeg.toByteArray(), bitmap);
            }
        });
        // The camera opens only once CAMERA is granted. A refusal ends the flow without telling
        // the listener.
        cameraPermission = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                camera.launch(null);
            }
        });
        // GetContent delivers a null Uri when nothing is picked, and uploadPicked returns early
        // for that.
        album = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), this::uploadPicked);
    }

    public void setUploadListener(Listener listener) {
        this.listener = listener;
    }

    /** Offers the camera and the album. */
    public void selectPhoto() {
        if (selectPopup == null) {
            selectPopup = new PhotoSelectPopup(activity);
            selectPopup.bindClickListeners(v -> {
                // Dismissed first, so the popup is gone before the permission dialog or the picker
                // appears. Taps on other views only close it.
                selectPopup.dismiss();
                if (v.getId() == R.id.rl_take_photo) {
                    cameraPermission.launch(Manifest.permission.CAMERA);
                } else if (v.getId() == R.id.rl_album) {
                    album.launch("image/*");
                }
            });
        }
        selectPopup.showPopupWindow();
    }

    private void uploadPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        // Try-with-resources closes the stream. If openInputStream gives null, in.read throws
        // NullPointerException, which the RuntimeException branch reports as onUploadFailed.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the file in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            byte[] image = bytes.toByteArray();
            // decodeByteArray returns null for bytes it cannot decode. The upload still goes
            // ahead, and only the preview stays unchanged.
            upload(image, BitmapFactory.decodeByteArray(image, 0, image.length));
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onUploadFailed();
            }
        }
    }

    private void upload(byte[] image, Bitmap shown) {
        if (shown != null) {
            preview.setImageBitmap(shown);
        }
        // The form field is image_file and the file name is always photo.jpg, whichever path
        // produced the bytes.
        MultipartBody.Part part = MultipartBody.Part.createFormData("image_file", "photo.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), image));
        // Bound to the activity's lifecycle only when it is a RequestBinder; otherwise null is
        // passed to the optional variant.
        RequestExtensionsKt.requestWithOptionalLifecycle(ApiClient.getService().uploadImage(Collections.singletonList(part)),
                activity instanceof RequestBinder ? (RequestBinder) activity : null,
                new ApiCallback<ResponseInfo<UploadImgBackBean>>() {
                    @Override
                    public void onNext(ResponseInfo<UploadImgBackBean> t) {
                        if (listener == null) {
                            return;
                        }
                        // Success needs both the success flag and non-null data. A successful
                        // reply without data is reported as a failure.
                        if (t.isSuccessResult() && t.getData() != null) {
                            listener.onUploadSuccess(t.getData());
                        } else {
                            listener.onUploadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs ApiCallback's own error handling before the listener
                        // is told.
                        super.onError(e);
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                    }
                });
    }
}
