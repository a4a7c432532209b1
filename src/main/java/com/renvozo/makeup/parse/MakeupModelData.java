/*
 * Plain holder for one face model that MakeupDataHelper.parseForMakeupModel reads from a plist,
 * with only getters and setters.
 */
package com.renvozo.makeup.parse;

public class MakeupModelData {

	private int FaceCount;

	/**
	 * 数组上传，x，y成对
	 */
	private float[] FacePoints;

	/**
	 * 数据顺序：左眼：左，上，右，下，中；右眼：左，上，右，下，中
	 */
	 private float[] EyeInfo;

	private int imageWidth;

	private int imageHeight;
	
	/**
	 * Counts and sizes start at 0 and both arrays at null; the parser sets only the keys it finds,
	 * so the arrays can still be null when read.
	 */
	public MakeupModelData()
	{
		FaceCount = 0;
		FacePoints = null;
		EyeInfo = null;
		imageWidth = 0;
		imageHeight = 0;
	}

	public int getFaceCount() {
		return FaceCount;
	}

	public void setFaceCount(int faceCount) {
		FaceCount = faceCount;
	}

	public float[] getFacePoints() {
		return FacePoints;
	}

	public void setFacePoints(float[] facePoints) {
		FacePoints = facePoints;
	}

	public float[] getEyeInfo() {
		return EyeInfo;
	}

	public void setEyeInfo(float[] eyeInfo) {
		EyeInfo = eyeInfo;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
    
}
