/*
 * Screen with no layout that obtains an image for its caller. Depending on the SELECT_TYPE extra,
 * it starts the camera writing to the EXTRA_OUTPUT path, or the gallery picker. Either result then
 * goes to the system crop action. The crop is written to the EXTRA_OUTPUT path with "crop.png"
 * appended, and that path is returned under EXTRA_OUTPUT with result code 1123. Cancelling any
 * step finishes with no data.
 */
package com.google.lzl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.lzl.utils.ToastUtil;

import java.io.File;

public class SelectPictureActivity extends Activity {
	/**
	 * 从相机获取资源
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * 从相册获取资源
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	public static final String RESULT_CODE = "REUSLTCODE";
	/**
	 * Hides Activity.RESULT_OK inside this class, so callers must compare the result against this
	 * value, not the platform constant.
	 */
	public static final int RESULT_OK = 1123;

	/**
	 * 后面剪切完成后返回,数据源
	 */
	public static final String EXTRA_OUTPUT = "RESULTPATH";

	public static final String SELECT_TYPE = "selectType";// 获得图片
															// 是拍照还是从相册选择
	/** The request code used to start an activity to crop your image */
	private static final int REQUESTCODE_CUTTING = 3;

	// 剪切照片的宽

	public static final String ASPECT_X = "aspectX";

	// 剪切照片的高

	public static final String ASPECT_Y = "aspectY";

	// 输出图片的宽

	public static final String OUTPUT_X = "outputX";

	// 输出图片的高

	public static final String OUTPUT_Y = "outputY";

	private String extraOutput = "";

	/**
	 * onCreate always overwrites all four, so with no extras the effective values are 300 by 300
	 * at a 1:1 aspect.
	 */
	private int outputX = 300, outputY = 300, aspectX = 2, aspectY = 1;

	private int takeType = SELECT_PIC_BY_TACK_PHOTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		takeType = intent.getIntExtra(SelectPictureActivity.SELECT_TYPE,
				SelectPictureActivity.SELECT_PIC_BY_TACK_PHOTO);
		outputX = intent.getIntExtra(SelectPictureActivity.OUTPUT_X, 300);
		outputY = intent.getIntExtra(SelectPictureActivity.OUTPUT_Y, 300);
		aspectX = intent.getIntExtra(SelectPictureActivity.ASPECT_X, 1);
		aspectY = intent.getIntExtra(SelectPictureActivity.ASPECT_Y, 1);
		extraOutput = intent.getStringExtra(SelectPictureActivity.EXTRA_OUTPUT);
		// A missing or empty path ends the activity at once, since the camera, the cropper and the
		// result all use it.
		if (TextUtils.isEmpty(extraOutput)) {
			ToastUtil.showShortToast(this, "获取图片失败，您传递的路径为空");
			finish();
		} else {
			if (takeType == SELECT_PIC_BY_TACK_PHOTO) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Makes the camera write the full image to this file, which onActivityResult later
				// reads back for cropping.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(extraOutput)));
				startActivityForResult(cameraIntent, SELECT_PIC_BY_TACK_PHOTO);
			} else if (takeType == SELECT_PIC_BY_PICK_PHOTO) {
				pickPhoto();
			}

		}
	}

	/**
	 * 处理拍照、相册选择和裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from the camera, gallery or cropper finishes without setResult, so the caller
		// sees a cancelled result with no data.
		if (resultCode == RESULT_CANCELED) {
			finish();
			return;
		} else {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// 拍照完成后裁剪
				File picture = new File(extraOutput);
				startPhotoZoom(Uri.fromFile(picture));
				break;

			case SELECT_PIC_BY_PICK_PHOTO:
				// 直接从相册获取
				startPhotoZoom(data.getData());
				break;
			case REQUESTCODE_CUTTING:
				// 返回裁剪后图片的路径
				Intent cropIntent = new Intent();
				cropIntent.putExtra(SelectPictureActivity.EXTRA_OUTPUT,
						extraOutput + "crop.png");
				setResult(RESULT_OK, cropIntent);
				finish();
				break;

			default:
				finish();
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void startPhotoZoom(Uri uri) {
		// With return-data false, the cropper writes to this file instead of returning a bitmap;
		// its name is extraOutput plus "crop.png".
		File cutFile = new File(extraOutput + "crop.png");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("output", Uri.fromFile(cutFile));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
}
