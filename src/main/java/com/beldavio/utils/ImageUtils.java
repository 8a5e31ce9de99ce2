/*
 * Shrinks a source image for upload and writes it as a JPEG into the "image" subdirectory under a
 * timestamped name. The image is first decoded at a power-of-two downsample chosen so its longer
 * side roughly fits the matching screen dimension. It is then re-encoded at falling quality until
 * it is at most 102400 bytes. The method returns the saved path, or shows a toast and returns null
 * when the format can't be decoded or storage is unavailable.
 */
package com.beldavio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
	private static String subDirectory="image";

	/**
	 * Returns the saved path, or null for a null source, a missing directory, an image that
	 * cannot be decoded or a file that cannot be written.
	 */
	public static String compressImage(Activity activity, String srcImageAbsPath) {
		String path = null;
		FileOutputStream fileOutputStream = null;
		if (null == srcImageAbsPath) {
			return path;
		}

		/* 第1步获取手机屏幕尺寸 */
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		/*
		 * 第2步，获取图片的实际尺寸，若小于screenWidth和screenHeight则不进行压缩，否则按2的次幂进行压缩
		 */
		Options options = new Options();
		// The first pass reads only the width and height, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcImageAbsPath, options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		if (w <= screenWidth && h <= screenHeight) {
			sampleSize = 1;
		} else {
			double bw, bh;
			// Only the longer side is compared. For example, w 4000 on a 1080-wide screen gives a
			// ratio of 3.70, log2 1.89, ceil 2, so sampleSize is 4 and the decoded width is 1000.
			if (w >= h) {
				bw = w * 1.0 / screenWidth;
				double exponent = Math.log(bw) / Math.log(2);
				exponent = Math.ceil(exponent);
				bw = Math.pow(2.0, exponent);
				sampleSize = (int) bw;
			} else if (w < h) {
				bh = h * 1.0 / screenHeight;
				double exponent = Math.log(bh) / Math.log(2);
				exponent = Math.ceil(exponent);
				bh = Math.pow(2.0, exponent);
				sampleSize = (int) bh;
			}
		}
		options.inSampleSize = sampleSize;

		/* 第3步，执行压缩 */
		Bitmap bitmap = BitmapFactory.decodeFile(srcImageAbsPath, options);
		if (null != bitmap) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The loop re-encodes at 100, then 90 and so on down to 10, stopping at the first
			// result of 102400 bytes or less. If even quality 10 is too large, that last result is
			// written anyway.
			int quality = 100;
			bitmap.compress(CompressFormat.JPEG, quality,
					baos);
			while (baos.toByteArray().length > 102400) {
				baos.reset(); // 重置baos即清空baos
				bitmap.compress(CompressFormat.JPEG, quality, baos);
				quality -= 10;
				if (quality <= 0) {
					break;
				}
			}
			try {
				// Null when the directory can't be made, which leads to the storage toast below.
				path = getJPGPictureSavePath();
				if (null != path) {
					fileOutputStream = new FileOutputStream(path);
					baos.writeTo(fileOutputStream);
				} else {
					Toast.makeText(activity, Global.SDNotAccess,  
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A write failure also returns null.
				path = null;
			} finally {
				try {
					baos.flush();
					baos.close();
				} catch (Exception e2) {

				}
				try {
					if (null != fileOutputStream) {
						fileOutputStream.close();
					}
				} catch (Exception e3) {

				}
			}
		} else {
			Toast.makeText(activity, Global.imageFormatNotSupport,  //不支持这种图片格式，请选择jpg格式的图片
					Toast.LENGTH_LONG).show();
		}

		return path;
	}

	/**
	 * Returns null if the directory can't be made. Names have one-second resolution, for example
	 * IMG_yyyyMMdd_HHmmss.jpg, so two saves in the same second share a path.
	 */
	public static String getJPGPictureSavePath() {
		String picPath=FileUtils.makeDirectory(subDirectory);
		if(picPath != null){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		picPath=picPath+"/"+dateFormat.format(date) + ".jpg";
		}
		return picPath;
	}

	/**
	 * 清空缓存的图片文件
	 */
	public static void deletePictureFiles() {
		// Removes the files written by compressImage.
		FileUtils.deleteFiles(FileUtils.makeDirectory(subDirectory));
	}

}
