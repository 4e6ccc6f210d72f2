/*
 * Execution priority levels: three UI tiers, a default, and three background tiers.
 */
package com.cyroto.imagecache.task;

/**
 * 任务执行优先级
 * */
public enum Priority {
	UI_TOP,
	UI_NORMAL,
	UI_LOW,
	DEFAULT,
	BG_TOP,
	BG_NORMAL,
	BG_LOW
}
