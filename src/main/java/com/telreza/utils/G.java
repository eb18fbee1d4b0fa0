package com.telreza.utils;

import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

/**
 * The question being edited, shared between the result and error-tag screens.
 */
public class G {
    public static NewErrorBookPaiMsgBean bean;
    /** Uploaded URL of the wrong-answer photo (错解). */
    public static String cuojie;
    /** Uploaded URL of the answer photo. */
    public static String answer;
    public static String noteText;
    public static String noteUrl;
}
