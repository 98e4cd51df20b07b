package app.streaming.mux;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

import app.bubble2.ItemSource;
import app.deviceinfo.CrashReporter;
import app.particles.Particle;
import app.particles.ParticleFactory;

/**
 * 位图资源类
 * 实现ParticleFactory和ItemSource接口，用于管理粒子系统中使用的位图资源
 */
public final class BitmapSource implements ParticleFactory, ItemSource {

    /**
     * 位图列表
     * 存储用于创建粒子的位图对象
     */
    public final ArrayList bitmaps;

    // The image id the overlay's BitmapCache loads this source's logo by.
    public String key;

    /**
     * BitmapSource的构造函数
     * 初始化一个空的位图列表
     */
    public BitmapSource() {
        bitmaps=new ArrayList();
    }

    /**
     * 使用现有的位图列表构造BitmapSource的构造函数
     *
     * @param bitmaps 用于初始化的位图列表
     */
    public BitmapSource(ArrayList bitmaps) {
        // Keeps the given list itself, so later changes through either reference are seen by both.
        this.bitmaps = bitmaps;
    }

    /**
     * 清除所有位图资源
     * 捕获异常并记录错误
     */
    @Override
    public void execute() {
        // Failures are reported, not rethrown.
        try {
            bitmaps.clear();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * 用第一个位图创建一个新的粒子实例
     *
     * @param rnd 随机数生成器
     * @return 新创建的粒子实例
     */
    @Override
    public Particle create(Random rnd) {
        // rnd is unused; an empty list throws IndexOutOfBoundsException.
        Bitmap bitmap = (Bitmap) bitmaps.get(0);
        return new Particle(bitmap);
    }
}
