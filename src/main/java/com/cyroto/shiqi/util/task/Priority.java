/*
 * Task priorities: three UI levels, a default, then three background levels.
 */
package com.cyroto.shiqi.util.task;

public enum Priority {
    UI_TOP,
    UI_NORMAL,
    UI_LOW,

    DEFAULT,
    BG_TOP,
    BG_NORMAL,
    BG_LOW
}
