/*
 * Callbacks for loading a wallpaper list (start, the entities, or error text) and for a finished
 * download, which reports the saved file path.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.model;

import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;

import java.util.List;

public interface OnWindowsFragmentListener {

    void onStartRequest();

    void onWallpaperSuccess(List<WallpaperNewEntity> wallpaperNewEntities);

    void onWallpaperError(String message);

    void onDownSuccess(String fileSavePath);
}
