// Stand-in for the Alibaba BaiChuan IM SDK's YWConversation: a chat with one user. There is no IM
// server here, so it holds no messages.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final String conversationId;

    public YWConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
