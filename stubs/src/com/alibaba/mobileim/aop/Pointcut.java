// Stand-in for the Alibaba BaiChuan IM SDK's Pointcut: the screen a UI customisation is made for.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
