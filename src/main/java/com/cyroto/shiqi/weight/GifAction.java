package com.cyroto.shiqi.weight;

/**
 * Gif解析时的回调函数
 * 
 */
public interface GifAction
{	
    /**
     * 解码过程中，Gif动画分帧解码完成后的回调
     * @param isDecodeOk 是否解码成功
     * @param frameIndex 当前解码好的图片为第几帧
     */
	public void parseOk(boolean isDecodeOk,int frameIndex);
}
