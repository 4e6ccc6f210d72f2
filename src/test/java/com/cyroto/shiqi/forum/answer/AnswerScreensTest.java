/*
 * Exercises the question-and-answer screens under Robolectric against the test server. AnswerCalls
 * seeds users and posts and checks what the server stored afterwards. Helpers log the app in by
 * writing the preferences directly, host fragments in a bare activity, find a category page's list
 * and open activities with their window visible. Started activities and popups are captured
 * through Robolectric's shadows and driven by hand, so each test chains screens itself: the
 * captured intent of one screen becomes the input of the next. Gallery is a content provider
 * registered under the media authority for the picker test.
 */
package com.cyroto.shiqi.forum.answer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.activity.AnswerEditActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerPublishActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerReplyActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerSearchActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerSearchResultActivity;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.fragment.AnswerDetailsFragment;
import com.cyroto.shiqi.forum.ForumFragment;
import com.cyroto.shiqi.forum.plus.activity.ImgFileListActivity;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;


import static com.cyroto.shiqi.forum.answer.AnswerCalls.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The answer (Q&A) screens against the stubs/ server, as users reach them. */
@RunWith(RobolectricTestRunner.class)
public class AnswerScreensTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Logs the app in as the user, as LoginModel leaves the preferences. */
    private static void logIn(String[] user) {
        // userInfo holds the id followed by ",nick", and tokenKey keeps the whole "token,expiry"
        // string; commit writes synchronously, so the screen opened next reads the new values.
        MyApplication.getMyApplication().getEditor().putString("userInfo", user[0] + ",nick")
                .putString("tokenKey", user[1]).commit();
    }

    private static AnswerEntity entity(int id, int category) {
        // Only the id and category are filled; the tests need nothing else in the entity.
        AnswerEntity e = new AnswerEntity();
        e.setForumPostId(id);
        e.setMainCategoryId(category);
        return e;
    }

    private static AppCompatActivity host(Fragment fragment) {
        // A plain AppCompatActivity gives the fragment a host, and commitNow attaches it
        // synchronously, so its view exists on return.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The forum's answer tab, opened from the forum's title bar, with its categories loaded. */
    private static Fragment answerTab() {
        ForumFragment forum = new ForumFragment();
        host(forum);
        // The answer_layout click swaps in the child fragment tagged "answer".
        forum.getView().findViewById(R.id.answer_layout).performClick();
        Fragment answerTab = forum.getChildFragmentManager().findFragmentByTag("answer");
        TabLayout tabs = answerTab.getView().findViewById(R.id.sliding_tabs);
        // Four tabs means the categories arrived from the server; waits up to 10 s.
        TestServer.idleUntil(() -> tabs.getTabCount() == 4, 10000);
        return answerTab;
    }

    /** The question list of the category's page in the answer tab, once the page has its view. */
    private static RecyclerView listOf(Fragment answerTab, int category) {
        // Pages are matched by the AnswerCategories in their arguments, because a pager page can
        // exist without a view yet; null means no built page, so callers poll.
        for (Fragment page : answerTab.getChildFragmentManager().getFragments()) {
            AnswerCategories shown = (AnswerCategories) page.getArguments().getSerializable(AnswerDetailsFragment.AD_PAGE);
            if (shown.getForumPostCategoryId() == category && page.getView() != null) {
                return page.getView().findViewById(R.id.jia_chi_list);
            }
        }
        return null;
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // visible() attaches the window, so clicks and popups behave as they would on screen.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static Intent infoIntent(int id, int category) {
        return new Intent(MyApplication.getMyApplication(), AnswerInfoActivity.class)
                .putExtra("answerEntity", entity(id, category));
    }

    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The question's page as the user sees it once loaded (its menu button shown). */
    private static AnswerInfoActivity questionPage(String[] user, int question, int category) {
        logIn(user);
        AnswerInfoActivity info = open(AnswerInfoActivity.class, infoIntent(question, category));
        // Polls up to 10 s; the menu clicks that follow need the loaded page.
        TestServer.idleUntil(() -> info.findViewById(R.id.question_edit_layout).getVisibility() == View.VISIBLE, 10000);
        return info;
    }

    /** Opens the question menu and tells whether the item reads the text; closes the menu. */
    private static boolean menuShows(View menu, int item, String expected) {
        menu.performClick();
        // Reads the item's text from the newest popup, then dismisses it so the next click opens a
        // fresh popup; returning false instead of failing lets callers poll with it.
        boolean shows = expected.equals(text(latestPopup().getContentView(), item));
        latestPopup().dismiss();
        return shows;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, running posted and delayed work such as scroll
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- the jobs ----

    @Test
    public void categoriesShowAsTabsWithTheirNotice() {
        logIn(user("asker", true));
        Fragment answerTab = answerTab();
        View root = answerTab.getView();
        TabLayout tabs = root.findViewById(R.id.sliding_tabs);
        // Tab 1 carries a category name, and the title below follows the selected tab.
        assertEquals("经典", tabs.getTabAt(1).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.zhezhao).getVisibility());

        // Clicking the title opens the category notice popup; its submit button closes it.
        root.findViewById(R.id.title).performClick();
        assertTrue(text(latestPopup().getContentView(), R.id.pop_message).startsWith("请围绕修行实践提问"));
        latestPopup().getContentView().findViewById(R.id.submit).performClick();
        assertFalse(latestPopup().isShowing());

        tabs.getTabAt(1).select();
        assertEquals("经典", text(root, R.id.title));
        root.findViewById(R.id.fab).performClick();
        // The fab starts the publish screen with answerType 2 while tab 1 is selected, one more
        // than the tab index.
        Intent publish = nextStarted(answerTab.getActivity());
        assertEquals(AnswerPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(2, publish.getIntExtra("answerType", 0));
    }

    @Test
    public void aCategoryListsTenQuestionsAPageByCursor() throws Exception {
        String[] asker = user("asker", true);
        // Twelve questions in category 4, two more than a page of ten.
        for (int i = 1; i <= 12; i++) ask(asker, 4, 0, "page question " + i);
        Fragment answerTab = answerTab();
        TabLayout tabs = answerTab.getView().findViewById(R.id.sliding_tabs);
        // Tab 3 holds category 4, again one more than the tab index.
        tabs.getTabAt(3).select();
        TestServer.idleUntil(() -> listOf(answerTab, 4) != null && listOf(answerTab, 4).getAdapter().getItemCount() == 10, 10000);
        RecyclerView list = listOf(answerTab, 4);

        // Scrolling to the tenth row makes the list fetch the next page below its cursor; idle
        // runs the smooth scroll.
        list.smoothScrollToPosition(9);
        idle(3000);
        // The second page adds the remaining two rows: 10 + 2 = 12.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 12, 10000);
        list.scrollToPosition(11);
        idle(100);
        // the newest first: the last row is the first question asked
        assertEquals("page question 1", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.user_name));

        // the first page is kept: the page made again shows it, not what was asked since
        ask(asker, 4, 0, "page question 13");
        // Switching away and back makes the pager rebuild the category page, and the 1 s idles
        // give it time.
        tabs.getTabAt(0).select();
        idle(1000);
        tabs.getTabAt(3).select();
        idle(1000);
        RecyclerView again = listOf(answerTab, 4);
        // A different list object shows the page was made again and not reused.
        assertNotSame(list, again);
        assertEquals(10, again.getAdapter().getItemCount());
        again.scrollToPosition(0);
        idle(100);
        // Position 0 shows question 12 and the rebuilt list holds only ten rows, so question 13 is
        // absent.
        assertEquals("page question 12", text(again.findViewHolderForAdapterPosition(0).itemView, R.id.user_name));
    }

    @Test
    public void askAQuestionAndItLandsInItsCategory() throws Exception {
        String[] asker = user("asker", true);
        logIn(asker);
        ActivityController<AnswerPublishActivity> screen = Robolectric.buildActivity(AnswerPublishActivity.class,
                new Intent().putExtra("answerType", 2)).setup().visible();
        AnswerPublishActivity activity = screen.get();
        // a picture comes back from the picker as ImgFileListActivity sends it
        java.io.File picture = new java.io.File(activity.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The "files" extra lists picked paths; here it holds one PNG path.
        screen.newIntent(new Intent().putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(picture.getPath()))));
        idle(100);
        ((EditText) activity.findViewById(R.id.question_title)).setText("怎样开始早课");
        ((EditText) activity.findViewById(R.id.content_text)).setText("每天几点合适？");
        activity.findViewById(R.id.publish_btn).performClick();
        TestServer.idleUntil(activity::isFinishing, 10000);

        // Newest first in category 2, the answerType the screen was opened with.
        JSONArray listed = new JSONArray(call("GET", "/api/ForumPosts/Ref/2147483647/Size/10/Category/2", null, null));
        assertEquals("怎样开始早课", listed.getJSONObject(0).getString("Subject"));
        // The stored Images value is one path ending in .jpg with no "|", even though a PNG was
        // picked.
        assertTrue(listed.getJSONObject(0).getString("Images").matches("/[^|]+\\.jpg"));
        assertEquals("y", MyApplication.getMyApplication().getSharedPreferences().getString("isAnswerSucceedPublish", null));
    }

    @Test
    public void anUnverifiedUserIsSentToAuthentication() {
        logIn(user("newcomer", false));
        // The user is unverified, so publishing leads to a popup offering authentication.
        AnswerPublishActivity activity = open(AnswerPublishActivity.class, new Intent().putExtra("answerType", 1));
        ((EditText) activity.findViewById(R.id.question_title)).setText("问题");
        activity.findViewById(R.id.publish_btn).performClick();
        // The popup appears only after the server answers, hence the poll.
        TestServer.idleUntil(() -> latestPopup() != null && latestPopup().isShowing(), 10000);
        latestPopup().getContentView().findViewById(R.id.sure_btn).performClick();
        assertEquals("com.cyroto.shiqi.user.activity.AuthenticationActivity",
                nextStarted(activity).getComponent().getClassName());
        // The publish screen stays open behind the authentication screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anotherAccountAnswersAndTheQuestionShowsIt() throws Exception {
        // One account seeds the question through the API while the app is logged in as another.
        int question = ask(user("asker", true), 1, 0, "为什么要发愿");
        logIn(user("helper", true));
        ActivityController<AnswerInfoActivity> page = Robolectric.buildActivity(AnswerInfoActivity.class,
                infoIntent(question, 1)).setup().visible();
        AnswerInfoActivity info = page.get();
        // Polls until the title text contains the question's subject.
        TestServer.idleUntil(() -> text(info.getWindow().getDecorView(), R.id.question_title).contains("为什么要发愿"), 10000);

        info.findViewById(R.id.fab).performClick();
        Intent reply = nextStarted(info);
        assertEquals(AnswerReplyActivity.class.getName(), reply.getComponent().getClassName());
        AnswerReplyActivity replyActivity = open(AnswerReplyActivity.class, reply);
        ((EditText) replyActivity.findViewById(R.id.question_title)).setText("回答");
        ((EditText) replyActivity.findViewById(R.id.content_text)).setText("发愿是修行的开始");
        replyActivity.findViewById(R.id.publish_btn).performClick();
        TestServer.idleUntil(replyActivity::isFinishing, 10000);

        // After a pause and resume, the list is expected to hold the question and the new answer,
        // 2 rows.
        page.pause().resume();
        RecyclerView answers = info.findViewById(R.id.answer_list);
        TestServer.idleUntil(() -> answers.getAdapter().getItemCount() == 2, 10000);
        // ReplyCount on the question counts the one answer.
        assertEquals(1, thread(question, null).getJSONObject(0).getInt("ReplyCount"));
    }

    @Test
    public void anEditOpenedOutsideTheListKeepsTheCategory() throws Exception {
        String[] asker = user("asker", true);
        int question = ask(asker, 3, 0, "旧的标题");
        // opened as from search or the hot questions: no position extra
        AnswerInfoActivity info = questionPage(asker, question, 3);
        // The menu popup's edit item starts AnswerEditActivity, which the test captures and opens
        // by hand.
        info.findViewById(R.id.question_edit_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.edit_layout).performClick();
        Intent edit = nextStarted(info);
        AnswerEditActivity editActivity = open(AnswerEditActivity.class, edit);
        EditText title = editActivity.findViewById(R.id.question_title);
        // The edit screen opens already holding the current subject.
        assertEquals("旧的标题", title.getText().toString());
        title.setText("新的标题");
        editActivity.findViewById(R.id.publish_btn).performClick();
        TestServer.idleUntil(editActivity::isFinishing, 10000);

        JSONObject edited = thread(question, null).getJSONObject(0);
        assertEquals("新的标题", edited.getString("Subject"));
        // The category is still 3 after the edit, although no position extra was passed.
        assertEquals(3, edited.getInt("MainCategoryId"));
    }

    @Test
    public void favouriteAndUnfavouriteFromTheQuestionMenu() throws Exception {
        int question = ask(user("asker", true), 1, 0, "收藏这个问题");
        // The reader is not the asker, so the menu offers collect and hides edit.
        View menu = questionPage(user("reader", true), question, 1).findViewById(R.id.question_edit_layout);

        menu.performClick();
        PopupWindow popup = latestPopup();
        assertEquals("收藏", text(popup.getContentView(), R.id.collect_text));
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.edit_layout).getVisibility());
        popup.getContentView().findViewById(R.id.collect_layout).performClick();
        // The toast appears once the server has accepted the collect.
        TestServer.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        idle(500);
        // menuShows is polled: each try opens and dismisses the menu until the label flips.
        TestServer.idleUntil(() -> menuShows(menu, R.id.collect_text, "取消收藏"), 10000);

        menu.performClick();
        latestPopup().getContentView().findViewById(R.id.collect_layout).performClick();
        TestServer.idleUntil(() -> menuShows(menu, R.id.collect_text, "收藏"), 10000);
    }

    @Test
    public void aQuestionsPicturesOpenFullScreen() throws Exception {
        String[] asker = user("asker", true);
        // Two image paths joined by "|", so the third image slot must be GONE.
        JSONObject post = new JSONObject().put("FollowId", 0).put("MainCategoryId", 1).put("Subject", "有图的问题")
                .put("Body", "两张图").put("Images", "/upload/a.jpg|/upload/b.jpg");
        int question = Integer.parseInt(new JSONObject(call("POST", "/api/ForumPosts/V2", asker, post.toString())).getString("reference"));
        AnswerInfoActivity info = questionPage(asker, question, 1);
        assertEquals(View.GONE, info.findViewById(R.id.image_three).getVisibility());

        info.findViewById(R.id.image_two).performClick();
        Intent browse = nextStarted(info);
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The second image opens at index 1 with both paths in their stored order.
        assertEquals(1, browse.getIntExtra("position", 0));
        assertEquals(Arrays.asList("/upload/a.jpg", "/upload/b.jpg"), browse.getStringArrayListExtra("imgs"));
    }

    @Test
    public void aQuestionWithOnePictureAndATrailingSeparatorShowsOnePicture() throws Exception {
        String[] asker = user("asker", true);
        // The trailing "|" must not count as a second picture.
        JSONObject post = new JSONObject().put("FollowId", 0).put("MainCategoryId", 1).put("Subject", "一张图的问题")
                .put("Body", "一张图").put("Images", "/upload/a.jpg|");
        int question = Integer.parseInt(new JSONObject(call("POST", "/api/ForumPosts/V2", asker, post.toString())).getString("reference"));
        AnswerInfoActivity info = questionPage(asker, question, 1);
        assertEquals(View.VISIBLE, info.findViewById(R.id.image_one).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.image_two).getVisibility());
    }

    @Test
    public void theAskerShieldsThenDeletesTheQuestion() throws Exception {
        String[] asker = user("asker", true);
        int question = ask(asker, 1, 0, "将被删除");
        AnswerInfoActivity info = questionPage(asker, question, 1);
        View menu = info.findViewById(R.id.question_edit_layout);

        menu.performClick();
        // Shielding finishes the page and hides the question from anonymous readers, so the thread
        // length is 0.
        latestPopup().getContentView().findViewById(R.id.shield_layout).performClick();
        TestServer.idleUntil(info::isFinishing, 10000);
        assertEquals(0, thread(question, null).length());

        AnswerInfoActivity again = questionPage(asker, question, 1);
        View againMenu = again.findViewById(R.id.question_edit_layout);
        // While shielded, the same menu item shows the other label.
        assertTrue(menuShows(againMenu, R.id.shield_question_text, "解除屏蔽"));
        againMenu.performClick();
        latestPopup().getContentView().findViewById(R.id.delete_layout).performClick();
        TestServer.idleUntil(again::isFinishing, 10000);
        // Deleting leaves Status 2 on the question, and the asker can still read it.
        assertEquals(2, thread(question, asker).getJSONObject(0).getInt("Status"));
    }

    @Test
    public void searchFindsTheQuestionAndKeepsTheHistory() throws Exception {
        ask(user("asker", true), 2, 0, "关于观想的问题");
        AnswerSearchActivity search = open(AnswerSearchActivity.class, new Intent());
        EditText box = search.findViewById(R.id.search_text);
        // A term with no match brings a toast and no result screen.
        box.setText("无此内容");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil(() -> "很抱歉，未找到相关结果".equals(ShadowToast.getTextOfLatestToast()), 10000);

        box.setText("观想");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // peek leaves the intent queued, so nextStarted can still take it on the next line.
        TestServer.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 10000);
        AnswerSearchResultActivity result = open(AnswerSearchResultActivity.class, nextStarted(search));
        RecyclerView rows = result.findViewById(R.id.result_list);
        // One row, for the single matching question.
        assertEquals(1, rows.getAdapter().getItemCount());

        // A fresh search screen lists history: two entries for the two terms searched above, the
        // latest first.
        AnswerSearchActivity again = open(AnswerSearchActivity.class, new Intent());
        RecyclerView history = again.findViewById(R.id.search_result);
        assertEquals("观想", text(history.findViewHolderForAdapterPosition(0).itemView, R.id.question_title));
        assertEquals(2, history.getAdapter().getItemCount());
    }

    @Test
    public void hotQuestionsOnTheForumIndexOpenTheirPage() throws Exception {
        int question = ask(user("asker", true), 2, 0, "最新的热门问题");
        AppCompatActivity activity = host(new ForumFragment());
        // The forum's hot-question pager fills only after the server answers, so both its presence
        // and a non-empty adapter are polled.
        TestServer.idleUntil(() -> activity.findViewById(R.id.answer_page) != null
                && ((ViewPager) activity.findViewById(R.id.answer_page)).getAdapter().getCount() > 0, 10000);
        ViewPager pager = activity.findViewById(R.id.answer_page);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // The question just asked shows on the current page.
        assertEquals("最新的热门问题", text(page, R.id.question_one));

        page.findViewById(R.id.one_layout).performClick();
        Intent started = nextStarted(activity);
        assertEquals(AnswerInfoActivity.class.getName(), started.getComponent().getClassName());
        // The entity passed to the info screen carries the question's id.
        assertEquals(question, ((AnswerEntity) started.getSerializableExtra("answerEntity")).getForumPostId());
    }

    /** The device's gallery as the picker queries it: two small pictures. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String name : new String[]{"one.png", "two.png"}) {
                File file = new File(getContext().getCacheDir(), name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // query cannot throw checked exceptions, so an IOException is rethrown as an
                    // unchecked one.
                    throw new IllegalStateException(e);
                }
                cursor.addRow(new Object[]{file.getPath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true because there is nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The picker only queries, so this and the write methods below return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anEditAddsPicturesThroughThePickerUpToThree() throws Exception {
        // Gallery takes the media authority for this test only.
        Robolectric.setupContentProvider(Gallery.class, "media");
        String[] asker = user("asker", true);
        JSONObject post = new JSONObject().put("FollowId", 0).put("MainCategoryId", 1).put("Subject", "两张图")
                .put("Body", "再加一张").put("Images", "/upload/a.jpg|/upload/b.jpg");
        int question = Integer.parseInt(new JSONObject(call("POST", "/api/ForumPosts/V2", asker, post.toString())).getString("reference"));
        AnswerInfoActivity info = questionPage(asker, question, 1);
        info.findViewById(R.id.question_edit_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.edit_layout).performClick();
        ActivityController<AnswerEditActivity> screen = Robolectric.buildActivity(AnswerEditActivity.class, nextStarted(info)).setup().visible();
        GridView grid = screen.get().findViewById(R.id.listView);
        // Cell 2 is clicked, after the post's two pictures at 0 and 1.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        latestPopup().getContentView().findViewById(R.id.select_picture).performClick();
        ImgFileListActivity picker = open(ImgFileListActivity.class, nextStarted(screen.get()));
        ListView gallery = picker.findViewById(R.id.listView);
        gallery.setItemChecked(0, true);
        // Two picked plus two existing would make four, over the limit of three, so submit is
        // refused with a toast.
        gallery.setItemChecked(1, true);
        picker.findViewById(R.id.submit).performClick();
        // the post has two already: room for one
        assertEquals("图片最多只能添加3张", ShadowToast.getTextOfLatestToast());
        // Unchecking one leaves 2 + 1 = 3, which is accepted.
        gallery.setItemChecked(1, false);
        picker.findViewById(R.id.submit).performClick();
        // The picker's result goes to the same edit screen through newIntent.
        screen.newIntent(nextStarted(picker));
        idle(100);
        screen.get().findViewById(R.id.publish_btn).performClick();
        TestServer.idleUntil(screen.get()::isFinishing, 10000);
        // The question now stores three "|"-separated paths.
        assertEquals(3, thread(question, null).getJSONObject(0).getString("Images").split("\\|").length);
    }
}
