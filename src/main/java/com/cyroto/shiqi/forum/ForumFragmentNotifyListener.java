/*
 * Single callback letting a page refresh when it becomes visible again.
 */
package com.cyroto.shiqi.forum;

public interface ForumFragmentNotifyListener {

    public void onVisibilityNotify();
}
