// Stand-in for the Alibaba BaiChuan IM SDK's chat screen: shows the title bar of the class bound to
// CHATTING_FRAGMENT_UI_POINTCUT for a chat with the user in the intent. There is no IM server here,
// so there are no messages below it.
package com.alibaba.mobileim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;

public class ChattingActivity extends FragmentActivity implements Pointcut {
    static final String EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);

        Fragment fragment = new Fragment();
        getSupportFragmentManager().beginTransaction().add(fragment, "chatting").commitNow();
        YWConversation conversation = new YWConversation(getIntent().getStringExtra(EXTRA_USER_ID));

        Class<?> advice = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
        if (advice != null) {
            IMChattingPageUI ui;
            try {
                ui = (IMChattingPageUI) advice.getConstructor(Pointcut.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (!ui.needHideTitleView(fragment, conversation)) {
                root.addView(ui.getCustomTitleView(fragment, this, getLayoutInflater(), conversation));
            }
        }
    }
}
