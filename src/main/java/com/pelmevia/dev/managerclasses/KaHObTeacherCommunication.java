/*
 * Builds the teacher mail endpoint URLs from one base path plus method names. In setURL it copies
 * those URLs and the method names into static Const fields, so later reads of those fields see the
 * teacher endpoints.
 */
package com.pelmevia.dev.managerclasses;

import com.pelmevia.dev.helpers.Const;

public class KaHObTeacherCommunication extends KaHObCommunication {
    private String className=Const.KaHO_URL+"teachercommunication/";
    private String inboxMethod="GetTeacherInboxMail";
    private String sentMethod="GetTeacherSentMail";
    private String conversationMethod="GetTeacherConversationMail";
    private String composeMethod="AddMailDetail";
    private String attachmentMethod="UploadMailAttachment";
    private String replyMailMethod="replyMail";

    /**
     * Instance fields initialise in declaration order, so className and the method names must stay
     * above these; e.g. getInboxMailURL becomes KaHO_URL +
     * "teachercommunication/GetTeacherInboxMail".
     */
    private String getInboxMailURL=className+inboxMethod;
    private String getSentMailURL=className+sentMethod;
    private String composeMailURL=className+composeMethod;
    private String getConversationMailURL=className+conversationMethod;
    private String uploadAttachmentURL=className+attachmentMethod;
    private String replyMailURL=className+replyMailMethod;

    public void setURL() {
        Const.GET_INBOX_MAIl_URL=getInboxMailURL;
        Const.GET_SENT_MAIl_URL=getSentMailURL;
        Const.COMPOSE_MAIL_URL=composeMailURL;
        Const.GET_CONVERSATION_MAIL_URL=getConversationMailURL;
        Const.UPLOAD_MAIL_ATTACHMENT_URL=uploadAttachmentURL;
        Const.GET_INBOX_MAIL_KEY=inboxMethod;
        Const.GET_SENT_MAIL_KEY=sentMethod;
        Const.GET_CONVERSATION_MAIL_KEY=conversationMethod;
        Const.GET_COMPOSE_MAIL_KEY=composeMethod;
        Const.GET_ATTACHMENT_MAIL_KEY=attachmentMethod;
        // replyMail is published only as a URL; unlike the other methods it gets no matching key
        // field.
        Const.REPLY_MAIL_URL=replyMailURL;
    }
}
