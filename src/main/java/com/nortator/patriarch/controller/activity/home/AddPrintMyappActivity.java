/*
 * Builds the list of files to send for printing, seeded from a file URI in the launching intent
 * and extended from three sources: a local file picker rooted in a folder on external storage, the
 * camera, or a multi-select from the album through the TakePhoto base class. Each source turns a
 * path into an AddPrintFileBean holding name, size text, last-modified date and absolute path, and
 * adds it to the adapter that all these handlers share. The storage and camera buttons check
 * runtime permission first, and on a grant onRequestPermissionsResult resumes the same action. The
 * print button checks the count and total size before passing the path list to SetPrintActivity.
 */
package com.nortator.patriarch.controller.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.store.sp.SPUtils;
import com.telreza.utils.FileSizeUtil;
import com.telreza.utils.FileUtils;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.StringUtils;
import com.telreza.utils.TakePhotoSystemActivity;
import com.telreza.utils.TimeUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.DividerDecoration;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.adapter.home.AddPrintFileAdapter;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

/**
 * 添加打印文件
 */
public class AddPrintMyappActivity extends TakePhotoSystemActivity implements View.OnClickListener {

	private ImageView iv_finish;
	private TextView tv_addfile;
	private LinearLayout ll_showadd_selector;

	private Button bt_print;
	private Button bt_cancel;
	private LinearLayout ll_locality;
	private LinearLayout ll_camera;
	private LinearLayout ll_photo;


	private EasyRecyclerView easyRecyclerView;

	/**
	 * Request codes that tell the two permission prompts apart in onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;
	private static final int REQUEST_CAMERA = 1005;
	/** The takePhoto type of the button that asked for the camera: 0 camera, 1 album. */
	private int cameraRequestType;
	/**
	 * Launch code for EnclosureFileActivity, matched again in onActivityResult to read the chosen
	 * paths.
	 */
	private final int REQUEST_CODE_ACCESSORY = 5004;
	/**
	 * Computed once per instance; used both as the picker's root folder and as the folder that
	 * camera captures are written to.
	 */
	final String ROOTDIR = Environment.getExternalStorageDirectory() + File.separator + "小龙上学";
	/**
	 * Path taken from the launching intent; stays null when the intent carries no URI, which
	 * leaves the list empty.
	 */
	private String dataString;
	/**
	 * Single list behind the screen: the intent, the picker and the camera or album all add to it,
	 * and upDataFile reads it.
	 */
	private AddPrintFileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//下面这句代码就是将状态栏设置透明  (在4.4以上版本才有效)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String token = (String) SPUtils.get(this, "token", "");
		if (StringUtils.isEmpty(token)) {
			// finish() does not leave onCreate, so the layout and initView still run for this
			// instance after the login screen is started.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		setContentView(R.layout.activity_add_print_file);

		initView();
	}

	public void initView() {
		Uri uri = getIntent().getData();
		// A data URI is tried first, and EXTRA_STREAM is read only when getData() is null.
		if (uri == null) uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			dataString = uri.getPath();
		}

		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		tv_addfile = (TextView) findViewById(R.id.tv_addfile);
		ll_showadd_selector = (LinearLayout) findViewById(R.id.ll_showadd_selector);
		bt_print = (Button) findViewById(R.id.bt_print);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		ll_locality = (LinearLayout) findViewById(R.id.ll_locality);
		ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		iv_finish.setOnClickListener(this);
		tv_addfile.setOnClickListener(this);
		bt_print.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		ll_locality.setOnClickListener(this);
		ll_camera.setOnClickListener(this);
		ll_photo.setOnClickListener(this);


		easyRecyclerView = (EasyRecyclerView) findViewById(R.id.easy_recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		easyRecyclerView.setLayoutManager(manager);

		DividerDecoration itemDecoration = new DividerDecoration(R.color.text_light_grey_half, 1, 0, 0);
		// No divider is drawn under the final row.
		itemDecoration.setDrawLastItem(false);
		easyRecyclerView.addItemDecoration(itemDecoration);

		adapter = new AddPrintFileAdapter(this, true);
		easyRecyclerView.setAdapter(adapter);

		if (StringUtils.isEmpty(dataString)) {
			adapter.clear();
		} else {
			File file = new File(dataString);
			//检查文件
			if (FileUtils.canAddprint(file)) {
				AddPrintFileBean printFileBean = new AddPrintFileBean();
				printFileBean.setFileName(file.getName());

				try {
					// Any exception while measuring is caught and the size shown as "0KB", so
					// every bean still gets a size text.
					printFileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
				} catch(Exception e) {
					printFileBean.setFileSize("0KB");
					e.printStackTrace();
				}

				Calendar cale = Calendar.getInstance();
				// lastModified() returns 0 for a file that cannot be read, which formats as the
				// epoch day, 1970-01-01 in UTC.
				long time = file.lastModified();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				cale.setTimeInMillis(time);
				printFileBean.setFileDate(formatter.format(cale.getTime()));


				printFileBean.setFilePath(file.getAbsolutePath());
				adapter.add(printFileBean);
			} else {
				adapter.clear();
			}
		}

		// The remove callback drops the row at that position; row clicks are ignored.
		adapter.setOnRemoverClick(new AddPrintFileAdapter.RemoveInterface() {
			@Override
			public void removeItem(int position) {
				adapter.remove(position);
			}

			@Override
			public void onItemClick(int position) {

			}
		});

	}


	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.iv_finish:
				finish();
				break;
			case R.id.tv_addfile:
				// Opening the source selector hides the print button; cancel, a picked file or a
				// taken photo swap them back.
				bt_print.setVisibility(View.GONE);
				ll_showadd_selector.setVisibility(View.VISIBLE);
				break;
			case R.id.bt_cancel:
				bt_print.setVisibility(View.VISIBLE);
				ll_showadd_selector.setVisibility(View.GONE);
				break;
			case R.id.bt_print:
				upDataFile();
				break;
			case R.id.ll_locality:
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					// When a rationale is due, only a dialog pointing to the settings screen is
					// shown and no request is made, so the picker does not open on this tap.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定存储权限,否则将无法使用该功能!",
								"知道了", null);
					} else {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
					}

					// Stops here so the picker is never opened without permission; the grant
					// branch in onRequestPermissionsResult repeats the steps below.
					return;
				}

				//本地文件
				File file = new File(ROOTDIR);
				if (!file.exists()) {
					// mkdir creates only the last folder level, directly under the external
					// storage root.
					file.mkdir();
				}
				Intent intentWithFile = new Intent(this, EnclosureFileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("root", ROOTDIR);
				intentWithFile.putExtras(bundle);
				startActivityForResult(intentWithFile, REQUEST_CODE_ACCESSORY);
				break;
			case R.id.ll_camera:
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
						PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定相机权限,否则将无法使用该功能!",
								"知道了", null);
					} else {
						// Stored before the request so the grant callback knows to capture rather
						// than open the album.
						cameraRequestType = 0;
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					}
					return;
				}
				//拍照打印
				takePhoto(getTakePhoto(), 0);
				break;
			case R.id.ll_photo:
				// The album button is gated on the camera permission, the same as the capture
				// button.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
						PpwDesDialogUtils.showDialogPPw2(this, "请到设置界面设定相机权限,否则将无法使用该功能!",
								"知道了", null);
					} else {
						// Stored before the request so the grant callback opens the album rather
						// than the camera.
						cameraRequestType = 1;
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					}
					return;
				}
				//从相册中获取
				takePhoto(getTakePhoto(), 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch(requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE:
				// A storage grant resumes straight into the local file picker; a denial or an empty
				// result does nothing.
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

					//本地文件
					File file = new File(ROOTDIR);
					if (!file.exists()) {
						file.mkdir();
					}
					Intent intentWithFile = new Intent(this, EnclosureFileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("root", ROOTDIR);
					intentWithFile.putExtras(bundle);
					startActivityForResult(intentWithFile, REQUEST_CODE_ACCESSORY);

				}
				break;
			case REQUEST_CAMERA:
				// A camera grant goes on to the button that asked.
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					takePhoto(getTakePhoto(), cameraRequestType);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 上传文件
	 */
	private void upDataFile() {
		if (adapter.getAllData() == null || adapter.getAllData().size() == 0) {
			ToastUtils.showShort(this, "请添加打印文件!");
		} else {
			// Five files pass and a sixth is refused, however small the files are.
			if (adapter.getAllData().size() > 5) {
				ToastUtils.showShort(this, "一次最多上传5个文件!");
				return;
			}

			ArrayList<String> list = new ArrayList<>();
			double size = 0;
			for (int i = 0; i < adapter.getAllData().size(); i++) {
				AddPrintFileBean item = adapter.getAllData().get(i);
				list.add(item.getFilePath());
				// Sizes are summed in the unit chosen by the argument 3, and the total is checked
				// against 10 in that same unit.
				size = size + FileSizeUtil.getFileOrFilesSize(item.getFilePath(), 3);
			}
			// For example, three files of 4, 4 and 3 units total 11 and are refused, while a total
			// of exactly 10 goes through.
			if (size > 10) {
				ToastUtils.showShort(this, "上传文件内容过大!");
				return;
			}
			Intent intent = new Intent(this, SetPrintActivity.class);
			// Same extra key that EnclosureFileActivity uses to return its selection.
			intent.putExtra("filePathtrlist", list);

			// Request code 100 ties this launch to the 100 branch in onActivityResult.
			startActivityForResult(intent, 100);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择文件返回
		if (requestCode == REQUEST_CODE_ACCESSORY) {
			if (resultCode == Activity.RESULT_OK) {
				bt_print.setVisibility(View.VISIBLE);
				ll_showadd_selector.setVisibility(View.GONE);

				// Reads the picker's chosen paths from the same "filePathtrlist" key that
				// upDataFile sends.
				List<String> list = (List<String>) data.getSerializableExtra("filePathtrlist");
				// Each returned path is appended with no check for duplicates or for the five-file
				// limit; those limits apply only when printing.
				for (String item : list) {
					File file = new File(item);
					AddPrintFileBean printFileBean = new AddPrintFileBean();
					printFileBean.setFileName(file.getName());
					try {
						printFileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
					} catch(Exception e) {
						printFileBean.setFileSize("0KB");
						e.printStackTrace();
					}
					Calendar cale = Calendar.getInstance();
					long time = file.lastModified();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					cale.setTimeInMillis(time);
					printFileBean.setFileDate(formatter.format(cale.getTime()));
					printFileBean.setFilePath(file.getAbsolutePath());
					adapter.add(printFileBean);
				}
				// Notifies the adapter once after the loop rather than per item.
				adapter.notifyDataSetChanged();

			}
		} else if (requestCode == 100) {
			// This screen closes only when SetPrintActivity answers with result code 100; any
			// other result keeps the list for another try.
			if (resultCode == 100) {
				finish();
			}
		}
	}


	/**
	 * 获取照片
	 */
	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		// A successful capture or album pick closes the selector and shows the print button again.
		bt_print.setVisibility(View.VISIBLE);
		ll_showadd_selector.setVisibility(View.GONE);

		ArrayList<TImage> images = result.getImages();
		for (TImage item : images) {
			// The compressed copy's path is used, since compression is switched on in
			// configCompress before every pick.
			File file = new File(item.getCompressPath());
			AddPrintFileBean printFileBean = new AddPrintFileBean();

			printFileBean.setFileName(file.getName());
			try {
				printFileBean.setFileSize(FileSizeUtil.getFileSizeNew(file));
			} catch(Exception e) {
				printFileBean.setFileSize("0KB");
				e.printStackTrace();
			}
			Calendar cale = Calendar.getInstance();
			long time = file.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			cale.setTimeInMillis(time);
			printFileBean.setFileDate(formatter.format(cale.getTime()));
			printFileBean.setFilePath(file.getAbsolutePath());
			adapter.add(printFileBean);
		}
		// Notifies the adapter once after all images are added.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void takeFail(TResult result, String msg) {
		// Failure is passed to the base class only; the list and the visible buttons stay as they
		// were.
		super.takeFail(result, msg);
	}

	@Override
	public void takeCancel() {
		// A cancelled pick is passed to the base class only, leaving the selector open.
		super.takeCancel();
	}

	/**
	 * 设置照片选择
	 */
	public void takePhoto(TakePhoto photo, int type) {
		// Compression is set up again before each capture or album pick.
		configCompress(getTakePhoto());
		//拍照
		if (type == 0) {
			// The name has one-second resolution, so two captures within the same second get the
			// same file name.
			String time = TimeUtils.longToString(System.currentTimeMillis(), "yyyyMMddHHmmss");
			String photoName = "拍照打印" + time + ".png";

			// The capture is written into ROOTDIR, which exists only if the local-file branch has
			// created it.
			File file = new File(ROOTDIR, photoName);
			Uri imageUri = Uri.fromFile(file);
			photo.onPickFromCapture(imageUri);
		} else {
			//多选
			int limit = 5;
			// The album allows up to 5 images per pick, matching the print limit, but rows already
			// in the list are not counted.
			photo.onPickMultiple(limit);
		}
	}

	/**
	 * 压缩照片
	 */
	private void configCompress(TakePhoto takePhoto) {

		// 500 * 1024 = 512000, the largest size the compressor is asked to keep each image under.
		int maxSize = 500 * 1024;

		boolean showProgressBar = true;
		// Passed as false to enableReserveRaw, so the compressor is not asked to keep the
		// uncompressed source.
		boolean enableRawFile = false;
		CompressConfig config = new CompressConfig.Builder().setMaxSize(maxSize)
				.enableReserveRaw(enableRawFile)
				.create();


		// The second argument asks for a progress bar while compression runs.
		takePhoto.onEnableCompress(config, showProgressBar);
	}
}
