package com.elnodex.open;

import android.view.View;

/**
 * Banner广告回调, 均在UI线程
 */
public interface BannerListener {

    /**
     * @param view 渲染好的banner, 由调用方添加到界面
     */
    void onLoaded(View view);

    void onLoadFailed(String msg);
}
