/*
 * display() is the entry point. It cancels any earlier load bound to the same view, then either
 * answers at once from the memory cache or shows the loading drawable and submits a BitmapLoadTask
 * to the pool. The task reads the disk cache, falls back to the Downloader, decodes the bytes,
 * fills the memory cache and posts the outcome to the main thread. viewTasks records which task
 * currently owns each view, and every callback checks it so that stale results are dropped. The
 * pool and the disk cache are both created on first use, so configThreadPoolSize only has an
 * effect before the first load.
 */
package com.cyroto.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.imagecache.bitmap.download.DefaultDownloader;
import com.cyroto.imagecache.bitmap.download.Downloader;
import com.cyroto.imagecache.cache.MD5FileNameGenerator;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;

/**
 * 图片加载工具: shows an image from a uri in a view. Loads run on a thread pool through the
 * Downloader (DefaultDownloader: "url@down" JSON base64, "url@wallpaper" XML base64, "url@official"
 * and plain urls raw bytes); results are kept in a memory LRU cache and a disk LRU cache, both keyed
 * by the full uri, and the disk copy is used until the expiry the download gave. Callbacks run on
 * the main thread; a view rebound to another uri drops the older load.
 */
public class BitmapUtils {
    /**
     * Passed to DiskLruCache.open as the app version; opening with a different version makes
     * DiskLruCache discard every stored entry.
     */
    private static final int DISK_VERSION = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final int diskCacheSize;
    private DiskLruCache diskCache;
    private final MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
    private final Downloader downloader = new DefaultDownloader();
    /**
     * Weak keys let a discarded view drop out of the map. The map is synchronized because the main
     * thread writes it while pool threads read it through getTargetContainer.
     */
    private final Map<View, BitmapLoadTask<?>> viewTasks = Collections.synchronizedMap(new WeakHashMap<View, BitmapLoadTask<?>>());
    private ExecutorService executor;
    /**
     * Read only when executor() first builds the pool.
     */
    private int threadPoolSize = 3;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.context = context.getApplicationContext();
        this.diskCacheDir = new File(diskCachePath, "bitmaps");
        this.diskCacheSize = diskCacheSize;
        // Because sizeOf returns the bitmap's byte count, memoryCacheSize is a byte budget: a
        // 100x100 ARGB_8888 bitmap costs 100*100*4 = 40000.
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        defaultDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
    }

    /**
     * Has no effect once a display has started the pool.
     */
    public void configThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
    }

    public void configDefaultConnectTimeout(int connectTimeout) {
        downloader.setDefaultConnectTimeout(connectTimeout);
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    /**
     * The given object itself becomes the default, so later changes to it apply to every display
     * that passes a null config.
     */
    public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
        if (config.getBitmapConfig() == null) config.setBitmapConfig(defaultDisplayConfig.getBitmapConfig());
        defaultDisplayConfig = config;
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    /**
     * Shows the image of the uri in the container. A null config takes the defaults; without a
     * callback the loader sets the image (an ImageView's drawable, else the background).
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        if (container == null) return;
        if (config == null) config = defaultDisplayConfig;
        if (callBack == null) callBack = new DefaultCallBack<T>();
        // Removing and cancelling the old task first makes both of its checks (cancelled and
        // getTargetContainer) fail, so a late result can't overwrite the new uri's image.
        BitmapLoadTask<?> old = viewTasks.remove(container);
        if (old != null) old.cancel();
        // An empty or null uri fails at once, without onPreLoad and without touching the caches.
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        callBack.onPreLoad(container, uri, config);
        // A memory hit completes synchronously on the calling thread and never shows the loading
        // drawable.
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        setDrawable(container, config.getLoadingDrawable());
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, config, callBack);
        // The task is registered before it is submitted so that getTargetContainer already sees it
        // as the view's current load when it runs.
        viewTasks.put(container, task);
        // The future is assigned after submit; a cancel that arrives before this only sets the
        // flag.
        task.future = executor().submit(task);
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            // idle threads end after a while, so a loader no longer used holds none
            ThreadPoolExecutor pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Core and maximum sizes are equal and the queue is unbounded, so at most
            // threadPoolSize loads run at once and the rest wait in order.
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        return executor;
    }

    private synchronized DiskLruCache diskCache() throws IOException {
        if (diskCache == null || diskCache.isClosed()) {
            // Each entry has two values: index 0 holds the image bytes and index 1 holds the
            // expiry as a decimal string of epoch milliseconds.
            diskCache = DiskLruCache.open(diskCacheDir, DISK_VERSION, 2, diskCacheSize);
        }
        return diskCache;
    }

    /** The bytes kept on disk for the uri while they have not expired, else null. */
    private byte[] readDisk(String uri) throws IOException {
        DiskLruCache.Snapshot snapshot = diskCache().get(fileNameGenerator.generate(uri));
        if (snapshot == null) return null;
        try {
            // Example: a stored expiry of 1000 is below any current time, so the entry is removed
            // and null sends the task on to download.
            if (Long.parseLong(snapshot.getString(1)) < System.currentTimeMillis()) {
                diskCache().remove(fileNameGenerator.generate(uri));
                return null;
            }
            return readAll(snapshot.getInputStream(0));
        } finally {
            snapshot.close();
        }
    }

    /** Downloads the uri; keeps the bytes on disk when the disk cache is on. Null on failure. */
    private byte[] download(String uri, BitmapLoadTask<?> task) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The task is passed along so the downloader can report progress through it and see a
        // cancel.
        long expiry = downloader.downloadToStream(uri, bytes, task);
        // A negative expiry or zero bytes counts as failure, and nothing is written to disk.
        if (expiry < 0 || bytes.size() == 0) return null;
        if (diskCacheEnabled) {
            try {
                DiskLruCache.Editor editor = diskCache().edit(fileNameGenerator.generate(uri));
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    try {
                        bytes.writeTo(out);
                        // On a write error the edit is aborted and the error rethrown, which skips
                        // the commit below.
                        editor.set(1, String.valueOf(expiry));
                    } catch (IOException e) {
                        editor.abort();
                        throw e;
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                    // commit publishes the entry and flush writes the journal, so the entry
                    // survives a restart.
                    editor.commit();
                    diskCache().flush();
                }
            } catch (IOException e) {
                // A disk failure is only logged; the downloaded bytes are still returned so the
                // image can be shown.
                LogUtils.e(e.getMessage(), e);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * A null drawable clears the image or background.
     */
    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    /** Sets the loaded bitmap, or the load-failed drawable, into the view. */
    private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                // Passing the view's resources gives the drawable the screen density.
                container.setBackground(new android.graphics.drawable.BitmapDrawable(container.getResources(), bitmap));
            }
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            setDrawable(container, drawable);
        }
    }

    /** One load of a uri for a view, run on the pool. */
    public class BitmapLoadTask<T extends View> implements Runnable {
        private final T container;
        private final String uri;
        private final BitmapDisplayConfig config;
        private final BitmapLoadCallBack<T> callBack;
        /**
         * Volatile because cancel runs on the main thread while run reads the flag on a pool
         * thread.
         */
        private volatile boolean cancelled;
        private Future<?> future;

        BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
            this.container = container;
            this.uri = uri;
            this.config = config;
            this.callBack = callBack;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        void cancel() {
            cancelled = true;
            // false does not interrupt a running load; a task still queued never starts.
            if (future != null) future.cancel(false);
        }

        /** The view, while this is still its load; null once the view was given another uri. */
        public T getTargetContainer() {
            // Identity comparison: a newer display for the same view replaces this task in the
            // map, so this returns null.
            return viewTasks.get(container) == this ? container : null;
        }

        /** Reports the progress to the callback on the main thread. */
        public void updateProgress(final long total, final long current) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it was made, because the view may have
                    // been rebound in between.
                    if (!cancelled && getTargetContainer() != null) {
                        callBack.onLoading(container, uri, config, total, current);
                    }
                }
            });
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            // Starts as DISK_CACHE and switches to URI only if a download is attempted.
            BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
            try {
                byte[] data = null;
                if (diskCacheEnabled) {
                    try {
                        data = readDisk(uri);
                    } catch (IOException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
                // A cancelled task doesn't start a download, but it still posts a result, which
                // the main-thread check then drops.
                if (data == null && !cancelled) {
                    from = BitmapLoadFrom.URI;
                    data = download(uri, this);
                }
                if (data != null) {
                    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                    // A null bitmap format in the per-call config falls back to the default
                    // config's format.
                    options.inPreferredConfig = config.getBitmapConfig() != null
                            ? config.getBitmapConfig() : defaultDisplayConfig.getBitmapConfig();
                    bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
            // A cancelled load still fills the memory cache, so a later display of the same uri is
            // served from memory.
            if (bitmap != null && memoryCacheEnabled) memoryCache.put(uri, bitmap);
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || getTargetContainer() == null) return;
                    // The entry is removed so that the next display of this view has no finished
                    // task to cancel.
                    viewTasks.remove(container);
                    if (result != null) {
                        callBack.onLoadCompleted(container, uri, result, config, loadFrom);
                    } else {
                        callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    }
                }
            });
        }
    }
}
