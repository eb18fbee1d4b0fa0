/*
 * Loads an image from a content URI and lets the user draw on it and tune one of two GPUImage
 * filters before saving. onCreate decodes and prepares the image, hands it to both the GPUImage
 * instance and the PaintView, and starts with the toon filter. Moving a seek bar adjusts the
 * current filter and, after a delay, copies the filtered bitmap into the shared bitmap field and
 * the paint view. The save callback either uploads the file and opens ResultActivity with the
 * updated bean, or returns the saved URI to the caller.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telreza.editing.GPUImageFilterTools;
import com.telreza.editing.ShiftSketch;
import com.telreza.paint.PaintView;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.BitmapUtil;
import com.telreza.utils.DensityUtils;
import com.telreza.utils.FileUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.utils.UploadFileUtil;
import com.telreza.utils.Utils;
import com.telreza.view.MyRadioGroup;
import com.telreza.view.VerticalSeekBar;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * 描述：对图片涂鸦、调整滤镜后保存提交
 */

public class SetImageActivity extends AppCompatActivity implements View.OnClickListener, GPUImageView.OnPictureSavedListener, GPUImage.OnPictureSavedListener {

    private ImageView ivCancel, ivFinish;
    private TextView tvDbd, tvXpc, tvJz;
    private ImageView btnCom;
    private CheckBox rbChickenTracks;

    /**
     * Parsed from the "imageUri" extra and read once, in onCreate, to open the input stream.
     */
    private Uri mCropImageUri;
    private VerticalSeekBar seekbarSharpen, seekbarContrast;

    private GPUImage gpuImage;
    /**
     * Shared working image: set in onCreate, replaced by the filtered result after each seek-bar
     * move, given to the paint view and GPUImage, and recycled in onDestroy.
     */
    private Bitmap bitmap;

    private int width;//屏幕的宽(像素)
    private int height;//屏幕的高(像素)

    /**
     * mFilter is the filter currently chosen; mFilterAdjuster is built for it in switchFilterTo
     * and is what the seek bars drive.
     */
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageToonFilter contrast;//卡通
    private GPUImagePosterizeFilter sharpness;//色调分离

    private PaintView paintview;//涂鸦模块View

    /**
     * cameraType 0 means a response bean arrives with the intent and the saved image is uploaded;
     * any other value returns the URI to the caller instead.
     */
    private int cameraType;
    private int type;
    /**
     * Only set when cameraType is 0, and onPictureSaved reads it only on that path.
     */
    private NewErrorBookPaiMsgBean response;
    private int studentId;//学生ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_image);
        gpuImage = new GPUImage(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;//获取屏幕的宽(像素)
        height = dm.heightPixels;//获取屏幕的高(像素)
        studentId = (int) SPUtils.get(this, "studentid", -1);
        // The intent must carry extras with an imageUri string; if either is missing, the
        // getString call or Uri.parse throws.
        mCropImageUri = Uri.parse(getIntent().getExtras().getString("imageUri"));
        cameraType = getIntent().getExtras().getInt("cameraType");
        type = getIntent().getExtras().getInt("type");
        if (cameraType == 0) {
            response = (NewErrorBookPaiMsgBean) getIntent().getExtras().getSerializable("response");
        }
        bitmap = null;
        // Processing order: decode, downsample to the screen size, blur, then fit to a box
        // narrower than the screen. Only IOException is caught, and that leaves bitmap null for
        // the paint view.
        try (InputStream in = getContentResolver().openInputStream(mCropImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
            bitmap = Utils.compressBySampleSize(bitmap, width, height, false);
            bitmap = ShiftSketch.testGaussBlur(bitmap, 10, 10);
            // The width field is overwritten, so after this line it no longer holds the screen
            // width. It is reduced by DensityUtils.dip2px(this, 100.0F) pixels.
            width = width - DensityUtils.dip2px(this, 100.0F);
            bitmap = BitmapUtil.zoomBitmap(bitmap, width, height);
            gpuImage.setImage(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyRadioGroup rgTools = findViewById(R.id.rg_tools);
        rbChickenTracks = findViewById(R.id.rb_chicken_tracks);
        // The checkbox turns drawing on the paint view on or off and highlights its label while
        // checked.
        rbChickenTracks.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setTextColor(isChecked, tvXpc);
            if (isChecked) {
                paintview.setPaintEnable(true);
            } else {
                paintview.setPaintEnable(false);
            }
        });

        btnCom = findViewById(R.id.btn_com);
        tvDbd = findViewById(R.id.tv_dbd);
        tvXpc = findViewById(R.id.tv_xpc);
        tvJz = findViewById(R.id.tv_jz);
        ivCancel = findViewById(R.id.iv_cancel);
        ivFinish = findViewById(R.id.iv_finish);
        ivCancel.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
        btnCom.setOnClickListener(this);
        paintview = findViewById(R.id.paintview);
        // Receives the prepared bitmap, or null if opening the stream failed above.
        paintview.setBitmap(bitmap);
        paintview.setColor(getResources().getColor(com.netease.nim.avchatkit.R.color.white));
        // Gesture handling on the paint view is switched off and strokes are white with width 10.
        paintview.setGestureEnable(false);
        paintview.setStrokeWidth(10);
        // Each tool change first resets GPUImage's source to the current bitmap field, then swaps
        // the filter and shows only the matching seek bar.
        rgTools.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                gpuImage.setImage(bitmap);
                if (checkedId == R.id.rb_contrast) {
                    tvDbd.setTextColor(getResources().getColor(R.color.set_img_text));
                    tvJz.setTextColor(getResources().getColor(com.netease.nim.avchatkit.R.color.white));
                    // switchFilterTo does nothing if a filter of the same class is already active,
                    // so reselecting a tool keeps its adjuster.
                    switchFilterTo(contrast);
                    seekbarContrast.setVisibility(View.VISIBLE);
                    seekbarSharpen.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_sharpen) {
                    tvDbd.setTextColor(getResources().getColor(com.netease.nim.avchatkit.R.color.white));
                    tvJz.setTextColor(getResources().getColor(R.color.set_img_text));
                    switchFilterTo(sharpness);
                    seekbarSharpen.setVisibility(View.VISIBLE);
                    seekbarContrast.setVisibility(View.GONE);
                }
            }
        });

        // This listener refers to contrast, sharpness and both seek bars, which are assigned only
        // here, after it is set; it runs only on a later selection. The toon filter is applied
        // now, while posterize is only created and waits until its tool is picked.
        contrast = new GPUImageToonFilter();
        switchFilterTo(contrast);
        sharpness = new GPUImagePosterizeFilter();
        seekbarContrast = findViewById(R.id.seekbar_contrast);
        seekbarSharpen = findViewById(R.id.seekbar_sharpen);
        seekBarListener(seekbarSharpen);
        seekBarListener(seekbarContrast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.iv_cancel:
                // Undo is delegated to the paint view, which holds the strokes.
                paintview.undo();
                break;
            case R.id.btn_com:
                // Before saving, the source is replaced by the paint view's bitmap, which already
                // shows the filter, so it is saved through a plain filter as shown, strokes
                // included. The save result arrives in onPictureSaved, which puts the filter back.
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.setImage(paintview.getBitmap(true));
                saveImage();
                break;
        }
    }

    /**
     * Swaps only when no filter is set yet or the new one has a different class; a null argument
     * after the first filter is ignored. Example: the first call with the toon filter sets it
     * because mFilter is null; picking posterize then swaps; picking posterize again does nothing
     * and keeps the adjuster.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            gpuImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    private void seekBarListener(VerticalSeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The adjuster is null only before the first switchFilterTo; the render request
                // still runs either way.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(progress);
                }
                gpuImage.requestRender();
                // Each progress change posts its own delayed task, so a quick drag queues several
                // reads, and the last one to run decides bitmap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //过100毫秒后取出滤镜处理后的图片
                        bitmap = gpuImage.getBitmapWithFilterApplied();
                        paintview.setBitmap(bitmap);
                    }
                }, 100);
                // Invalidates at once, before the delayed task has replaced the paint view's
                // bitmap.
                paintview.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void saveImage() {
        // The name is the current time in milliseconds plus .jpg, so each save gets a new name
        // unless two happen in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        // GPUImage writes the file under a "GPUImage" folder in the pictures directory and reports
        // back through onPictureSaved on this activity.
        gpuImage.saveToPictures("GPUImage", fileName, this);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onPictureSaved(Uri uri) {
        // Puts back the chosen filter that the save replaced with a plain one; the source image
        // stays the paint view's bitmap.
        gpuImage.setFilter(mFilter);
        final Intent intent = new Intent();
        // The saved URI is turned into a File through FileUtils.getPath, which both branches below
        // receive.
        final File file = new File(FileUtils.getPath(this, uri));
        if (cameraType == 0) {
            // On upload success the bean gets the new image URL and recognitionMark 0, is passed
            // to ResultActivity, and this screen closes; on failure only a toast is shown and the
            // screen stays open.
            UploadFileUtil.getImgUrl(this, file, new UploadFileUtil.UpLoadCallback() {
                @Override
                public void uploadSuccess(final String imgUrl) {
                    response.setNewQuestionUrl(imgUrl);
                    response.setRecognitionMark(0);
                    intent.putExtra("response", response);
                    intent.setClass(SetImageActivity.this, ResultActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void uploadFailure() {
                    ToastUtils.showShort(SetImageActivity.this, "上传图片失败");
                }
            });
        } else {
            // Other camera types hand the saved URI back as a string extra with RESULT_OK.
            intent.putExtra("imageUri", uri.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the current working bitmap, which may be the same object the paint view was
        // last given.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Checked labels take the set_img_text color and unchecked labels take white.
     */
    private void setTextColor(boolean isCheck, TextView textView) {
        if (isCheck) {
            textView.setTextColor(getResources().getColor(R.color.set_img_text));
        } else {
            textView.setTextColor(getResources().getColor(com.netease.nim.avchatkit.R.color.white));
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
