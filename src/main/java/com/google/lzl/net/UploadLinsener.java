/*
 * Callbacks for an upload: progress, success with the response body, or failure with an error
 * text.
 */
package com.google.lzl.net;

public interface UploadLinsener {

    /**
     * 正在上传
     * @param process
     */
    void uploading(double process);

    /**
     * 上传成功的回调
     * @param result
     */
    void uploadSucsess(String result);

    /**
     * 上传失败的回调
     * @param error
     */
    void uploadFail(String error);
}
