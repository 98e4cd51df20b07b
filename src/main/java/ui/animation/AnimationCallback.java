package ui.animation;

/**
 * 动画回调接口
 * 
 * 定义动画的开始、进度更新和结束回调方法。
 */
public interface AnimationCallback {
    
    /**
     * 动画进度回调
     * 
     * @param progress 动画进度值
     */
    void onProgress(float progress);
    
    /**
     * 动画开始回调
     */
    void onStart();
    
    /**
     * 动画结束或取消时的回调
     */
    void onFinish();
}
