package com.netease.nis.captcha;

/**
 * WebView回调接口
 */
public interface CaptchaCallback {

    /**
     * 控件渲染完成
     */
    public void onReady();

    /**
     * 验证通过回调
     */
    public void onValidate(String result, String validate, String message);

    /**
     * 出错回调
     */
    public void onError(int errorCode, String msg);

    /**
     * 关闭回调
     */
    public void onClose();
}
