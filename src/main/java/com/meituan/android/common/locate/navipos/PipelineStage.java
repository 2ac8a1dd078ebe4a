/*
 * Base of a one-way chain of stages that share one LocationHistory. Each stage's process does its
 * own work and calls passToNext to forward the same point.
 */
package com.meituan.android.common.locate.navipos;

public abstract class PipelineStage {
    protected LocationHistory history;
    protected PipelineStage nextStage;

    public abstract void process(LocationPoint locationPoint);

    public PipelineStage(LocationHistory locationHistory, PipelineStage pipelineStage) {
        this.history = locationHistory;
        this.nextStage = pipelineStage;
    }

    public void passToNext(LocationPoint locationPoint) {
        PipelineStage pipelineStage = this.nextStage;
        // The last stage has no successor, so forwarding stops there.
        if (pipelineStage != null) {
            pipelineStage.process(locationPoint);
        }
    }
}
