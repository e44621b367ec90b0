/*
 * Writes the teachercommunication mail endpoints and method keys into static Const fields when
 * setURL is called, overwriting whatever another KaHObCommunication subclass set before. The
 * strings match those the parent variant writes, so a call on either variant leaves Const in the
 * same state.
 */
package com.pelmevia.dev.managerclasses;

import com.pelmevia.dev.helpers.Const;

public class KaHObPrincipalCommunication extends KaHObCommunication{

    /**
     * Declared before the fields built from it, since instance initializers run top to bottom.
     */
    private String className = Const.KaHO_URL+"teachercommunication/";

    private String inboxMethod = "GetTeacherInboxMail";

    private String sentMethod = "GetTeacherSentMail";

    private String conversationMethod = "GetTeacherConversationMail";

    private String composeMethod = "AddMailDetail";

    private String attachmentMethod = "UploadMailAttachment";

    private String replyMailMethod = "replyMail";


    private String getInboxMailURL = className+inboxMethod;

    private String getSentMailURL = className+sentMethod;

    private String composeMailURL = className+composeMethod;

    private String getConversationMailURL = className+conversationMethod;

    private String uploadAttachmentURL = className+attachmentMethod;

    private String replyMailURL = className+replyMailMethod;

    public void setURL(){
        Const.GET_INBOX_MAIl_URL = getInboxMailURL;

        Const.GET_SENT_MAIl_URL = getSentMailURL;

        Const.COMPOSE_MAIL_URL = composeMailURL;

        Const.GET_CONVERSATION_MAIL_URL = getConversationMailURL;

        Const.UPLOAD_MAIL_ATTACHMENT_URL = uploadAttachmentURL;

        Const.GET_INBOX_MAIL_KEY = inboxMethod;

        Const.GET_SENT_MAIL_KEY = sentMethod;

        Const.GET_CONVERSATION_MAIL_KEY = conversationMethod;

        Const.GET_COMPOSE_MAIL_KEY = composeMethod;

        Const.GET_ATTACHMENT_MAIL_KEY = attachmentMethod;

        // The reply URL is the only endpoint set without a matching key field.
        Const.REPLY_MAIL_URL = replyMailURL;
    }
}
