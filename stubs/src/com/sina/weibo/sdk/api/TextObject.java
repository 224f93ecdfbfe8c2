// Stand-in for the Sina Weibo SDK's TextObject: the text content of a shared message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
