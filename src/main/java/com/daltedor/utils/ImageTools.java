/*
 * File helpers for images on external storage. The two savePhotoToSDCard overloads differ only in
 * how the target File is formed. Both write lossless PNG, and only when storage is mounted.
 * convertToBitmap reads the image bounds first, then decodes a downsampled bitmap so large files
 * can fit a target box.
 */
package com.daltedor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/***
 * 图片处理工具类 
 * 功能:保存图片至SD卡，检查SD卡，获取固定大小图片
 */
public final class ImageTools {
	
	
	/**
	 * 保存图片至SD卡,需添加读写SD卡权限
	 * @param photoBitmap  bitmap
	 * @param path  路径
	 * @param photoName 图片的名称
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		// If storage is not mounted, the method returns without writing or reporting anything.
		if (checkSDCardAvailable()) {
			File photoFile = new File(path, photoName); //在指定路径下创建文件
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				// If the bitmap is null, the file is still created but stays empty.
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// Removes a partly written file so a broken image is not left behind.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					// If the FileOutputStream constructor threw, the stream is still null. close
					// then throws, and the inner catch only prints it.
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * 保存路径,需添加读写SD卡权限
	 * @param photoBitmap  bitmap
	 * @param path
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();//如果发生异常，则删除这个文件
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 
	 *   验证SD卡是否可用使用该方法可以判断SD是否存在以及是否可用
	 *   @return    
	 */
	
	public static boolean checkSDCardAvailable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 
	 *   获取固定大小图片   
	 *   @param path 图片路径
	 *   @param w 宽度
	 *   @param h 高度
	 *   @return    
	 */
	public final static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = null;
		try {
			// 设置这个属性，使decodeFile()在调用的时候返回null，只是获取outWidth, outHeight和mimetype
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			BitmapFactory.decodeFile(path, opts);

			// 原始图片的宽度和高度
			int width = opts.outWidth;
			int height = opts.outHeight;
			float zoomWidth = 0;
			float zoomHeight = 0;

			// Ratios are computed only when the image exceeds the box. Otherwise max stays 0, and
			// an inSampleSize of 0 decodes at full size.
			if (width > w || height > h) {
				// 计算缩放比
				zoomWidth = (float) width / (float) w;
				zoomHeight = (float) height / (float) h;
			}
			// 获取显示的缩略图
			opts.inJustDecodeBounds = false;
			float max = Math.max(zoomWidth, zoomHeight);
			// Truncating keeps the sample size from overshooting. A 4000x3000 image in a 1000x1000
			// box gives ratios 4.0 and 3.0, so it samples by 4 and decodes to 1000x750.
			opts.inSampleSize = (int) max;

			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			// If the file cannot be decoded, decoded is null and getWidth throws. The catch then
			// leaves bitmap null, so the caller receives null.
			bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), null, true);
			if (bitmap == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
