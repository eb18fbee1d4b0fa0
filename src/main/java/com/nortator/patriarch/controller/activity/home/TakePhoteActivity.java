/*
 * Runs a camera preview that captures a page image in one of three modes and passes the resulting
 * image Uri on. The mode lives only in the three radio buttons and changes through the radio
 * group, horizontal swipes or getCameraType, which also swaps the grid, the border overlay and the
 * rotation of the controls. An accelerometer listener is registered in initView and removed in
 * onDestroy; it feeds a handler that holds this activity as its ScreenChange, and the success and
 * error callbacks enable or block the shutter. A captured photo and an album pick both end in
 * nextActivity, which routes by the checked mode and the launch cameraType.
 */
package com.nortator.patriarch.controller.activity.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telreza.camare.BorderLayoutView;
import com.telreza.camare.CamareUtils;
import com.telreza.camare.Exif;
import com.telreza.camare.FocusView;
import com.telreza.utils.BitmapUtil;
import com.telreza.utils.ChangeOrientationHandler;
import com.telreza.utils.DensityUtils;
import com.telreza.utils.OrientationSensorListener;
import com.telreza.utils.ScreenChange;
import com.telreza.vschoolpatriarch.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
import com.otaliastudios.cameraview.Grid;
import com.nortator.patriarch.controller.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * - @Description: 拍照
 * <p>
 * Camera screen with three capture modes: 0 question, 1 excel, 2 whole page. The "cameraType"
 * extra decides whether the user can switch modes and where the image is sent.
 */
public class TakePhoteActivity extends BaseActivity implements ScreenChange, View.OnClickListener {

    private static final String TAG = "TakePhoteActivity";
    /**
     * Built with this activity as its ScreenChange target and handed to the orientation sensor
     * listener.
     */
    private Handler handler;
    private OrientationSensorListener listener;
    private SensorManager sm;
    private Sensor sensor;
    /**
     * Set on the first onResume so the 90-degree control rotation runs once, not on every return
     * to the screen.
     */
    boolean isRotated = false;

    CameraView camera;
    private FocusView mFocusView;
    private BorderLayoutView bl_view;
    RelativeLayout mTakePhotoLayout;
    private RelativeLayout rl_land_tips;
    private RadioGroup rg_camera;
    private RadioButton rb_camera_question;
    private RadioButton rb_camera_excel;
    private RadioButton rb_camera_all;
    /**
     * Launch mode from the cameraType extra: 0 shows the mode switcher and sends question and
     * table shots to cropping; any other value hides the switcher and returns the image to the
     * caller.
     */
    private int cameraType;
    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP x to detect swipes.
     */
    private float downX;
    private ImageView iv_album;
    private ImageView iv_back;
    private ImageView iv_take_photo;
    private CheckBox cb_flash;


    @Override
    protected void onResume() {
        super.onResume();
        // Turns the controls to 90 degrees, the same angle getCameraType(0) leaves them at.
        if (!isRotated) {
            viewRotation(cb_flash, 0, 90f);
            viewRotation(iv_take_photo, 0, 90f);
            viewRotation(iv_album, 0, 90f);
            viewRotation(iv_back, 0, 90f);
            isRotated = true;
        }

        // The preview starts on every resume and is stopped again in onPause.
        camera.start();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_take_phote;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initView(View view) {
        Bundle pBundle = getIntent().getExtras();
        // Read before any listener is set, since the touch listener and nextActivity branch on it.
        cameraType = pBundle.getInt("cameraType");
        handler = new ChangeOrientationHandler(TakePhoteActivity.this, this);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
        // Registered here and unregistered only in onDestroy.
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        camera = findViewById(R.id.camera);
        camera.setLifecycleOwner(this);
        camera.setGrid(Grid.DRAW_PHI);
        camera.setPlaySounds(false);
        mFocusView = findViewById(R.id.focusview);
        bl_view = findViewById(R.id.bl_view);
        mTakePhotoLayout = findViewById(R.id.take_photo_layout);
        iv_take_photo = findViewById(R.id.iv_take_photo);
        iv_take_photo.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        rl_land_tips = findViewById(R.id.rl_land_tips);
        iv_album = findViewById(R.id.iv_album);
        cb_flash = findViewById(R.id.cb_flash);
        cb_flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked keeps the torch lit continuously rather than firing a flash at capture.
                if (isChecked) {
                    camera.setFlash(Flash.TORCH);
                } else {
                    camera.setFlash(Flash.OFF);
                }
            }
        });

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                // Decoded once; outside whole-page mode this bitmap is stored unchanged.
                Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                long dateTaken = System.currentTimeMillis() + 100;
                // The timestamp is both the stored date and the file name; kk is the 1 to 24 hour,
                // so a shot at 2:05:09 pm ends in 14.05.09.jpg.
                String title = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
                String fileName = title + ".jpg";
                Bitmap bitmap = null;
                if (rb_camera_all.isChecked()) {    //整页搜题，旋转并缩放图片
                    // Whole-page shots are turned upright from the JPEG's EXIF orientation, then
                    // scaled by zoomBitmap with the screen width and 5000.
                    Bitmap newBitmap = CamareUtils.rotateBitmap(Exif.getOrientation(jpeg), src);
                    bitmap = BitmapUtil.zoomBitmap(newBitmap, DensityUtils.getScreenWidth(TakePhoteActivity.this), 5000);
                } else {
                    bitmap = src;
                }
                // The image is saved to the media store, and only its Uri travels on.
                Uri uri = CamareUtils.insertImage(getContentResolver(), fileName, dateTaken, CamareUtils.PATH, fileName, bitmap, jpeg);
                nextActivity(uri);
            }

            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
            }
        });
        camera.mapGesture(Gesture.TAP, GestureAction.FOCUS);

        rb_camera_question = findViewById(R.id.rb_camera_question);
        rb_camera_excel = findViewById(R.id.rb_camera_excel);
        rb_camera_all = findViewById(R.id.rb_camera_all);
        rg_camera = findViewById(R.id.rg_camera);
        // Any id other than question or table counts as whole page.
        rg_camera.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_camera_question) {
                getCameraType(0);
            } else if (checkedId == R.id.rb_camera_excel) {
                getCameraType(1);
            } else {
                getCameraType(2);
            }
        });

        // The same listener is set on the tips overlay, so swipes still work while it covers the
        // preview.
        rl_land_tips.setOnTouchListener(onTouchListener);
        camera.setOnTouchListener(onTouchListener);
        // Only launch type 0 shows the mode switcher.
        if (cameraType == 0) {
            rg_camera.setVisibility(View.VISIBLE);
        } else {
            rg_camera.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sm.unregisterListener(listener);
        camera.destroy();
    }

    @Override
    public void initData(Context context) {

    }


    public void closeActivity(View view) {
        finish();
    }

    public void showTips(View view) {
        Toast.makeText(TakePhoteActivity.this, "为保证识别和打印，请横屏拍照", Toast.LENGTH_SHORT).show();
    }

    public void takeAlbum(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Always animates from the given start angle over 500 ms at a constant rate, whatever the
     * view's current rotation.
     */
    private void viewRotation(View btn, float fromAngle, float toAngle) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(btn, "rotation", fromAngle, toAngle);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * 触摸屏幕时，完成自动对焦功能
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Active only for cameraType 0, where it consumes every touch; for other types it returns
        // false and leaves the event to the view.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            //相机拖动
            if (cameraType == 0) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float upX = motionEvent.getX();
                    // A swipe right of more than 100 px moves table to whole page and whole page
                    // to question; e.g. down at 300 and up at 450 gives 150, so table becomes
                    // whole page.
                    if ((upX - downX > 100)) {
                        if (rb_camera_excel.isChecked() && !rb_camera_all.isChecked()) {
                            getCameraType(2);
                            return true;
                        } else if (rb_camera_all.isChecked() && !rb_camera_question.isChecked()) {
                            getCameraType(0);
                            return true;
                        }
                    }
                    // A swipe left of more than 100 px moves question to whole page and whole page
                    // to table; question never jumps straight to table.
                    if ((upX - downX < -100)) {
                        if (rb_camera_question.isChecked() && !rb_camera_all.isChecked()) {
                            getCameraType(2);
                            return true;
                        } else if (rb_camera_all.isChecked() && !rb_camera_question.isChecked()) {
                            getCameraType(1);
                            return true;
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Recorded on every down, so the next up measures from it.
                    downX = motionEvent.getX();
                    // The focus ring moves only while the tips are hidden, centred on the touch;
                    // e.g. a 100-wide ring touched at x 400 is placed at x 350.
                    if (rl_land_tips.getVisibility() == View.GONE) {
                        //获取聚焦框的宽和高
                        int width = mFocusView.getWidth();
                        int height = mFocusView.getHeight();
                        //设置聚焦框的位置
                        mFocusView.setX(motionEvent.getX() - width / 2);
                        mFocusView.setY(motionEvent.getY() - height / 2);
                        //开始聚焦动画
                        mFocusView.beginFocus();
                    }
                }
                return true;
            }
            return false;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the album pick from takeAlbum; a cancelled pick does nothing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (rb_camera_all.isChecked()) {
                // The stream is closed by try-with-resources; an IOException is only logged and
                // the screen stays open.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                    Bitmap src = BitmapFactory.decodeStream(inputStream);
                    // An image over 1920 high or 1080 wide is rescaled and saved as a new
                    // MediaStore image, and that new Uri is used instead of the picked one. A file
                    // that is no picture stays on this screen.
                    if (src == null) {
                        Toast.makeText(TakePhoteActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    } else if (src.getHeight() > 1920 || src.getWidth() > 1080) {
                        Bitmap bitmap = BitmapUtil.zoomBitmap(src, DensityUtils.getScreenWidth(TakePhoteActivity.this), 5000);
                        String imgPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, System.currentTimeMillis() + ".jpg", null);
                        Uri uri = Uri.parse(imgPath);
                        nextActivity(uri);
                    } else {
                        nextActivity(data.getData());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // In question and table modes the picked Uri is passed on as is.
                nextActivity(data.getData());
            }
        }
    }

    public void nextActivity(Uri uri) {
        // The mode comes from the radio buttons, not from cameraType; anything that is not
        // question or table counts as whole page.
        int type = 0;
        if (rb_camera_question.isChecked()) {
            type = 0;
        } else if (rb_camera_excel.isChecked()) {
            type = 1;
        } else {
            type = 2;
        }
        Intent intent = new Intent();
        // Whole page always goes to OCR, even when cameraType is not 0.
        if (type == 2) {
            allPageSearch(uri);
        } else {
            // With cameraType 0 the image goes to cropping together with the mode and cameraType;
            // otherwise it returns to the caller under imageUri with RESULT_OK.
            if (cameraType == 0) {
                intent.putExtra("imageUri", uri.toString());
                intent.putExtra("type", type);
                intent.putExtra("cameraType", cameraType);
                intent.setClass(this, CropActivity.class);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("imageUri", uri.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Opens the OCR screen with the image Uri and closes this one.
     */
    private void allPageSearch(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("imageUri", uri.toString());
        intent.setClass(this, OcrV3Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * ScreenChange callback that re-enables the shutter and hides the landscape tips.
     */
    @Override
    public void success() {
        iv_take_photo.setEnabled(true);
        iv_take_photo.setClickable(true);
        rl_land_tips.setVisibility(View.GONE);
    }

    /**
     * Only question mode blocks capture and shows the tips; in the other modes the shutter stays
     * usable.
     */
    @Override
    public void error() {
        //拍题方式禁止拍照
        if (rb_camera_question.isChecked()) {
            iv_take_photo.setEnabled(false);
            iv_take_photo.setClickable(false);
            rl_land_tips.setVisibility(View.VISIBLE);
        } else {
            iv_take_photo.setEnabled(true);
            iv_take_photo.setClickable(true);
            rl_land_tips.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        // Capture is asynchronous; the image arrives in onPictureTaken.
        if (v.getId() == R.id.iv_take_photo) {
            camera.capturePicture();
        }
    }

    /**
     * 设置相机拍摄类型
     *
     * @param cameraTypeSelect 0 rb_camera_question 1 rb_camera_excel 2 rb_camera_all
     */
    private void getCameraType(int cameraTypeSelect) {
        // Sets all three buttons explicitly so exactly one is checked, whichever path called this.
        if (cameraTypeSelect == 0) {
            rb_camera_question.setChecked(true);
            rb_camera_excel.setChecked(false);
            rb_camera_all.setChecked(false);
            camera.setGrid(Grid.DRAW_PHI);
            // Question mode turns the controls to 90 degrees; table and whole page return them to
            // 0.
            viewRotation(cb_flash, 0, 90f);
            viewRotation(iv_take_photo, 0, 90f);
            viewRotation(iv_album, 0, 90f);
            viewRotation(iv_back, 0, 90f);
            bl_view.setVisibility(View.GONE);
        } else if (cameraTypeSelect == 1) {
            rb_camera_question.setChecked(false);
            rb_camera_excel.setChecked(true);
            rb_camera_all.setChecked(false);
            // Table mode drops the grid and shows the border overlay instead.
            camera.setGrid(Grid.OFF);
            viewRotation(cb_flash, 90f, 0);
            viewRotation(iv_take_photo, 90f, 0);
            viewRotation(iv_album, 90f, 0);
            viewRotation(iv_back, 90f, 0);
            bl_view.setVisibility(View.VISIBLE);
            // The tips are used only in question mode, so they are hidden here.
            if (rl_land_tips.getVisibility() == View.VISIBLE) {
                rl_land_tips.setVisibility(View.GONE);
            }
        } else if (cameraTypeSelect == 2) {
            rb_camera_question.setChecked(false);
            rb_camera_excel.setChecked(false);
            rb_camera_all.setChecked(true);
            // Whole page keeps the grid but hides the border overlay.
            camera.setGrid(Grid.DRAW_PHI);
            viewRotation(cb_flash, 90f, 0);
            viewRotation(iv_take_photo, 90f, 0);
            viewRotation(iv_album, 90f, 0);
            viewRotation(iv_back, 90f, 0);
            bl_view.setVisibility(View.GONE);
            if (rl_land_tips.getVisibility() == View.VISIBLE) {
                rl_land_tips.setVisibility(View.GONE);
            }
        }
    }

}
