package com.android.cuncaoxin.event;

import android.os.AsyncTask;

/**
 * 后台任务
 */
public abstract class CommandTaskEvent extends AsyncTask<Object, Object, Object> {
}
