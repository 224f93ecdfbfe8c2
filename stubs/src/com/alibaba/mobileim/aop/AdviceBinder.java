// Stand-in for the Alibaba BaiChuan IM SDK's AdviceBinder: records the class that customises a UI
// pointcut (the chat screen's title bar, see ChattingActivity).
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> ADVICES = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        ADVICES.put(pointCut, advice);
    }

    /** The class bound to pointCut, or null when none is. */
    public static Class<?> getAdvice(PointCutEnum pointCut) {
        return ADVICES.get(pointCut);
    }
}
