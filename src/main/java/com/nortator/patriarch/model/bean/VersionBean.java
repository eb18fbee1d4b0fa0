/*
 * Whole version-check response. Callers go through getResult() to reach updateState, downUrl,
 * reason and version, and result is null when the payload lacks it.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：版本检查（整个响应，不经 ResponseData）
 */
public class VersionBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int updateState;//1 无需更新
        /**
         * downUrl, reason and version are plain strings, returned exactly as received.
         */
        private String downUrl;
        private String reason;
        private String version;

        public int getUpdateState() {
            return updateState;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public String getReason() {
            return reason;
        }

        public String getVersion() {
            return version;
        }
    }
}
