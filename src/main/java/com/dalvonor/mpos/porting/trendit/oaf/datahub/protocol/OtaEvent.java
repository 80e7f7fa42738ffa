/*
 * Groups the event and result types for over-the-air firmware updates: a request carrying a file
 * path, a result code, and progress numbers paired with that code in an OtaResult. All are plain
 * holders that keep constructor values as given.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

public class OtaEvent {
    public static class OtaUpdateEvent {
        public String filePath;

        public OtaUpdateEvent(String path) {
            filePath = path;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public enum ResultCode {
        RESULT_SUCCESS,//更新成功
        RESULT_UPDATING,//更新中
        ERR_NOT_SUPPORT_OTA,//不支持OTA空中更新
        ERR_OTHER,//其他错误
        ERR_FILE_NOT_EXIST,//文件不存在
        ERR_NOT_CONNECT//设备没有连接
    }

    /**
     * No units or ranges are enforced; the three values are stored exactly as passed.
     */
    public static class ProgressInfo {
        public int persent;
        public int speed;
        public int time;

        public ProgressInfo(int persent, int speed, int time) {
            this.persent = persent;
            this.speed = speed;
            this.time = time;
        }

        public int getPersent() {
            return persent;
        }

        public int getSpeed() {
            return speed;
        }

        public int getTime() {
            return time;
        }
    }

    /**
     * Pairs a ResultCode with progress, and nothing here requires info to be non-null for an error
     * code.
     */
    public static class OtaResult {
        public ProgressInfo info;
        public ResultCode resultcode;

        public OtaResult(ResultCode result_code, ProgressInfo progressInfo) {
            info = progressInfo;
            resultcode = result_code;
        }

        public ProgressInfo getInfo() {
            return info;
        }

        public ResultCode getResultcode() {
            return resultcode;
        }
    }
}
