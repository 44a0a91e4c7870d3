/*
 * Lets the user choose photos for the front and back of an ID card, uploads each one, and returns
 * both server paths to the caller. Tapping either area records the side in isBack and opens
 * SelectPicturePopupWindow; OnSelected starts ImageGridActivity for camera or gallery with request
 * code 100. onActivityResult takes the first chosen image, recompresses it when it is over 500 KB,
 * and hands the file and a decoded bitmap to upLoadFile. A successful upload stores the returned
 * path for that side and keeps the bitmap in a static field, which onCreate shows on a later
 * opening in preference to the passed URLs.
 */
package com.nordazo.staffoa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordazo.staffoa.MyApplication;
import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.Bussiness;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;
import com.nordazo.staffoa.utils.Utils;
import com.nordazo.staffoa.view.LoadingProgressDialog;
import com.nordazo.staffoa.view.photocrop.SelectPicturePopupWindow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description :上传证件界面
 */

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener, SelectPicturePopupWindow.OnSelectedListener {
	private TextView tv_back;
	private Button btn_save;
	private static final int GALLERY_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
	protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
	private Uri mDestinationUri;
	private String mTempPhotoPath;// 拍照路径
	private SelectPicturePopupWindow mSelectPicturePopupWindow;
	private LoadingProgressDialog dialog;
	private RelativeLayout rl_upload_positive, rl_upload_Negative;
	private ImageView iv_upload_positive, iv_upload_Negative;
	/**
	 * Holds either the front URL passed in by the caller or the path returned by an upload;
	 * btn_save requires it to be non-empty, as it does IDCardBack.
	 */
	private String IDCardFront = "";// 身份证正面照
	private String IDCardBack = "";// 背面照
	private String IDCardFrontFile = "";
	private String IDCardBackFile = "";
	/**
	 * Set when the popup opens and read only when the picker returns, so it decides which side the
	 * next upload fills.
	 */
	private boolean isBack = false;
	/**
	 * Static, so they outlive this activity and onCreate can show them on the next opening.
	 */
	public static Bitmap bitmapFront, bitmapBack;
	/**
	 * Holds the downscaled decode from getPressedBitmap so onActivityResult can recycle it once it
	 * has been saved.
	 */
	private static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passport_photo);
		dialog = new LoadingProgressDialog(this).createDialog();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_title)).setText("证件照");
		btn_save = (Button) findViewById(R.id.btn_save);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl_upload_positive = (RelativeLayout) findViewById(R.id.rl_upload_positive);
		rl_upload_Negative = (RelativeLayout) findViewById(R.id.rl_upload_Negative);
		iv_upload_positive = (ImageView) findViewById(R.id.iv_upload_positive);
		iv_upload_Negative = (ImageView) findViewById(R.id.iv_upload_Negative);
		tv_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		rl_upload_Negative.setOnClickListener(this);
		rl_upload_positive.setOnClickListener(this);
		mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropImage.png"));
		mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "photo.png";
		mSelectPicturePopupWindow = new SelectPicturePopupWindow(this);
		mSelectPicturePopupWindow.setOnSelectedListener(this);
		String frontPhoto = getIntent().getStringExtra("frontPhoto");
		String backPhoto = getIntent().getStringExtra("backPhoto");
		// Shared by both image views: a placeholder for loading, empty and failed images, disk
		// cache only, RGB_565, and a one-second fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.defult_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.showImageOnLoading(R.mipmap.defult_photo) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.mipmap.defult_photo) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片缩放方式
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				// 图片加载好后渐入的动画时间
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		// A passed-in URL counts as already uploaded, so saving works without choosing new photos.
		if (Utils.isNotEmptyString(backPhoto)) {
			IDCardBack = backPhoto;
		}
		if (Utils.isNotEmptyString(frontPhoto)) {
			IDCardFront = frontPhoto;
		}
		// A bitmap kept from an earlier upload takes precedence over the URL extra.
		if (bitmapBack != null) {
			iv_upload_Negative.setImageBitmap(bitmapBack);
		} else if (Utils.isNotEmptyString(backPhoto)) {
			ImageLoader.getInstance().displayImage(backPhoto, iv_upload_Negative, options);
		}
		if (bitmapFront != null) {
			iv_upload_positive.setImageBitmap(bitmapFront);
		} else if (Utils.isNotEmptyString(frontPhoto)) {
			ImageLoader.getInstance().displayImage(frontPhoto, iv_upload_positive, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				// The front is checked first, so with both sides missing only the front message
				// appears.
				if (Utils.isNotEmptyString(IDCardFront)) {
					if (Utils.isNotEmptyString(IDCardBack)) {
						Intent mIntent = getIntent();
						mIntent.putExtra("IDCardFront", IDCardFront);
						mIntent.putExtra("IDCardBack", IDCardBack);
						// Returns the launching intent itself, with the two paths added, under
						// result code 100.
						setResult(100, mIntent);
						finish();
					} else {
						Utils.showToast("请选取身份证反面照", this);
					}
				} else {
					Utils.showToast("请选取身份证正面照", this);
				}
				break;
			case R.id.rl_upload_Negative:
				// isBack is set after the popup is shown but before the user can choose, so it is
				// in place when the picker result arrives.
				mSelectPicturePopupWindow.showPopupWindow(this);
				isBack = true;
				break;
			case R.id.rl_upload_positive:
				mSelectPicturePopupWindow.showPopupWindow(this);
				isBack = false;
				break;
			case R.id.tv_back:
				finish();
				break;
		}
	}

	// 上传图片
	public void upLoadFile(File file, final boolean isBack, final Bitmap bitmap) {
		RequestParams params = new RequestParams();
		try {
			// For a token "abc" and a clock of 123 ms the name is "abc_123".
			params.put("name", SharedPreferenceUtils.getStringValue(this, "token") + "_" + String.valueOf(System.currentTimeMillis()));
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Utils.showToast("图片上传失败", this);
			return;
		}
		MyApplication.getClient().post("https://resource.example/ckc3/Resource/Basic/uploadPhoto", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
						super.onSuccess(statusCode, headers, jsonObject);
						Log.e("UploadPhotoActivity", jsonObject.toString());
						String codeinfo = jsonObject.optString("codeinfo");
						int code = jsonObject.optInt("code");
						if (Bussiness.COMMON_SUCCESS == code) {
							String path = jsonObject.optString("path");
							if (isBack) {
								IDCardBack = path;
								bitmapBack = bitmap;
								iv_upload_Negative.setImageBitmap(bitmap);
							} else {
								IDCardFront = path;
								bitmapFront = bitmap;
								iv_upload_positive.setImageBitmap(bitmap);
							}
						} else if (Bussiness.COMMON_TOKEN_ERROR == code) {
							openLoginActivity();
							Utils.showToast(codeinfo, UploadPhotoActivity.this);
							finish();
						} else {
							Utils.showToast("图片上传失败", UploadPhotoActivity.this);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// A transport failure is only logged, and the preview and paths stay
						// unchanged.
						Log.e("UploadPhotoActivity", throwable.toString());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after either outcome, so the dialog always closes.
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1004 with data is handled; request code 100 matches both picker
		// launches in OnSelected.
		if (resultCode == 1004 && data != null) {
			if (requestCode == 100) {
				images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (null != images) {
					// Only the first chosen item is used.
					String path1 = images.get(0).path;
					File file = new File(Uri.decode(path1));
					// 超过500KB时先压缩再上传
					if (null != file && file.length() / 1024 > 500) {
						// Decodes with downsampling toward 800 × 800, writes the result as JPEG at
						// quality 100 to temp.jpg, and uploads that file instead.
						path1 = saveMyBitmap("temp.jpg", getPressedBitmap(Uri.decode(path1), 800, 800));
						file = new File(path1);
						// Frees the static bitmap from getPressedBitmap; the bitmap passed to
						// upLoadFile is decoded again from the saved file.
						bitmap.recycle();
					}

					upLoadFile(file, isBack, BitmapFactory.decodeFile(file.getPath()));
				}
			}
		}
	}

	@Override
	public void OnSelected(View v, int position) {
		// Position 0 launches the picker with TAKE set for the camera, 1 launches the plain
		// gallery, and 2 only closes the popup.
		switch (position) {
			case 0:// 拍照
				Intent intent1 = new Intent(this, ImageGridActivity.class);
				intent1.putExtra("TAKE", true);
				startActivityForResult(intent1, 100);
				mSelectPicturePopupWindow.dismissPopupWindow();
				break;
			case 1:// 相册
				Intent intent = new Intent(this, ImageGridActivity.class);
				startActivityForResult(intent, 100);
				mSelectPicturePopupWindow.dismissPopupWindow();
				break;
			case 2:// 取消
				mSelectPicturePopupWindow.dismissPopupWindow();
				break;
		}
	}

	/**
	 * Decodes twice: first with inJustDecodeBounds to read only the dimensions, then for real with
	 * the computed inSampleSize. The result is also stored in the static bitmap field.
	 */
	private Bitmap getPressedBitmap(String absoPath, int requeWidth, int requHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absoPath, option);
		option.inSampleSize = getBitmapSampleSize(option, requeWidth, requHeight);
		option.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(absoPath, option);
		return bitmap;
	}

	/**
	 * Creates the directory one level deep under external storage, then overwrites the file. An
	 * IOException is printed and the path is still returned.
	 */
	private static String saveMyBitmap(String bitName, Bitmap mBitmap) {
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/doctor/";
		String filePath = baseDir + bitName;
		File dir = new File(baseDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File f = new File(filePath);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return filePath;
	}


	/**
	 * Divides the longer side by its limit. A 3000 × 2000 image with 800 gives 3000 / 800 = 3;
	 * 1000 × 1200 gives 1200 / 800 = 1; an image within the limits keeps 1.
	 */
	private static int getBitmapSampleSize(BitmapFactory.Options option, int requeWidth, int requHeight) {
		int be = 1;
		int w = option.outWidth;
		int h = option.outHeight;
		if (w >= h && w > requeWidth) {
			be = w / requeWidth;
		} else if (w < h && h > requHeight) {
			be = h / requHeight;
		}
		// Keeps the sample size at least 1, since the code above never yields a value below that.
		if (be <= 0) {
			be = 1;
		}
		return be;
	}

	/**
	 * The last picker result, read only in onActivityResult.
	 */
	private static ArrayList<ImageItem> images;
}
