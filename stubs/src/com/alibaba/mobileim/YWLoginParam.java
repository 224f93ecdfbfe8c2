// Stand-in for the Alibaba BaiChuan IM SDK's YWLoginParam: an IM login. There is no IM server here
// to check it, so it keeps nothing.
package com.alibaba.mobileim;

public class YWLoginParam {

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
