/*
 * Maps a Chinese subject name to the drawable resource id of its icon.
 */
package com.telreza.utils;

import com.telreza.vschoolpatriarch.R;

/**
 * Icon for a subject name.
 */
public class SubjectGetImgUtil {

    public static int getImg(String subject) {
        // Switching on a String throws NullPointerException for a null subject; any name not
        // listed, spelling variants included, falls to the generic icon.
        switch (subject) {
            case "语文":
                return R.drawable.icon_subject_yuwen;
            case "数学":
            // Arts and science mathematics share the mathematics icon.
            case "文数":
            case "理数":
                return R.drawable.icon_subject_shuxue;
            case "英语":
                return R.drawable.icon_subject_yingyu;
            case "物理":
                return R.drawable.icon_subject_wuli;
            case "化学":
                return R.drawable.icon_subject_huaxue;
            case "生物":
                return R.drawable.icon_subject_shengwu;
            case "历史":
                return R.drawable.icon_subject_lishi;
            case "地理":
                return R.drawable.icon_subject_dili;
            case "政治":
            // The morality and rule of law subject shares the politics icon.
            case "道德与法治":
                return R.drawable.icon_subject_zhengzhi;
            default:
                return R.drawable.icon_subject_other;
        }
    }
}
