// Stand-in for TakePhoto 4.1.0 (org.devio.takephoto): shrinks an image file to CompressConfig's
// longest side and byte size (JPEG, lowering the quality step by step) on a worker thread.
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CompressImageUtil {
    private final Context context;
    private final CompressConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CompressImageUtil(Context context, CompressConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void compress(final String imagePath, final CompressListener listener) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            listener.onCompressFailed(imagePath, "要压缩的文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = null, error = null;
                try {
                    out = compress(imagePath);
                } catch (Exception | OutOfMemoryError e) {
                    error = "压缩失败: " + e.getMessage();
                }
                final String path = out, msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null) listener.onCompressSuccess(path);
                        else listener.onCompressFailed(imagePath, msg);
                    }
                });
            }
        }).start();
    }

    /**
     * This stub always does both steps, shrinking to maxPixel and then lowering JPEG quality to
     * fit maxSize. TakePhoto's CompressConfig can switch off either step, and this stub has no
     * setting for that.
     */
    private String compress(String imagePath) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) throw new IllegalArgumentException("不是图片");
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (longest / opts.inSampleSize > config.maxPixel * 2) opts.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        float scale = (float) config.maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > config.maxSize && quality > 5) {
            quality -= 5;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        File out = new File(imagePath);
        if (config.enableReserveRaw) {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + out.getName());
        }
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bytes.writeTo(fos);
        } finally {
            fos.close();
        }
        return out.getAbsolutePath();
    }

    public interface CompressListener {
        void onCompressSuccess(String imgPath);

        void onCompressFailed(String imgPath, String msg);
    }
}
