/*
 * Holds two float point arrays for a bitmap and offers a static helper that writes a Bitmap to a
 * file path in a chosen compression format, reporting success as a boolean.
 */
package com.renvozo.makeup.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapData {
	private float[] mPointMask;
	private float[] mFaceResPoint;
	
	public float[] getPointMask() {
		return mPointMask;
	}
	public void setPointMask(float[] pointMask) {
		mPointMask = pointMask;
	}

	public float[] getFaceResPoint() {
		return mFaceResPoint;
	}
	public void setFaceResPoint(float[] mFaceResPoint) {
		this.mFaceResPoint = mFaceResPoint;
	}
	
    /**
     * Returns false for a null or recycled bitmap, or when creating, opening, flushing or closing
     * the file throws; otherwise it returns true. Quality is fixed at 100.
     */
    public static boolean saveBitmap2SD(Bitmap bitmap,String filePath, Bitmap.CompressFormat format) {
    	File file = new File(filePath);
        if(bitmap == null||bitmap.isRecycled()){
	        return false;
	    }
        try {
			// createNewFile returns false rather than throwing when the file already exists, so an
			// existing file is simply overwritten by the stream below.
			file.createNewFile();
		} catch (IOException e1) {
			return false;
		}
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
        	return false;
        }
        bitmap.compress(format, 100, fout);
        try {
			fout.flush();
			fout.close();
		} catch (IOException e) {
			return false;
		}
        return true;
    }
	
}
