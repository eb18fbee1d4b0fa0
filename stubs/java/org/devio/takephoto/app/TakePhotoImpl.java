// Stand-in for TakePhoto 4.1.0 (org.devio.takephoto): starts the system camera (output through the
// app's FileProvider, authority <package>.provider) or the gallery, copies picked images into the
// external cache, crops them in process (centre window with the output's aspect, scaled to
// outputX x outputY) and compresses them with CompressImageUtil before takeSuccess.
package org.devio.takephoto.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImageUtil;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhotoImpl implements TakePhoto {
    private static final int CAPTURE = 0x7A01, PICK = 0x7A02, PICK_MULTIPLE = 0x7A03, PERMISSION = 0x7A04;
    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private Uri outPutUri;
    private File captureFile;
    private CropOptions cropOptions;
    private int limit = 1;
    private Intent pending;
    private int pendingCode;
    private ProgressDialog dialog;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    private Activity activity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File cacheDir() {
        Context c = activity();
        return c.getExternalCacheDir() != null ? c.getExternalCacheDir() : c.getCacheDir();
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        cropOptions = null;
        capture(new File(outPutUri.getPath()));
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        capture(new File(activity().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg"));
    }

    private void capture(File file) {
        captureFile = file;
        file.getParentFile().mkdirs();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity(), activity().getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            fail(null, e.getMessage());
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, CAPTURE, Manifest.permission.CAMERA);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), PICK, null);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        cropOptions = null;
        // The system picker does not stop at limit: extra items are dropped once it returns, and a
        // limit of 1 asks for a single choice; the library opens its own album screen instead.
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), PICK_MULTIPLE, null);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    private void start(Intent intent, int code, String permission) {
        if (permission != null && ContextCompat.checkSelfPermission(activity(), permission) != PackageManager.PERMISSION_GRANTED) {
            pending = intent;
            pendingCode = code;
            if (fragment != null) fragment.requestPermissions(new String[]{permission}, PERMISSION);
            else ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION);
            return;
        }
        try {
            if (fragment != null) fragment.startActivityForResult(intent, code);
            else activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            fail(null, "没有找到可用的应用");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION || pending == null) return;
        Intent intent = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start(intent, pendingCode, null);
        } else {
            Toast.makeText(activity(), "没有相机权限", Toast.LENGTH_SHORT).show();
            fail(null, "没有相机权限");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE && requestCode != PICK && requestCode != PICK_MULTIPLE) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            File file;
            if (requestCode == CAPTURE) {
                if (captureFile == null || captureFile.length() == 0) throw new IOException("拍照失败");
                file = captureFile;
            } else if (requestCode == PICK) {
                file = copy(data == null ? null : data.getData());
            } else {
                ClipData clip = data == null ? null : data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount() && i < limit; i++) {
                    images.add(new TImage(copy(clip.getItemAt(i).getUri()).getAbsolutePath()));
                }
                file = clip == null ? copy(data == null ? null : data.getData()) : null;
            }
            if (file != null && cropOptions != null) {
                File out = new File(outPutUri.getPath());
                crop(file, out, cropOptions);
                file.delete();
                file = out;
            }
            if (file != null) images.add(new TImage(file.getAbsolutePath()));
        } catch (Exception | OutOfMemoryError e) {
            fail(null, e.getMessage());
            return;
        }
        TResult result = new TResult(images);
        if (compressConfig == null) {
            listener.takeSuccess(result);
            return;
        }
        if (showCompressDialog) dialog = ProgressDialog.show(activity(), null, "正在压缩照片...");
        compress(result, 0);
    }

    private void compress(final TResult result, final int index) {
        if (index == result.getImages().size()) {
            dismissDialog();
            listener.takeSuccess(result);
            return;
        }
        final TImage image = result.getImages().get(index);
        new CompressImageUtil(activity(), compressConfig).compress(image.getOriginalPath(), new CompressImageUtil.CompressListener() {
            @Override
            public void onCompressSuccess(String imgPath) {
                image.setCompressPath(imgPath);
                compress(result, index + 1);
            }

            @Override
            public void onCompressFailed(String imgPath, String msg) {
                dismissDialog();
                fail(result, msg);
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    private void fail(TResult result, String msg) {
        listener.takeFail(result != null ? result : new TResult(new ArrayList<TImage>()), msg);
    }

    private File copy(Uri uri) throws IOException {
        if (uri == null) throw new IOException("没有选中图片");
        File file = new File(cacheDir(), "pick_" + System.nanoTime() + ".jpg");
        InputStream in = activity().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("无法读取图片");
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * Only outputX and outputY are read here; the library also honours aspectX and aspectY and
     * lets the user move the window in a crop app or, with withOwnCrop, its own crop screen.
     */
    private static void crop(File src, File dst, CropOptions o) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), opts);
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("不是图片");
        int degrees = 0;
        switch (new ExifInterface(src.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
        }
        int ow = o.outputX > 0 ? o.outputX : w, oh = o.outputY > 0 ? o.outputY : h;
        // the window is taken on the stored (unrotated) pixels, so its aspect is turned with the EXIF angle
        int aw = degrees % 180 == 0 ? ow : oh, ah = degrees % 180 == 0 ? oh : ow;
        int cw = w, ch = h;
        if ((long) w * ah > (long) h * aw) cw = (int) ((long) h * aw / ah);
        else ch = (int) ((long) w * ah / aw);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (cw / (opts.inSampleSize * 2) >= aw && ch / (opts.inSampleSize * 2) >= ah) opts.inSampleSize *= 2;
        Bitmap b = BitmapFactory.decodeFile(src.getPath(), opts);
        float s = (float) b.getWidth() / w;
        int x = Math.round((w - cw) / 2f * s), y = Math.round((h - ch) / 2f * s);
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap c = Bitmap.createBitmap(b, x, y, Math.max(1, Math.min(Math.round(cw * s), b.getWidth() - x)),
                Math.max(1, Math.min(Math.round(ch * s), b.getHeight() - y)), m, true);
        Bitmap out = Bitmap.createScaledBitmap(c, ow, oh, true);
        dst.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(dst);
        try {
            out.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } finally {
            os.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("outPutUri");
        captureFile = (File) savedInstanceState.getSerializable("captureFile");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
        limit = savedInstanceState.getInt("limit", 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("captureFile", captureFile);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
        outState.putBoolean("showCompressDialog", showCompressDialog);
        outState.putInt("limit", limit);
    }
}
