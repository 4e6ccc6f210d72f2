/*
 * Checks the forum post rules the answer screens depend on, over plain HTTP with no screens. It
 * covers the permission bits each caller gets on a question and its answers, and who may change a
 * post's status and who still sees it afterwards. It also covers paging below a cursor id and
 * search. The server is started once for the class, and each test makes its own users, whose names
 * get a unique suffix.
 */
package com.cyroto.shiqi.forum.answer;

import com.cyroto.shiqi.TestServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.cyroto.shiqi.forum.answer.AnswerCalls.*;
import static org.junit.Assert.*;

/** The server rules the answer screens rest on: permission bits, status, the cursor, search. */
public class AnswerRulesTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void permissionBitsFollowTheCaller() throws Exception {
        String[] asker = user("asker", true), helper = user("helper", true);
        int question = ask(asker, 1, 0, "权限");
        int answer = ask(helper, 1, question, "答");
        JSONArray byAsker = thread(question, asker), byHelper = thread(question, helper);
        // On its own question the asker gets 2|4|8|32 = 46, and on another user's answer 2|32 =
        // 34.
        assertEquals(2 | 4 | 8 | 32, byAsker.getJSONObject(0).getInt("Permission"));
        assertEquals(2 | 32, byAsker.getJSONObject(1).getInt("Permission"));
        // The helper gets only 2 on the question and 2|4|8 = 14 on its own answer; a caller with
        // no token gets 0.
        assertEquals(2, byHelper.getJSONObject(0).getInt("Permission"));
        assertEquals(2 | 4 | 8, byHelper.getJSONObject(1).getInt("Permission"));
        assertEquals(0, thread(question, null).getJSONObject(0).getInt("Permission"));

        // The helper changing the question's status gets error 1, while the asker gets 0 even on
        // the helper's answer.
        assertEquals(1, status(question, 1, helper));
        assertEquals(0, status(answer, 1, asker));
        // With the answer at status 1, an anonymous reader sees only the question while the asker
        // still sees both posts.
        assertEquals(1, thread(question, null).length());
        assertEquals(2, thread(question, asker).length());
        assertEquals(1, status(question, 2, helper));
        assertEquals(0, status(question, 2, asker));
        // Status 2 hides the whole thread from the helper, but the asker still reads the question
        // with Status 2; setting 0 brings it back.
        assertEquals(0, thread(question, helper).length());
        assertEquals(2, thread(question, asker).getJSONObject(0).getInt("Status"));
        assertEquals(0, status(question, 0, asker));
        assertEquals(1, thread(question, helper).length());
    }

    @Test
    public void pagesGoBelowTheCursorAndSearchMayFindNothing() throws Exception {
        String[] asker = user("asker", true);
        int first = ask(asker, 2, 0, "游标甲");
        int second = ask(asker, 2, 0, "游标乙");
        // Ref acts as an exclusive upper bound on ids: below second lists only older posts, newest
        // first.
        JSONArray below = new JSONArray(call("GET", "/api/ForumPosts/Ref/" + second + "/Size/10/Category/2", null, null));
        assertEquals(first, below.getJSONObject(0).getInt("ForumPostId"));
        for (int i = 0; i < below.length(); i++) assertTrue(below.getJSONObject(i).getInt("ForumPostId") < second);
        // 2147483647 (Integer.MAX_VALUE) as the cursor starts from the newest post, and size 1
        // limits the result to one row.
        JSONArray newest = new JSONArray(call("GET", "/api/ForumPosts/Ref/2147483647/Size/1/Category/2", null, null));
        assertEquals(second, newest.getJSONObject(0).getInt("ForumPostId"));
        assertEquals(1, newest.length());
        // A search term with no match returns the literal empty array, not an error.
        assertEquals("[]", call("GET", "/api/ForumPosts/Search/%E6%B2%A1%E6%9C%89/Ref/0/Size/20/Category/0", null, null));
        assertEquals(second, new JSONArray(call("GET", "/api/ForumPosts/Search/%E6%B8%B8%E6%A0%87/Ref/0/Size/20/Category/0",
                null, null)).getJSONObject(0).getInt("ForumPostId"));
    }
}
