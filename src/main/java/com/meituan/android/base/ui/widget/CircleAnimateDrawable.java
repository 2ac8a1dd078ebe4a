/*
 * Reveals a newly selected state drawable through a growing circle drawn over the previous one.
 * Each added drawable is wrapped in an AlphaIgnoreWrapDrawable. onStateChange records the drawable
 * shown before a change, and draw reads the current drawable's alpha as the transition progress.
 * Once alpha reaches 255, only the current drawable is drawn.
 */
package com.meituan.android.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * 以圆形扩散方式切换状态的动画效果
 */
public class CircleAnimateDrawable extends StateListDrawable {

    /**
     * One path is reused for every frame, so draw resets it before adding each circle.
     */
    private Path path;

    private Drawable lastDrawable;

    public Drawable getLastDrawable() {
        return lastDrawable;
    }

    public CircleAnimateDrawable() {
        path = new Path();
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        // 使用一个代理drawable将原始的drawable替换
        super.addState(stateSet, new AlphaIgnoreWrapDrawable(drawable));
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        Drawable currentDrawable = getCurrent();
        // 需要在调用StateListDrawable的onStateChanged方法之前先获取当前的Drawable对象
        boolean res = super.onStateChange(stateSet);
        if (res) {
            // Updated only when super reports a real change, so unchanged states keep the previous
            // transition source.
            lastDrawable = currentDrawable;
        }
        return res;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable current = getCurrent();
        Drawable last = lastDrawable;
        if (last != null && current != null) {
            // SDK 19以下通过AlphaIgnoreWrapDrawable获取透明度
            float progress = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? current.getAlpha() : ((AlphaIgnoreWrapDrawable)current).getAlpha()) / 255.0f);
            if (progress < 1.0f) {
                // 变换状态的过程中大部分都在这里运行
                // 留一个圆出来
                float radius = progress * (current.getBounds().width() / 2);
                path.reset();
                path.addCircle(current.getBounds().centerX(), current.getBounds().centerY(), radius, Path.Direction.CW);
                int count = canvas.save();
                // DIFFERENCE keeps the old drawable outside the circle. Restoring each save stops
                // the two clips from combining.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                last.draw(canvas);
                canvas.restoreToCount(count);
                count = canvas.save();
                canvas.clipPath(path);
                current.draw(canvas);
                canvas.restoreToCount(count);
            } else {
                // 过渡已完成，后面所有都直接运行这里
                current.draw(canvas);
            }
        } else if (current != null) {
            // 第一次刷新，或者状态刷新
            current.draw(canvas);
        }
    }
}
