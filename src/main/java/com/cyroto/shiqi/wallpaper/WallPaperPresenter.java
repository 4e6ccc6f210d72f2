/*
 * Declares a wallpaper presenter class with no fields or methods yet.
 */
package com.cyroto.shiqi.wallpaper;

public class WallPaperPresenter {
}
