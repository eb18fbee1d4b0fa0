/*
 * Drives the mistake book's photo flows under Robolectric with native graphics, so bitmaps, canvas
 * drawing and JPEG files hold real pixels. Each flow starts from the home screen, opens the
 * camera, and moves through the crop, bank search, result, editing and whole-page recognition
 * screens, following the intents each screen starts. Test pictures are white JPEGs with filled
 * rectangles built by picture(). Uploads and saved questions are read back from the backend's
 * stored map and questions list, each under a lock on that collection. Most waits go through
 * TestSupport.waitUntil, because downloads, uploads and recognition finish asynchronously.
 */
package com.nortator.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.BeatSearchActivity;
import com.nortator.patriarch.controller.activity.home.CropActivity;
import com.nortator.patriarch.controller.activity.home.OcrV3Activity;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.controller.activity.home.ResultActivity;
import com.nortator.patriarch.controller.activity.home.SetImageActivity;
import com.nortator.patriarch.controller.activity.home.TakePhoteActivity;
import com.nortator.patriarch.controller.fragment.HomeFragment;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;
import com.telreza.paint.PaintView;
import com.telreza.vschoolpatriarch.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

/** Question photos: taking, cropping, editing, searching and recognising them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Colour of the text-like rectangles in every test picture; the one red rectangle stands for a
     * teacher's mark.
     */
    private static final int INK = Color.BLACK;
    /** A question of two lines, the second 40% as wide as the first: the bank's Q1001. */
    private static final int[] QUESTION = {40, 60, 240, 78, INK, 40, 96, 120, 114, INK};

    private Application app;
    private Backend backend;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // A fresh backend per test; stored() and questions() read back what the app sent to it.
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front; the print test denies CAMERA itself
        // to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void takePhotoInEachModeGoesOnToCropOrRecognition() {
        Activity book = errorBook();
        TakePhoteActivity camera = camera(book);
        capture(camera);
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The default mode sends the photo to cropping with type 0, and cameraType 0 marks a shot
        // started from the mistake book.
        assertEquals(0, crop.getIntExtra("type", -1));
        assertEquals(0, crop.getIntExtra("cameraType", -1));
        Bitmap taken = decode(Uri.parse(crop.getStringExtra("imageUri")));
        // The captured picture is as wide as the camera view on screen.
        assertEquals(camera.findViewById(R.id.camera).getWidth(), taken.getWidth());

        camera = camera(book);
        camera.findViewById(R.id.rb_camera_excel).performClick();
        capture(camera);
        crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Table mode uses the same crop screen but with type 1.
        assertEquals(1, crop.getIntExtra("type", -1));

        camera = camera(book);
        camera.findViewById(R.id.rb_camera_all).performClick();
        capture(camera);
        Intent ocr = shadowOf(app).getNextStartedActivity();
        // Whole-page mode skips cropping and goes straight to recognition.
        assertEquals(OcrV3Activity.class.getName(), ocr.getComponent().getClassName());
        assertNotNull(decode(Uri.parse(ocr.getStringExtra("imageUri"))));
    }

    @Test
    public void questionModeWaitsForLandscapeButTableModeDoesNot() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // An accelerometer must be registered before the camera opens for its listener to receive
        // the tilts below.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TakePhoteActivity camera = camera(errorBook());
        View shutter = camera.findViewById(R.id.iv_take_photo);
        // (0, 9.8) puts gravity along the y axis, a phone held upright in portrait. Question mode
        // then disables the shutter and shows the landscape tip.
        tilt(shadow, 0, 9.8f);
        assertFalse(shutter.isEnabled());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_land_tips).getVisibility());
        // (9.8, 0) puts gravity along x, that is landscape, which enables the shutter.
        tilt(shadow, 9.8f, 0);
        assertTrue(shutter.isEnabled());
        camera.findViewById(R.id.rb_camera_excel).performClick();
        tilt(shadow, 0, 9.8f);
        // In table mode a portrait tilt keeps the shutter enabled and hides the tip.
        assertTrue(shutter.isEnabled());
        assertEquals(View.GONE, camera.findViewById(R.id.rl_land_tips).getVisibility());
    }

    @Test
    public void croppedQuestionIsSearchedInTheBankAndShown() throws Exception {
        BeatSearchActivity found = search();
        NewErrorBookPaiMsgBean response = (NewErrorBookPaiMsgBean) found.getIntent().getSerializableExtra("response");
        assertEquals("Q1001", response.getQuestionId());
        // The question page is a WebView added as the first child of the tv_result container, and
        // its HTML carries the question text.
        WebView page = (WebView) ((ViewGroup) found.findViewById(R.id.tv_result)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("计算：25×4+15=？"));
        // The uploaded crop is looked up on the backend by the URL in the search response.
        byte[] uploaded = stored(response.getOriginalQuestionUrl());
        Bitmap cropped = decode(Uri.parse(found.getIntent().getStringExtra("imageUri")));
        // The upload keeps the cropped picture's width.
        assertEquals(cropped.getWidth(), ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());

        found.findViewById(R.id.iv_yes).performClick();
        Activity result = TestSupport.nextScreen();
        assertTrue(result instanceof ResultActivity);
        // Confirming the match opens the result screen with recognitionMark set to 1.
        assertEquals(1, ((NewErrorBookPaiMsgBean) result.getIntent().getSerializableExtra("response")).getRecognitionMark());
    }

    @Test
    public void searchWithoutAMatchKeepsTheCropScreen() {
        TakePhoteActivity camera = camera(errorBook());
        // A camera capture rather than the QUESTION picture, which the bank does not match.
        capture(camera);
        CropActivity crop = (CropActivity) TestSupport.nextScreen();
        confirm(crop);
        TestSupport.waitUntil(() -> "题库中没有找到这道题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(crop.isFinishing());
        // After a miss no screen is started and the crop screen stays open for another try.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void photoTakenFromTheResultIsCroppedAndHandedBack() throws Exception {
        BeatSearchActivity found = search();
        found.findViewById(R.id.iv_yes).performClick();
        Activity result = TestSupport.nextScreen();
        result.findViewById(R.id.iv_explain_add).performClick();
        // The add-explanation popup's item starts the camera for a result, with cameraType 1.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_chakan).performClick();
        ShadowActivity.IntentForResult forCamera = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(1, forCamera.intent.getIntExtra("cameraType", -1));
        TakePhoteActivity camera = Robolectric.buildActivity(TakePhoteActivity.class, forCamera.intent).setup().get();
        capture(camera);
        // In this mode the camera does not open the crop screen itself; it returns the photo URI
        // to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent taken = shadowOf(camera).getResultIntent();
        // Feeding the camera's result back makes the result screen start the crop for the same
        // URI.
        shadowOf(result).receiveResult(forCamera.intent, Activity.RESULT_OK, taken);

        ShadowActivity.IntentForResult forCrop = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), forCrop.intent.getComponent().getClassName());
        assertEquals(taken.getStringExtra("imageUri"), forCrop.intent.getStringExtra("imageUri"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, forCrop.intent).setup().get();
        confirm(crop);
        TestSupport.waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        Bitmap whole = decode(Uri.parse(taken.getStringExtra("imageUri")));
        // The default crop window keeps about 80% of the width; for example, a 400 px photo gives
        // 320 px. The tolerance of 1 allows for rounding.
        assertEquals(Math.round(whole.getWidth() * 0.8f), decode(Uri.parse(cropped.getStringExtra("imageUri"))).getWidth(), 1);
        shadowOf(result).receiveResult(forCrop.intent, Activity.RESULT_OK, cropped);

        // The cropped URI then goes on to the editing screen, again for a result.
        Intent edit = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(SetImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cropped.getStringExtra("imageUri"), edit.getStringExtra("imageUri"));
    }

    @Test
    public void pickedPhotoIsTurnedCroppedAndHandedBackOrThePickCancels() throws Exception {
        // An empty imageUri with cameraType 1 makes the crop screen open a picker itself as soon
        // as it starts.
        Intent open = new Intent(app, CropActivity.class).putExtra("imageUri", "").putExtra("type", 0).putExtra("cameraType", 1);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(crop).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture(300, 200, QUESTION)));
        CropImageView view = crop.findViewById(R.id.cropImageView);
        TestSupport.waitUntil(() -> view.getWholeImageRect() != null);
        // One rotation turns the 300×200 picture into 200×300.
        crop.findViewById(R.id.iv_rotate).performClick();
        confirm(crop);
        TestSupport.waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = decode(Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("imageUri")));
        // The crop keeps 80% of each side of the rotated picture: 0.8×200 = 160 and 0.8×300 = 240.
        assertEquals(160, cropped.getWidth());
        assertEquals(240, cropped.getHeight());

        crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        // Cancelling the picker finishes the crop screen with RESULT_CANCELED.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void registrationTableIsUploadedAndItsRowsAddedToTheMistakeBook() throws Exception {
        int before = questions().size();
        TakePhoteActivity camera = camera(errorBook());
        camera.findViewById(R.id.rb_camera_excel).performClick();
        // Four ink rows on a 300×300 page; each should become one saved question.
        album(camera, picture(300, 300, 40, 60, 250, 75, INK, 40, 110, 230, 125, INK, 40, 160, 250, 175, INK, 40, 210, 200, 225, INK));
        CropActivity crop = (CropActivity) TestSupport.nextScreen();
        confirm(crop);
        TestSupport.waitUntil(crop::isFinishing);
        assertEquals("登记表上传成功!", ShadowToast.getTextOfLatestToast());
        List<JsonObject> added = questions().subList(before, questions().size());
        // Only entries appended after `before` count, which assumes the backend adds new questions
        // at the end.
        assertEquals(4, added.size());
        for (JsonObject q : added) {
            // Every row is filed for student 11 as upload type 1 in PERIOD01, with its own stored
            // image that decodes.
            assertEquals(11, q.get("studentId").getAsInt());
            assertEquals(1, q.get("uploadType").getAsInt());
            assertEquals("PERIOD01", q.get("periodKey").getAsString());
            assertNotNull(ImageIO.read(new ByteArrayInputStream(stored(q.get("originalQuestionUrl").getAsString()))));
        }
    }

    @Test
    public void tableWithoutRowsIsRefusedAndTheCropScreenStays() {
        int before = questions().size();
        TakePhoteActivity camera = camera(errorBook());
        camera.findViewById(R.id.rb_camera_excel).performClick();
        // A camera capture has no ink rows, so the table upload is refused.
        capture(camera);
        CropActivity crop = (CropActivity) TestSupport.nextScreen();
        confirm(crop);
        TestSupport.waitUntil(() -> "登记表上传失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(crop.isFinishing());
        // Nothing is saved on failure.
        assertEquals(before, questions().size());
    }

    @Test
    public void croppedPhotoOpensForEditingAndTheSketchPaintsOnIt() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion packs major and minor as 0xMMMMmmmm, so 0x20000 reports GLES 2.0 to the
        // editing screen.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        BeatSearchActivity found = search();
        // Rejecting the match sends the cropped photo to editing instead of the result screen.
        found.findViewById(R.id.iv_no).performClick();
        Activity edit = TestSupport.nextScreen();
        assertTrue(edit instanceof SetImageActivity);
        assertEquals(0, edit.getIntent().getIntExtra("cameraType", -1));
        PaintView paint = edit.findViewById(R.id.paintview);
        Bitmap photo = paint.getBitmap(false);
        // Scans the row at one third of the height for the darkest pixel, keeping the first column
        // with the lowest red value.
        int x = 0, y = photo.getHeight() / 3;
        for (int i = 0; i < photo.getWidth(); i++) {
            if (Color.red(photo.getPixel(i, y)) < Color.red(photo.getPixel(x, y))) x = i;
        }
        // A red value below 200 shows the scan landed on ink rather than white paper.
        assertTrue(Color.red(photo.getPixel(x, y)) < 200);
        // Maps that pixel into view coordinates, assuming the photo is scaled to fit and centred.
        // For example, a 240×160 photo in a 1080×1920 view scales by min(4.5, 12) = 4.5 and sits
        // (1920 − 720) / 2 = 600 px from the top.
        float scale = Math.min(paint.getWidth() / (float) photo.getWidth(), paint.getHeight() / (float) photo.getHeight());
        float vx = (paint.getWidth() - photo.getWidth() * scale) / 2 + x * scale;
        float vy = (paint.getHeight() - photo.getHeight() * scale) / 2 + y * scale;

        // With this tool a 40 px stroke across the ink point turns that pixel white.
        edit.findViewById(R.id.rb_chicken_tracks).performClick();
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vx - 20, vy, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, vx + 20, vy, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, vx + 20, vy, 0));
        assertEquals(Color.WHITE, paint.getBitmap(true).getPixel(x, y));
        edit.findViewById(R.id.iv_cancel).performClick();
        // Cancel undoes the stroke, so the pixel has its original colour again.
        assertEquals(photo.getPixel(x, y), paint.getBitmap(true).getPixel(x, y));
    }

    @Test
    public void wholePageIsRecognisedAndChosenQuestionsGoIntoTheMistakeBook() throws Exception {
        int before = questions().size();
        TakePhoteActivity camera = camera(errorBook());
        camera.findViewById(R.id.rb_camera_all).performClick();
        // Two questions; the first carries a teacher's red mark.
        album(camera, picture(300, 400, 30, 40, 260, 55, INK, 30, 62, 200, 77, INK, 265, 40, 285, 60, Color.RED,
                30, 140, 250, 155, INK, 30, 162, 150, 177, INK));
        OcrV3Activity ocr = (OcrV3Activity) TestSupport.nextScreen();
        TestSupport.waitUntil(() -> ocr.findViewById(R.id.ll_load_done).getVisibility() == View.VISIBLE);
        TextView submit = ocr.findViewById(R.id.tv_submit);
        // Both questions start selected: (1/2) becomes (2/2) after one tap.
        assertEquals("(1/2)加入错题本", submit.getText().toString());
        View page = ocr.findViewById(R.id.orc_view);
        // The tap lands on picture point (200, 150), inside the second question, shifted by the
        // centring margins; the page is assumed to show the 300×400 picture unscaled.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                200 + (page.getWidth() - 300) / 2, 150 + (page.getHeight() - 400) / 2, 0));
        assertEquals("(2/2)加入错题本", submit.getText().toString());

        // Submitting before the periods arrive would open the picker without them, so the test
        // waits first.
        periodsLoaded(ocr);
        submit.performClick();
        View decor = ocr.getWindow().getDecorView();
        List<NumberPicker> wheels = wheels(decor, new ArrayList<>());
        // The second wheel is set to index 1, which the saved rows record as SUBJECT02.
        wheels.get(1).setValue(1);
        TestSupport.viewWithText(decor, "确定").performClick();
        PopupWindow done = popupTitled("采集成功");
        List<JsonObject> added = questions().subList(before, questions().size());
        assertEquals(2, added.size());
        int[][] drawn = {{30, 40, 260, 77}, {30, 140, 250, 177}};
        for (int i = 0; i < 2; i++) {
            JsonObject q = added.get(i);
            assertEquals("SUBJECT02", q.get("subjectKey").getAsString());
            assertEquals("PERIOD01", q.get("periodKey").getAsString());
            assertEquals(0, q.get("uploadType").getAsInt());
            java.awt.image.BufferedImage crop = ImageIO.read(new ByteArrayInputStream(stored(q.get("originalQuestionUrl").getAsString())));
            // Each crop is the drawn box plus 8 px in each direction, within 3 px. The red mark
            // stays out of it: the first crop is 260 − 30 + 8 = 238 wide, not 285 − 30 + 8 = 263.
            assertEquals(drawn[i][2] - drawn[i][0] + 8, crop.getWidth(), 3);
            assertEquals(drawn[i][3] - drawn[i][1] + 8, crop.getHeight(), 3);
        }
        // The left button of the success dialog closes the recognition screen.
        done.getContentView().findViewById(R.id.tv_left).performClick();
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void pageWithoutQuestionsThenPickingASubjectIsRefusedWithoutCrashing() {
        int before = questions().size();
        TakePhoteActivity camera = camera(errorBook());
        camera.findViewById(R.id.rb_camera_all).performClick();
        capture(camera);
        OcrV3Activity ocr = (OcrV3Activity) TestSupport.nextScreen();
        // A capture holds no questions, so recognition reports the failure; the dialog is
        // dismissed before submitting anyway.
        popupTitled("很遗憾，没有采集成功").dismiss();
        TestSupport.waitUntil(() -> ocr.findViewById(R.id.ll_load_done).getVisibility() == View.VISIBLE);

        periodsLoaded(ocr);
        ocr.findViewById(R.id.tv_submit).performClick();
        // Confirms the picker with its initial values.
        TestSupport.viewWithText(ocr.getWindow().getDecorView(), "确定").performClick();
        popupTitled("提交失败");
        assertEquals("图片不存在，请重新拍摄", ShadowToast.getTextOfLatestToast());
        assertEquals(before, questions().size());
        // Nothing is saved, and the screen stays open for a new photo.
        assertFalse(ocr.isFinishing());
    }

    @Test
    public void wholePagePickThatIsNoPictureKeepsTheCamera() throws Exception {
        TakePhoteActivity camera = camera(errorBook());
        camera.findViewById(R.id.rb_camera_all).performClick();
        // A .jpg file holding text, so decoding it fails; nanoTime keeps the name unique.
        File notes = new File(app.getExternalFilesDir(null), "notes" + System.nanoTime() + ".jpg");
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes("UTF-8"));
        album(camera, Uri.fromFile(notes));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // The camera stays open after the read error.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void printCameraAndAlbumAskForTheCameraPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MyFragmentActivity main = TestSupport.logIn();
        home(main).getView().findViewById(R.id.ll_home_print).performClick();
        PrintHomeActivity print = (PrintHomeActivity) TestSupport.nextScreen();
        for (int button : new int[]{R.id.ll_camera, R.id.ll_phone_album}) {
            print.findViewById(button).performClick();
            // Each button asks for CAMERA again, since the permission stays denied.
            assertEquals(Manifest.permission.CAMERA, shadowOf(print).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    // --- helpers ---

    private static HomeFragment home(MyFragmentActivity main) {
        // The home page is found by its fragment tag "首页".
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    /** Signs in and opens the mistake book from the home screen. */
    private Activity errorBook() {
        home(TestSupport.logIn()).getView().findViewById(R.id.ll_home_errorbook).performClick();
        return TestSupport.nextScreen();
    }

    /** The mistake book's collect button opens the camera. */
    private static TakePhoteActivity camera(Activity book) {
        book.findViewById(R.id.iv_collect).performClick();
        return (TakePhoteActivity) TestSupport.nextScreen();
    }

    private static void capture(TakePhoteActivity camera) {
        // The camera finishes after handing its photo to the next screen, so finishing marks the
        // end of the capture.
        camera.findViewById(R.id.iv_take_photo).performClick();
        TestSupport.waitUntil(camera::isFinishing);
    }

    /** Picks a picture in the gallery the album button opens. */
    private static void album(Activity camera, Uri picture) {
        camera.findViewById(R.id.iv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // The album button must start a content picker for a result; its answer is fed straight
        // back.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Waits for the photo to load in the crop screen, then confirms the crop window. */
    private static void confirm(CropActivity crop) {
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // Confirming before the picture has loaded would have nothing to crop, so the test waits
        // until the view knows the image bounds.
        TestSupport.waitUntil(() -> view.getWholeImageRect() != null);
        crop.findViewById(R.id.iv_yes).performClick();
    }

    /** A question picked from the album, cropped and searched: the match screen. */
    private BeatSearchActivity search() {
        album(camera(errorBook()), picture(300, 200, QUESTION));
        CropActivity crop = (CropActivity) TestSupport.nextScreen();
        confirm(crop);
        TestSupport.waitUntil(crop::isFinishing);
        // The crop screen finishes after the search succeeds, and the match screen is the next one
        // started.
        return (BeatSearchActivity) TestSupport.nextScreen();
    }

    /** A white picture with filled rectangles {left, top, right, bottom, colour}, saved as a JPEG file. */
    private Uri picture(int width, int height, int... rects) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Reads rects five at a time, so a length not divisible by 5 would index past the end.
        for (int i = 0; i < rects.length; i += 5) {
            paint.setColor(rects[i + 4]);
            canvas.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3], paint);
        }
        // nanoTime keeps each file name unique across calls in one test.
        File file = new File(app.getExternalFilesDir(null), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so edges blur slightly; this is why the size checks
            // have tolerances and the pixel check uses a threshold.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri uri) {
        // The content resolver opens file URIs as well as content URIs, so every imageUri the
        // screens hand over can be read.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private byte[] stored(String url) {
        // Locks the map so the read does not overlap another thread holding the same lock.
        synchronized (backend.stored) {
            // Keys are the URL part after "/files/"; for example, ".../files/ab/x.jpg" gives
            // "ab/x.jpg". An unknown key yields null.
            return backend.stored.get(url.substring(url.indexOf("/files/") + "/files/".length()));
        }
    }

    private List<JsonObject> questions() {
        List<JsonObject> all = new ArrayList<>();
        // Copies the questions under the data lock, so callers compare sizes on a stable snapshot.
        synchronized (backend.data) {
            for (JsonElement e : backend.list("questions")) all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static void tilt(ShadowSensorManager sensors, float x, float y) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build());
        // Gives the sensor listener's work 10 ms of scheduler time before the caller checks the
        // shutter.
        TestSupport.advance(10);
    }

    private static List<NumberPicker> wheels(View view, List<NumberPicker> out) {
        // Walks the tree depth first, so pickers come out in layout order; the whole-page test
        // relies on index 1 being the second wheel.
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Waits for the periods and subjects the recognition screen asks for when it opens. */
    private static void periodsLoaded(OcrV3Activity ocr) {
        TestSupport.waitUntil(() -> {
            try {
                // Reads the private gradeList field by reflection; if the field is renamed, the
                // wait fails with an AssertionError.
                java.lang.reflect.Field grades = OcrV3Activity.class.getDeclaredField("gradeList");
                grades.setAccessible(true);
                return !((List<?>) grades.get(ocr)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits for the app's dialog with the given title. */
    private PopupWindow popupTitled(String title) {
        TestSupport.waitUntil(() -> {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            // Matches only a popup that is showing and whose tv_tittle text equals the title, so
            // an earlier dialog cannot satisfy the wait.
            return p != null && p.isShowing() && title.equals(((TextView) p.getContentView().findViewById(R.id.tv_tittle)).getText().toString());
        });
        return shadowOf(app).getLatestPopupWindow();
    }
}
