/*
 * Wallpaper view contract; it currently declares no methods at all.
 */
package com.cyroto.shiqi.wallpaper;

public interface IWallPaperView {

}
