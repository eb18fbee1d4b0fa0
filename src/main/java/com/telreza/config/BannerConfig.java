package com.telreza.config;

import com.nortator.patriarch.model.bean.AddPrintFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Print-home state kept across its pause and resume: the chosen files, and a shared file path
 * still to be added ("" when none).
 */
public class BannerConfig {

    public static List<AddPrintFileBean> list = new ArrayList<>();
    public static String dataString = "";
}
