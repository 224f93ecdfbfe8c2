// Stand-in for the Sina Weibo SDK's BaseMediaObject: the base of a shared message's content.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String actionUrl;
}
