/*
 * Decides which of a historical wallpaper entity's small, mid and large URL slots a new wallpaper
 * should fill. It compares shorter sides with buckets of one third, one half and the full screen
 * width. getCorrectSizeV2 tiers the new wallpaper by its dimensions and hands off to the small,
 * mid or full comparison. Every path mutates and returns the historical entity passed in. Widths
 * and heights are strings parsed with Integer.valueOf.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.util.Log;

import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;

public class WallpaperSizeUtil {
	
	/**
	 * Parallel to ImageContentsTypeName by index: code 4 pairs with the first name, 8 with the
	 * second, and so on.
	 */
	private static final int[] ImageContentsType = {4,8,1,2};
	private static final String[] ImageContentsTypeName = {"静态表情","动态表情","视窗壁纸","开灯壁纸"};

	/**
	 * Returns the field array itself, so a caller's changes are seen by every other caller.
	 */
	public static int[] getImageContentsType() {
		return ImageContentsType;
	}

	public static String[] getImageContentsTypeName() {
		return ImageContentsTypeName;
	}
	
	/**
	 * Returns "label,distance" for the bucket nearest wallpaperWidth. Ties favour small, then mid,
	 * because of the check order. Example: screen 1080 gives buckets 360, 540 and 1080; width 500
	 * gives distances 140, 40 and 580, so the result is "mid,40".
	 */
	public static String getCorrectSize(int screenWidth,int wallpaperWidth){
		int smallSize = screenWidth / 3;
		int midSize = screenWidth / 2;
		int largeSize = screenWidth;
		
		int smallValue = Math.abs(smallSize - wallpaperWidth);
		int midValue = Math.abs(midSize - wallpaperWidth);
		int largeValue = Math.abs(largeSize - wallpaperWidth);
		
		int minValue = Math.min(smallValue, midValue);
		minValue = Math.min(minValue, largeValue);
		
		String result = null;
		if(minValue==smallValue){
			result = "small"+","+String.valueOf(smallValue);
		}else if(minValue==midValue){
			result = "mid"+","+String.valueOf(midValue);
		}else{
			result = "large"+","+String.valueOf(largeValue);
		}
				
		return result;
	}
	
	public static WallpaperEntity setWallpaperUrlByResult(WallpaperEntity wallpaperEntity,String result,String wallpaperUrl,String fullPath){
		
		// Only the label before the comma is used, and any label other than small or mid lands in
		// the large slot. fullPath is set in every case.
		String size = result.split(",")[0];
		if(size.equals("small")){
			wallpaperEntity.setSmallUrl(wallpaperUrl);
		}else if(size.equals("mid")){
			wallpaperEntity.setMidUrl(wallpaperUrl);
		}else{
			wallpaperEntity.setLargeUrl(wallpaperUrl);
		}
		wallpaperEntity.setFullPath(fullPath);
		
		return wallpaperEntity;
	}
	/**
	 * 中壁纸尺寸适配
	 * @param screenWidth
	 * @param newWallpaper
	 * @param hisWallpaper
	 * @return
	 */
	public static WallpaperEntity getMidCorrectSize(int screenWidth,WallpaperEntity newWallpaper,WallpaperEntity hisWallpaper){
	
		int smallSize = screenWidth / 3;
		int midSize = screenWidth / 2;
		

		int newWallpaperSize = Math.min(Integer.valueOf(newWallpaper.getWidth()), Integer.valueOf(newWallpaper.getHeight()));
		int hisWallpaperSize = Math.min(Integer.valueOf(hisWallpaper.getWidth()), Integer.valueOf(hisWallpaper.getHeight()));
		
		
		int newSmallValue = Math.abs(smallSize - newWallpaperSize);
		int hisSmallValue = Math.abs(smallSize - hisWallpaperSize);
		int newMidValue = Math.abs(midSize - newWallpaperSize);
		int hisMidValue = Math.abs(midSize - hisWallpaperSize);
	
		
		int minSmallValue = Math.min(newSmallValue, hisSmallValue);
		int minMidValue = Math.min(newMidValue, hisMidValue);
		int minValue  = Math.min(minSmallValue, minMidValue);
		
		// If the historical wallpaper is nearest to either bucket, including ties, nothing
		// changes. Example: screen 1080, new side 500 and historical side 300 give newSmall 140,
		// hisSmall 60, newMid 40 and hisMid 240. The minimum is 40, so the mid URL is replaced.
		// fullPath is not updated on this path.
		if(minValue==hisSmallValue||minValue==hisMidValue){
			
		}else if(minValue==newSmallValue){
			hisWallpaper.setSmallUrl(newWallpaper.getUrl());
		}else if(minValue==newMidValue){
			hisWallpaper.setMidUrl(newWallpaper.getUrl());
		}
		
		
		return hisWallpaper;
	}
	
	/**
	 * 小图适配
	 * @param screenWidth
	 * @param newWallpaper
	 * @param hisWallpaper
	 */
	public static WallpaperEntity getSmallCorrectSize(int screenWidth,WallpaperEntity newWallpaper,WallpaperEntity hisWallpaper){
	
		int smallSize = screenWidth / 3;
		int newWallpaperSize = Math.min(Integer.valueOf(newWallpaper.getWidth()), Integer.valueOf(newWallpaper.getHeight()));
		int hisWallpaperSize = Math.min(Integer.valueOf(hisWallpaper.getWidth()), Integer.valueOf(hisWallpaper.getHeight()));
		
		
		int newSmallValue = Math.abs(smallSize - newWallpaperSize);
		int hisSmallValue = Math.abs(smallSize - hisWallpaperSize);
	
		int minSmallValue = Math.min(newSmallValue, hisSmallValue);
		
		// Here an equal distance goes to the new wallpaper and replaces the small URL.
		if(minSmallValue==newSmallValue){
			hisWallpaper.setSmallUrl(newWallpaper.getUrl());
		}
		
		
		return hisWallpaper;
	}
	
	public static WallpaperEntity getCorrectSizeV2(Context context,WallpaperEntity newWallpaper,WallpaperEntity hisWallpaper){
	
		WallpaperEntity result = hisWallpaper;
		
		int screenWidth = ToolUtils.getScreenWidth(context);
		int screenHeight = ToolUtils.getScreenHeight(context);
		
		int smallSize = screenWidth / 3;
		int midSize = screenWidth / 2;
		int largeSize = screenWidth;
		// The mid tier requires a height of at least 320 dp converted to pixels, rather than a
		// fraction of the screen.
		int midHeight = DensityUtil.dip2px(context, 320);
		
		Log.i("bing", "newWidth = "+newWallpaper.getWidth()+" newHeight = "+newWallpaper.getHeight()+" hisWidth = "+
				hisWallpaper.getWidth()+" hisHeight = "+hisWallpaper.getHeight()+" midHeight = "+midHeight);
		
		// If either side of the new wallpaper is below a third of the screen width, hisWallpaper
		// is returned unchanged.
		if(Integer.valueOf(newWallpaper.getWidth())>=smallSize&&
				Integer.valueOf(newWallpaper.getHeight())>=smallSize){
	
			if(Integer.valueOf(newWallpaper.getWidth())>=midSize&&
				Integer.valueOf(newWallpaper.getHeight())>=midHeight){
		
				if(Integer.valueOf(newWallpaper.getWidth())>=largeSize&&
						Integer.valueOf(newWallpaper.getHeight())>=screenHeight){
					
					int newWallpaperSize = Math.min(Integer.valueOf(newWallpaper.getWidth()), Integer.valueOf(newWallpaper.getHeight()));
					int hisWallpaperSize = Math.min(Integer.valueOf(hisWallpaper.getWidth()), Integer.valueOf(hisWallpaper.getHeight()));
					
					String newResult = getCorrectSize(screenWidth,newWallpaperSize);
					String hisResult = getCorrectSize(screenWidth,hisWallpaperSize);
				
					//类型相等
					if(newResult.split(",")[0].equals(hisResult.split(",")[0])){
						 if(Integer.valueOf(hisResult.split(",")[1])>Integer.valueOf(newResult.split(",")[1])){
							result = setWallpaperUrlByResult(hisWallpaper, newResult, newWallpaper.getUrl(),newWallpaper.getFullPath());
						 }
						
					}else{
						result = setWallpaperUrlByResult(hisWallpaper, newResult, newWallpaper.getUrl(),newWallpaper.getFullPath());
					}
					
					
				}else{
					result = getMidCorrectSize(screenWidth, newWallpaper, hisWallpaper);
				}
			}else{
				result = getSmallCorrectSize(screenWidth, newWallpaper, hisWallpaper);
			}
		
		}else{//返回原来的
			
		}
			
		return result;
	}
	
	
	
	

	
}
