// Stand-in for the Alibaba BaiChuan IM SDK's IMChattingPageUI: the app's customisation of the chat
// screen's title bar, created through its (Pointcut) constructor by ChattingActivity.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public abstract class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    public abstract View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
            YWConversation conversation);

    public abstract boolean needHideTitleView(Fragment fragment, YWConversation conversation);
}
