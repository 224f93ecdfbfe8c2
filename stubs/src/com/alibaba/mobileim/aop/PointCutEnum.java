// Stand-in for the Alibaba BaiChuan IM SDK's PointCutEnum: the UI points an app may customise.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT
}
