/*
 * View callback invoked once a downloaded wallpaper file has been saved.
 */
package com.cyroto.shiqi.wallpaper.view;

public interface IWallpaperInfoView {
    void onDownSuccess();//下载成功
}
