/*
 * Holds one frame's bitmap and delay; nextFrame chains frames into a singly linked sequence.
 */
package com.cyroto.shiqi.weight;

import android.graphics.Bitmap;

/**
 * Gif的每一帧，存储帧的图片和帧的延迟时间
 * 
 */
public class GifFrame
{
	public GifFrame(Bitmap im,int del){
		image = im;
		delay = del;
	}
	
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
