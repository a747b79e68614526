package com.tencent.connect.share;

/**
 * Stand-in for the QQ SDK's (Tencent Open) QQShare: the keys and values of a share's params.
 */
public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "key_type";
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "image_local_url";
    public static final String SHARE_TO_QQ_EXT_INT = "ext_int";
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
}
