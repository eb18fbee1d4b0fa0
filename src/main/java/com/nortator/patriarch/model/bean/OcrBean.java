/*
 * Result of cutting a whole page into questions: a status, then the page photo URL and one region
 * per detected question.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：整页切题结果
 */
public class OcrBean {

    private int status;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String photoUrl;
        private List<RegionsBean> regions;

        public String getPhotoUrl() {
            return photoUrl;
        }

        public List<RegionsBean> getRegions() {
            return regions;
        }
    }

    public static class RegionsBean {

        /**
         * Eight integers in the corner order that RectBean.toString writes, e.g.
         * "10,20,110,20,110,80,10,80" for an upright box.
         */
        private String boundingBox;//左上x,y,右上x,y,右下x,y,左下x,y
        private int isHaveErrorMark;//0 无错题标记

        public String getBoundingBox() {
            return boundingBox;
        }

        public int getIsHaveErrorMark() {
            return isHaveErrorMark;
        }
    }
}
