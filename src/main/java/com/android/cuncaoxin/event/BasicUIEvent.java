/*
 * A screen implements this to receive a background task's result as mes and dat.
 */
package com.android.cuncaoxin.event;

/**
 * 界面接收后台任务结果的接口
 */
public interface BasicUIEvent {

	void execute(int mes, Object dat);
}
