/*
 * Lets the user crop a picture and upload it as their avatar. onCreate checks that the incoming
 * "path" file exists and can be decoded into a bitmap, and finishes early if not. The clip button
 * starts a worker thread that crops, saves the result as a PNG, shrinks the bytes toward 80 KB,
 * Base64-encodes them and posts them with the stored uid. On success the saved file's path is
 * returned to the caller.
 */
package com.daltedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daltedor.base.BaseInfo;
import com.daltedor.clip.ClipImageLayout;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.Base64Coder;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.ImageTools;
import com.daltedor.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/*
 * 图片上传界面
 */
public class ClipActivity extends Activity {

	private ClipImageLayout mClipImageLayout;
	private ProgressDialog loadingDialog;

	private String uid;

	private ArrayMap<String, String> mArrayMap;
	private ArrayMap<String, File> mPath;
	private String tag = "MODIFY_IMAGE";
	/**
	 * Request code passed to postVolley and matched in onMySuccess.
	 */
	private int what = 100;
	/**
	 * Starts as the incoming image path and is overwritten with the saved crop's path before
	 * upload, so the result intent carries the cropped file.
	 */
	private String path;
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("图片返回的值--->" + result);
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				if (info.code == 0) {
					Intent intent = new Intent();
					intent.putExtra("path", path);
					setResult(RESULT_OK, intent);
					ClipActivity.this.finish();
				} else {
					Toast.makeText(ClipActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
				// The dialog is dismissed after both the success and the failure branch.
				loadingDialog.dismiss();
				break;

			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			loadingDialog.dismiss();
			Toast.makeText(ClipActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);

		uid = SharedPreferencesUtils.getString(this, "uid");

		mArrayMap = new ArrayMap<String, String>();
		mPath = new ArrayMap<String, File>();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载，请稍后...");

		path = getIntent().getStringExtra("path");
		// Covers both a missing extra and a stale path whose file has been removed.
		if (TextUtils.isEmpty(path) || (!new File(path).exists())) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);// 压缩图片
		if (bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mClipImageLayout.setBitmap(bitmap);
		findViewById(R.id.id_action_clip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadingDialog.show();
						// Cropping, file writing, compression and encoding run off the UI thread
						// so the progress dialog keeps animating.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = mClipImageLayout.clip();
								path = Environment
										.getExternalStorageDirectory()
										+ "/ClipHeadPhoto/cache/"
										+ System.currentTimeMillis() + ".png";
								ImageTools.savePhotoToSDCard(bitmap, path);
								// 获取二进制数据
								int size = bitmap.getWidth()
										* bitmap.getWidth() * 4;
								ByteArrayOutputStream baos = new ByteArrayOutputStream(
										size);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								int options = 100;
								// If the PNG exceeds 80 KB, the image is re-encoded as JPEG at
								// quality 100, 90, 80 and so on until it fits; e.g. a 300 KB PNG
								// is tried as JPEG 100 first, and quality keeps dropping by 10
								// while the result stays above 80 KB.
								while (baos.toByteArray().length / 1024 > 80) {
									baos.reset();
									bitmap.compress(
											Bitmap.CompressFormat.JPEG,
											options, baos);
									options -= 10;
								}
								byte[] imagedata = baos.toByteArray();
								// encodeLines produces Base64 text that is posted as the "img"
								// form field.
								String imageBase64 = Base64Coder.encodeLines(imagedata);

								mArrayMap.put("uid", uid);
								mArrayMap.put("img", imageBase64);
								HttpUtils_2.getInstance().postVolley(what,
										ClipActivity.this,
										"https://www.server.example/front.php/user/upload",
										tag, mArrayMap, volleyInterface);
							}
						}).start();
					}
				});
	}
}
