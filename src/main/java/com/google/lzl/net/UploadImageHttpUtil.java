/*
 * Posts string fields and bitmaps to a URL as a multipart/form-data body over HttpURLConnection
 * and reports the outcome through an UploadLinsener callback. Callers reach one shared instance
 * through getInstance. The upload has NetUtil write the string fields, then the bitmaps, then the
 * closing marker, and reads the response body only on HTTP 200. The network calls block the
 * calling thread until the server answers or an exception is thrown. initLruCache separately
 * builds a static bitmap memory cache sized from the heap limit.
 */
package com.google.lzl.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.lzl.utils.NetUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class UploadImageHttpUtil {


    /**
     * Replaced on every upload call, so the shared instance always reports to the listener passed
     * most recently.
     */
    private UploadLinsener mUploadlinsener;



    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static UploadImageHttpUtil mUploadUtil;



    /**
     * Static, so every instance shares it; it stays null until initLruCache runs.
     */
    private static LruCache<String, Bitmap> mMemoryCache;



    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static UploadImageHttpUtil getInstance() {
        if (mUploadUtil == null) {
            mUploadUtil = new UploadImageHttpUtil();
        }
        return mUploadUtil;
    }

    /**
     * Every call replaces the existing cache, dropping anything it held. For example, a 256 MB
     * heap limit gives 262144 KB, and one eighth of that is a 32768 KB cache.
     */
    public void initLruCache() {
        // 获取到可用内存的最大值，使用内存超出这个值会引起OutOfMemory异常。
        // LruCache通过构造函数传入缓存值，以KB为单位。
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/8作为缓存的大小。
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Sizes are in KB to match the capacity unit; a 1080x1920 ARGB_8888 bitmap is 8294400
            // bytes, which counts as 8100 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns null if initLruCache has not been called.
     */
    private LruCache<String, Bitmap> getLrumap() {
        return mMemoryCache;
    }


    /**
     * 上传参数和图片
     */

    public void uploadParamsAndBitMap(String actionUrl,
                                      TreeMap<String, String> stringParams,
                                      HashMap<String, Bitmap> bitmapParams,
                                      UploadLinsener uploadLinsener) {
        // Stored before the try so every catch branch can report through it.
        mUploadlinsener = uploadLinsener;
        DataOutputStream outStream = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        OutputStream output = null;
        try {
            URL url = new URL(actionUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded; reading the response has no timeout set here.
            connection.setConnectTimeout(5000); // 5秒加上超时
            // Needed before getOutputStream can be used to send the request body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("ser-Agent", "Fiddler");
            // The server splits the body into parts using the boundary declared in this header.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=--my_boundary--");

            // 得到outStream
            output = connection.getOutputStream();
            outStream = new DataOutputStream(output);
            // 写入参数
            NetUtil.writeStringParams(stringParams, outStream);
            // String fields go first, then bitmaps; paramsEnd must come last because it closes the
            // multipart body.
            NetUtil.writeBitmapParams(bitmapParams, outStream);
            NetUtil.paramsEnd(outStream);
            // Sends the request and waits for the status. Only 200 counts as success, so a 201 or
            // 204 goes to the failure branch with its code.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                inputStream = connection.getInputStream(); // 读取返回数据
                String result = NetUtil.readString(inputStream);
                if (connection!=null) {
                    mUploadlinsener.uploadSucsess(result);
                }
            } else {
                mUploadlinsener.uploadFail("错误，错误码ResponseCode："
                        + connection.getResponseCode());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (mUploadlinsener != null) {
                mUploadlinsener.uploadFail(e.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mUploadlinsener != null) {
                mUploadlinsener.uploadFail(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mUploadlinsener != null) {
                mUploadlinsener.uploadFail(e.toString());
            }
        }  catch (Throwable e) {
            if (mUploadlinsener != null) {
                mUploadlinsener.uploadFail(e.toString());
            }
        } finally {
            // 断开连接 关闭输入输出流
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (output != null) {
                    outStream.close();
                }

                if (connection != null) {
                    // 断开连接
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
