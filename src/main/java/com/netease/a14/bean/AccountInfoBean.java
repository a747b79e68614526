/*
 * Gson model of an account-info response: the common fields of BaseBean plus a "data" object. That
 * object holds the mobile number, the registration method and several linked-account names, each
 * as a String.
 */
package com.netease.a14.bean;

import com.google.gson.annotations.SerializedName;

public class AccountInfoBean extends BaseBean{

    /**
     * Null when the response has no "data" key, so callers must check it before reading any nested
     * field.
     */
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("wechatName")
        private String wechatName;

        @SerializedName("neteaseSsn")
        private String neteaseSsn;
        /**
         * The JSON key is "registMethod" while the Java name is registerMethod. The annotation
         * keeps them linked, so the field can be renamed, but changing the key string would stop
         * it being parsed.
         */
        @SerializedName("registMethod")
        private String registerMethod;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("qqNickname")
        private String qqNickname;
        @SerializedName("weiboScreenName")
        private String weiboScreenName;

        public String getWechatName() {
            return wechatName;
        }

        public void setWechatName(String wechatName) {
            this.wechatName = wechatName;
        }


        public String getNeteaseSsn() {
            return neteaseSsn;
        }

        public void setNeteaseSsn(String neteaseSsn) {
            this.neteaseSsn = neteaseSsn;
        }

        public String getQqNickname() {
            return qqNickname;
        }

        public void setQqNickname(String qqNickname) {
            this.qqNickname = qqNickname;
        }

        public String getWeiboScreenName() {
            return weiboScreenName;
        }

        public void setWeiboScreenName(String weiboScreenName) {
            this.weiboScreenName = weiboScreenName;
        }

        public String getRegisterMethod() {
            return registerMethod;
        }

        public void setRegisterMethod(String registerMethod) {
            this.registerMethod = registerMethod;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
