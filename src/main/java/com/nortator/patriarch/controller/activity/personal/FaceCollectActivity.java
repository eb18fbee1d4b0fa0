/*
 * Takes a face photo with the device camera after a three-second on-screen countdown, saves it to
 * the media store, and hands it to FaceConfirmActivity. The camera view is bound to this
 * activity's lifecycle and started in initView; onPause and onDestroy stop and release it. Tapping
 * the shutter starts countDown, whose finish triggers capturePicture. The camera listener then
 * rotates the JPEG by its Exif orientation, stores it, opens the confirm screen with the stored
 * image's Uri and closes this screen. A student list is filled only by getStudent and is what the
 * iv_jt popup displays.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.camare.CamareUtils;
import com.telreza.camare.Exif;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.utils.DensityUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.vschoolpatriarch.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
import com.otaliastudios.cameraview.SizeSelectors;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.StudentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸采集页面
 */
public class FaceCollectActivity extends BaseActivity {
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/AndroidMedia/";
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    CameraView camera;

    private ImageView iv_timer;
    private ImageView iv_flash;
    private ImageView iv_jt;
    private TextView tv_take_photo;

    /**
     * Filled only by getStudent's success callback; until then the popup is handed an empty list.
     */
    private List<StudentBean> studentBeanList = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_face_collect;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_jt:
                // The item callback is empty, so picking a student changes nothing here.
                PpwDesDialogUtils.showDialogStudentList(mContext, v, studentBeanList, new PpwDesDialogUtils.OnPpwItemListener() {
                    @Override
                    public void OnListItemClick(Object obj) {

                    }
                });
                break;
            case R.id.iv_flash:
                // Toggles between back and front cameras; any facing other than BACK switches to
                // BACK.
                if (camera.getFacing()== Facing.BACK){
                    camera.setFacing(Facing.FRONT);
                }else
                    camera.setFacing(Facing.BACK);
                break;
            case R.id.tv_take_photo:
                // The timer image is shown before countDown starts, and onFinish hides it again.
                iv_timer.setVisibility(View.VISIBLE);
                countDown();
                break;
        }
    }

    @Override
    public void initView(View view) {
        iv_timer = $(R.id.iv_timer);
        iv_flash = $(R.id.iv_flash);
        iv_jt = $(R.id.iv_jt);
        tv_take_photo = $(R.id.tv_take_photo);
        camera = $(R.id.camera);
        // Binding to the lifecycle lets the camera view follow this activity's state, alongside
        // the explicit stop and destroy calls below.
        camera.setLifecycleOwner(this);
        camera.setPlaySounds(false);
        // Picture width is capped at the screen width from DensityUtils.
        camera.setPictureSize(SizeSelectors.maxWidth(DensityUtils.getScreenWidth(mContext)));

        //聚焦
        camera.mapGesture(Gesture.TAP, GestureAction.FOCUS);
        //默认前置摄像头
        camera.setFacing(Facing.FRONT);
        camera.start();

        // Runs after capturePicture in countDown's onFinish, and receives the JPEG bytes.
        camera.addCameraListener(new CameraListener() {

            @Override
            public void onPictureTaken(byte[] jpeg) {
                // The orientation is read from the raw JPEG bytes, because decoding to a Bitmap
                // drops the Exif data.
                final int rotation = Exif.getOrientation(jpeg);
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                //保存相册
                long dateTaken = System.currentTimeMillis() + 100;
                // The filename comes from the capture time, so two shots within the same second
                // get the same name.
                String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
                Bitmap photoBitmap = CamareUtils.rotateBitmap(rotation, bitmap);
                Uri uri = CamareUtils.insertImage(getContentResolver(), filename, dateTaken, CamareUtils.PATH, filename, photoBitmap, jpeg);
                //打开确认页面
                Intent intent = new Intent(mContext, FaceConfirmActivity.class);
                // The confirm screen gets the Uri as a string under the key "Uri".
                intent.putExtra("Uri", uri.toString());
                startActivity(intent);
                // Finishing here means returning from the confirm screen does not come back to
                // this camera.
                finish();
            }
        });

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initData(Context mContext) {

    }


    @Override
    public void setListener() {
        tv_take_photo.setOnClickListener(this);
        iv_jt.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with camera.start in initView; onDestroy then releases the view for good.
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }

    private void countDown() {
        // Three seconds in total, with a tick about every second.
        CountDownTimer timer = new CountDownTimer(3 * 1000, 1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // iv_jt is hidden on every tick and is never shown again on this screen.
                iv_jt.setVisibility(View.GONE);
                // Integer division truncates, so 2999 ms gives 2; any remaining time under 2000 ms
                // shows the "one" image.
                long second = millisUntilFinished / 1000;
                if (second == 3) {
                    iv_timer.setImageResource(R.drawable.icon_face_three);
                } else if (second == 2) {
                    iv_timer.setImageResource(R.drawable.icon_face_two);
                } else {
                    iv_timer.setImageResource(R.drawable.icon_face_one);
                }
            }

            @Override
            public void onFinish() {
                iv_timer.setVisibility(View.GONE);
                // Starts the capture whose result arrives in onPictureTaken.
                camera.capturePicture();
            }
        };
        timer.start();
    }

    /**
     * Sends an empty query string. The list is replaced only when the response holds at least one
     * student, so an empty or null result keeps the previous list.
     */
    private void getStudent(){
        HttpNetWork.get(mContext,
                "https://api.school.example/app/home/studentList",
                true,
                "加载中...",
                false,
                new ResultCallback<ResponseData<List<StudentBean>>>() {
                    @Override
                    public void onSuccess(ResponseData<List<StudentBean>> response) {
                        List<StudentBean> studentBeans=response.getResult();
                        if (studentBeans!=null&&studentBeans.size()>0){
                            studentBeanList.clear();
                            studentBeanList.addAll(studentBeans);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                },
                ""
        );
    }

}
