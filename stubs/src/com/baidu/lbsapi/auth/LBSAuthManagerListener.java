// Stand-in for the Baidu LBS SDK's LBSAuthManagerListener: the result of the navigation key check.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
    void onAuthResult(int status, String msg);
}
