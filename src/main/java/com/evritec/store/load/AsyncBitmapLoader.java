package com.evritec.store.load;

/**
 * 图片异步加载器。首页列表的图片由ImageLoader加载，MainListAdapter只创建它，不调用任何方法。
 */
public class AsyncBitmapLoader {
}
