package ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * 动画桥接类
 * 
 * 将Android动画事件转换为AnimationCallback回调。
 */
public final class AnimationBridge implements AnimationHandle, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * 值动画器
     */
    public ValueAnimator animator;

    /**
     * 动画回调对象
     */
    public AnimationCallback callback;

    /**
     * 动画取消时的回调处理
     * 
     * @param animation 动画对象
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // 调用动画完成回调
        callback.onFinish();
    }

    /**
     * 动画结束时的回调处理
     * 
     * @param animation 动画对象
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // 调用动画完成回调
        callback.onFinish();
    }

    /**
     * 动画重复时的回调处理
     * 
     * @param animation 动画对象
     */
    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * 动画开始时的回调处理
     * 
     * @param animation 动画对象
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // 调用动画开始回调
        callback.onStart();
    }

    /**
     * 动画更新时的回调处理
     * 
     * @param animator 动画对象
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // 获取动画进度并调用进度回调
        callback.onProgress(animator.getAnimatedFraction());
    }
}
