/*
 * Drives the wallpaper and sticker screens end to end under Robolectric against TestServer: the
 * card on the weather tab, the category list, the per-category tabs, a wallpaper's page with
 * download and collect, and the download manager. Each test starts the server, mounts external
 * storage and empties the FileCache. The offline helper runs a block with the HTTP proxy port set
 * to 1 so that requests fail. Asynchronous results are awaited with TestServer.idleUntil, and each
 * next screen is built from the Intent captured on the Robolectric shadow.
 */
package com.cyroto.shiqi.wallpaper;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.FileCache;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.wallpaper.fragment.WallpaperMainFragment;
import com.cyroto.shiqi.wallpaper.wallpaper.WallPaperActivity;
import com.cyroto.shiqi.wallpaper.wallpaper.fragment.WindowsWallPaperFragment;
import com.cyroto.shiqi.weight.MyGifView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the disk cache is one per process; each test starts with its own, empty
        Field cache = FileCache.class.getDeclaredField("fileCache");
        cache.setAccessible(true);
        // Because the field is static, null is passed as the target object.
        cache.set(null, null);
    }

    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Takes the next Intent the activity started and fails unless it targets the expected class.
     * The Intent is returned so the caller can build that screen from it; each call uses up one
     * started Intent.
     */
    private static Intent started(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs with the server out of reach (a closed port as the proxy). */
    private static void offline(Runnable run) {
        // http.proxyPort must already be set here, because the finally block passes the old value
        // back to System.setProperty, which rejects null. Restoring it in finally keeps a failed
        // assertion inside from leaving later code offline.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            run.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Of the WindowsWallPaperFragment pages, returns the list of the one whose user-visible hint
     * is set, which is the current tab. It returns null while no such fragment is attached.
     */
    private static RecyclerView shownGrid(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WindowsWallPaperFragment && f.getUserVisibleHint()) {
                return (RecyclerView) f.getView().findViewById(R.id.wallpaper_list);
            }
        }
        return null;
    }

    @Test
    public void theWeatherTabsCardShowsTheNewestWallpaperATapOpensTheListALongPressDragsTheCard() {
        // The card order 2,0,1 puts the wallpaper card first; WeatherFragmentTest checks the same
        // order with the wallpaperView tag.
        MyApplication.getMyApplication().getSharedPreferences().edit().putString("childPosition", "2,0,1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = main.getSupportFragmentManager().getFragments().get(0); // the weather tab, added first
        final Fragment[] shown = new Fragment[1];
        // Waits until the visible WallpaperMainFragment has a view and was given the newest item's
        // id as its imgUrl argument. A one-element array carries the fragment out of the lambda.
        TestServer.idleUntil(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof WallpaperMainFragment && f.getUserVisibleHint() && f.getView() != null) shown[0] = f;
            }
            return shown[0] != null && "100203".equals(shown[0].getArguments().getString("imgUrl"));
        }, 30000);
        // the newest 开灯壁纸's 45 x 80 image, decoded from the Images/Hash reply (the placeholders are 48 x 48)
        final ImageView image = (ImageView) shown[0].getView().findViewById(R.id.wallpaper);
        TestServer.idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 45, 10000);
        image.performLongClick();
        // Android keeps a started drag in mLocalDragState on the view root. Finding the
        // wallpaperView-tagged view there shows that the long press began dragging the card.
        Object drag = ReflectionHelpers.getField(image.getViewRootImpl(), "mLocalDragState");
        assertEquals("wallpaperView", ((View) ReflectionHelpers.getField(drag, "view")).getTag());
        // A plain click still opens WallpaperListActivity after the drag began.
        image.performClick();
        started(main, WallpaperListActivity.class);
    }

    /**
     * A tall 360 x 800 dp screen lets all four category rows lay out at once, so getChildAt can
     * reach each one.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theListShowsEachContentTypeCachedCopyFirst() throws Exception {
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_wallpaper);
        // The test expects four rows in the order of names, each with three thumbnails.
        TestServer.idleUntil(() -> rows.getChildCount() == 4, 10000);
        String[] names = {"静态表情", "动态表情", "视窗壁纸", "开灯壁纸"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
            assertEquals(3, ((ViewGroup) rows.getChildAt(i).findViewById(R.id.thumbnails)).getChildCount());
        }
        // a thumbnail opens its content type's tabs at the item's sub-category
        ((ViewGroup) rows.getChildAt(2).findViewById(R.id.thumbnails)).getChildAt(1).performClick();
        Intent intent = started(list, WallPaperActivity.class);
        // The tapped item gives categoryId 1, and categories arrives as the String "2"; the tests
        // below build their WallPaperActivity Intents by hand with these same two extras.
        assertEquals(1, intent.getIntExtra("categoryId", 0));
        assertEquals("2", intent.getStringExtra("categories"));

        // without the server, a new list shows the cached copy and no error layout
        offline(() -> {
            WallpaperListActivity again = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
            // Four items right after setup can only come from the copy the first list cached,
            // since the network is unreachable here.
            assertEquals(4, again.getAdapter().getItemCount());
            // The toast marks the failed request as handled, so the error layout check sees the
            // state after the failure and not before it.
            TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
            assertEquals(View.GONE, again.findViewById(R.id.load_error).getVisibility());
        });

        // a signed-in user's category request carries the token and the app's header
        SharedPreferencesUtils.putString("tokenKey", "abc," + Long.MAX_VALUE);
        java.util.Map<String, String> headers = RequestUtil.getWallpaperCategory(0, null).getHeaders();
        assertEquals("Bearer abc", headers.get("Authorization"));
        assertTrue(headers.get("App").startsWith("p=\"2\"; a=\"1\""));
        // Removes the token again once the headers are checked.
        SharedPreferencesUtils.putString("tokenKey", null);
    }

    @Test
    public void withoutServerOrCacheTheErrorLayoutShowsUntilAPullLoadsTheList() {
        // A one-element array carries the activity out of the lambda, since captured locals must
        // be effectively final.
        final WallpaperListActivity[] list = new WallpaperListActivity[1];
        offline(() -> {
            list[0] = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
            TestServer.idleUntil(() -> list[0].findViewById(R.id.load_error).getVisibility() == View.VISIBLE, 10000);
            assertEquals(0, list[0].getAdapter().getItemCount());
        });
        ((SwipeRefreshLayout) list[0].findViewById(R.id.srl_refersh)).setRefreshing(true);
        list[0].onRefresh();
        TestServer.idleUntil(() -> list[0].getAdapter().getItemCount() == 4, 10000);
        assertEquals(View.GONE, list[0].findViewById(R.id.load_error).getVisibility());
        assertFalse(((SwipeRefreshLayout) list[0].findViewById(R.id.srl_refersh)).isRefreshing());
    }

    @Test
    public void stickerTabsLoadOnAPullAfterAnErrorAndSaveALongPressedStickerOnce() {
        // categoryId 4 with categories "2" opens the screen whose title the test expects to be
        // 静态表情.
        Intent intent = new Intent(app, WallPaperActivity.class).putExtra("categoryId", 4).putExtra("categories", "2");
        final WallPaperActivity[] opened = new WallPaperActivity[1];
        offline(() -> {
            opened[0] = Robolectric.buildActivity(WallPaperActivity.class, intent).setup().get();
            TestServer.idleUntil(() -> opened[0].findViewById(R.id.load_error).getVisibility() == View.VISIBLE, 10000);
        });
        final WallPaperActivity screen = opened[0];
        // This onRefresh retries after the offline failure. The wait then needs three tabs with
        // index 1 selected, and that tab is labelled 动物.
        screen.onRefresh();
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.sliding_tabs);
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        TestServer.idleUntil(() -> tabs.getTabCount() == 3 && pager.getCurrentItem() == 1, 10000);
        assertEquals("静态表情", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("动物", tabs.getTabAt(1).getText().toString());
        // shownGrid is looked up again on each poll because the visible fragment and its list may
        // only appear after paging settles.
        TestServer.idleUntil(() -> shownGrid(screen) != null && shownGrid(screen).getChildCount() == 1, 10000);
        View sticker = shownGrid(screen).getChildAt(0);
        assertEquals("小猫", ((TextView) sticker.findViewById(R.id.title)).getText().toString());

        sticker.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The first save writes ShiQi/Download/image_100402.png and shows 下载完成.
        assertTrue(external("ShiQi/Download/image_100402.png").isFile());
        // the second time it is found where it was saved
        sticker.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The repeated save finds the file and shows 图片已下载 instead of downloading again.
        TestServer.idleUntil(() -> "图片已下载".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void animatedStickersPlayTheGifOfTheJsonReply() {
        // categoryId 8 with categories "1" gives a one-item grid. Waiting for a 64 px wide
        // drawable shows the GIF from the reply was decoded into MyGifView.
        Intent intent = new Intent(app, WallPaperActivity.class).putExtra("categoryId", 8).putExtra("categories", "1");
        final WallPaperActivity screen = Robolectric.buildActivity(WallPaperActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> shownGrid(screen) != null && shownGrid(screen).getChildCount() == 1, 10000);
        final MyGifView gif = (MyGifView) shownGrid(screen).getChildAt(0).findViewById(R.id.image);
        TestServer.idleUntil(() -> gif.getDrawable() != null && gif.getDrawable().getIntrinsicWidth() == 64, 10000);
    }

    /** Taps the first wallpaper of sub-category 3 and opens its page, with the storage permission granted. */
    private WallPaperInfoActivity openFirstWallpaperOfTab3() {
        // Sub-category 3 holds two wallpapers, so the wait needs both grid children before the
        // first is tapped.
        Intent intent = new Intent(app, WallPaperActivity.class).putExtra("categoryId", 1).putExtra("categories", "3");
        final WallPaperActivity screen = Robolectric.buildActivity(WallPaperActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> shownGrid(screen) != null && shownGrid(screen).getChildCount() == 2, 10000);
        shownGrid(screen).getChildAt(0).performClick();
        // The page is built from the Intent the tap started, so it gets the same extras the app
        // put there.
        WallPaperInfoActivity info = Robolectric.buildActivity(WallPaperInfoActivity.class,
                started(screen, WallPaperInfoActivity.class)).setup().get();
        // The storage permission is granted once the page exists and before any download tap.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return info;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWallpaperDownloadsOnceFromItsPageAndCollectOpensTheManagerWithIt() {
        WallPaperInfoActivity info = openFirstWallpaperOfTab3();
        final Button download = (Button) info.findViewById(R.id.progress_btn);
        assertEquals("下载壁纸", download.getText().toString());
        download.performClick();
        // The button turns disabled when the download ends, and then reads 已下载.
        TestServer.idleUntil(() -> !download.isEnabled(), 10000);
        assertEquals("已下载", download.getText().toString());
        assertEquals("壁纸下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(external("ShiQi/wallpaper/image_100103.png").isFile());
        // the tab's other wallpaper, one swipe on, is not downloaded yet
        ViewPager pages = (ViewPager) info.findViewById(R.id.wallpaper_entity);
        pages.setCurrentItem(1);
        assertTrue(download.isEnabled());
        assertEquals("下载壁纸", download.getText().toString());
        // Swiping back must show 已下载 again, so the button state follows the shown wallpaper, not
        // the screen.
        pages.setCurrentItem(0);
        assertEquals("已下载", download.getText().toString());
        // Collect opens WallpaperManagerActivity. The first item of its first tab must show a
        // drawable, which is the file just downloaded.
        info.findViewById(R.id.collect).performClick();
        WallpaperManagerActivity manager = Robolectric.buildActivity(WallpaperManagerActivity.class,
                started(info, WallpaperManagerActivity.class)).setup().get();
        // The manager pager's first child is the first tab's RecyclerView.
        RecyclerView wallpapers = (RecyclerView) ((ViewPager) manager.findViewById(R.id.wall_viewpager)).getChildAt(0);
        assertNotNull(((ImageView) wallpapers.getChildAt(0).findViewById(R.id.wallpaper)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWallpaperDownloadThatFailedOfflineCanBeTappedAgain() {
        WallPaperInfoActivity info = openFirstWallpaperOfTab3();
        final Button download = (Button) info.findViewById(R.id.progress_btn);
        // Offline, the tap ends with the 无网络连接 toast and leaves the button enabled. That lets a
        // second tap, back online, finish the download.
        offline(() -> {
            download.performClick();
            TestServer.idleUntil(() -> "无网络连接".equals(ShadowToast.getTextOfLatestToast()), 10000);
        });
        assertTrue(download.isEnabled());
        download.performClick();
        TestServer.idleUntil(() -> !download.isEnabled(), 10000);
        assertTrue(external("ShiQi/wallpaper/image_100103.png").isFile());
    }

    @Test
    public void theManagerListsDownloadsPerTabAndDeletesTheSelected() throws Exception {
        // Seeds two empty files in ShiQi/wallpaper and one in ShiQi/Download. The manager counts
        // them per tab: 2 on tab 0 and 1 on tab 1.
        for (String path : new String[]{"ShiQi/wallpaper/image_1.png", "ShiQi/wallpaper/image_2.png", "ShiQi/Download/image_3.png"}) {
            external(path).getParentFile().mkdirs();
            new FileOutputStream(external(path)).close();
        }
        WallpaperManagerActivity manager = Robolectric.buildActivity(WallpaperManagerActivity.class).setup().get();
        ViewPager pager = (ViewPager) manager.findViewById(R.id.wall_viewpager);
        RecyclerView wallpapers = (RecyclerView) pager.getChildAt(0);
        assertEquals(2, wallpapers.getAdapter().getItemCount());
        // trend_wall moves the pager to tab 1, and static_wall below moves it back to tab 0.
        manager.findViewById(R.id.trend_wall).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((RecyclerView) pager.getChildAt(1)).getAdapter().getItemCount());

        manager.findViewById(R.id.static_wall).performClick();
        View trash = manager.findViewById(R.id.trash);
        assertEquals(View.GONE, trash.getVisibility());
        View first = wallpapers.getChildAt(0).findViewById(R.id.wallpaper);
        // A long press enters selection mode and shows the trash button. The click that follows
        // marks the item and shows its zhezhao overlay.
        first.performLongClick();
        assertEquals(View.VISIBLE, trash.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, wallpapers.getChildAt(0).findViewById(R.id.zhezhao).getVisibility());
        // Deleting removes only the selected file: one of two files stays in ShiQi/wallpaper, the
        // Download file is untouched, and the trash button hides again.
        trash.performClick();
        assertEquals(View.GONE, trash.getVisibility());
        assertEquals(1, wallpapers.getAdapter().getItemCount());
        assertEquals(1, external("ShiQi/wallpaper").list().length);
        assertTrue(external("ShiQi/Download/image_3.png").isFile());
    }
}
