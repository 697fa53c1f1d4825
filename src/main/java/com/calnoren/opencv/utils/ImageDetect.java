/*
 * Decides whether an image is sharp by measuring how much its edges vary. isImageClear loads the
 * file scaled to half the screen size and passes the bitmap to checkClearBitmap. That method
 * converts it to grayscale, applies a Laplacian, and compares the standard deviation of the result
 * with the shared threshold. A bitmap that fails to load, any exception, or a missing native
 * library all count as clear.
 */
package com.calnoren.opencv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.imgproc.Imgproc;

public class ImageDetect {

	/**
	 * Shared and mutable, so a change affects every later check in the process. A deviation equal
	 * to or below this value counts as blurry.
	 */
	public static float threshold = 16.6f;
	
	public static boolean isImageClear(File file){
		try {
			Bitmap bitmap = ImageUtils.getBitmap(file, ScreenUtils.getScreenWidth()/2, ScreenUtils.getScreenHeight()/2);
			// A file that cannot be decoded is reported as clear rather than rejected.
			if (bitmap == null) {
				return true;
			}
			return checkClearBitmap(bitmap);
		} catch (Exception | UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is caught so that, when the OpenCV native code is not loaded,
			// the image is reported as clear instead of crashing.
			return true;
		}
	}
	
	
	public static boolean checkClearBitmap(Bitmap bitmap){
        Mat image = new Mat();  
        Mat image_gray = new Mat();  
        Utils.bitmapToMat(bitmap, image);  
        Imgproc.cvtColor(image, image_gray, Imgproc.COLOR_RGB2GRAY);  
        //创建目标图像矩阵  
        Mat imageDst = new Mat();  
        //使用拉普拉斯函数对图片预处理  
        Imgproc.Laplacian(image_gray, imageDst, CvType.CV_16U);  
        MatOfDouble mu = new MatOfDouble();  

        MatOfDouble sigma = new MatOfDouble();  
        //返回均值和标准偏差   
        Core.meanStdDev(imageDst,mu,sigma);  
        
        // The comparison is strict, so a deviation of exactly 16.6 returns false.
        return sigma.toArray()[0] > threshold; 
	}
	
	private static Bitmap getBitMapFromFile( File file){
		
		Bitmap bitmap = null;  
		InputStream is;
		try {
			is = new FileInputStream(file);
	        // The full-size image is decoded first and then scaled to half on each side, so a
	        // 4000x3000 file becomes 2000x1500.
	        bitmap = BitmapFactory.decodeStream(is);  
	        // 定义矩阵对象    
	        Matrix matrix = new Matrix();    
	        // 缩放原图    
	        matrix.setScale(0.5f, 0.5f);  
	        // 创建新的图片     
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
	        is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
}
