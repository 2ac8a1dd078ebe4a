/*
 * A Sampler that also takes frame data through onSample; the parameter is a plain Object, so
 * implementations must cast it.
 */
package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.sampler.Sampler;

public interface FpsListener extends Sampler {

    void onSample(Object frameMetrics);
}
