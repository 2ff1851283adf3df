/*
 * Runnable that stores one error record through DataStorage.addError on whatever thread runs it,
 * holding the context and record until then.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.entity.ErrorEntity;

/**
 * Stores one error record.
 */
public class ErrorTask implements Runnable {

    private final Context mContext;
    private final ErrorEntity mEntity;

    public ErrorTask(Context context, ErrorEntity entity) {
        mContext = context;
        mEntity = entity;
    }

    @Override
    public void run() {
        DataStorage.addError(mContext, mEntity);
    }
}
