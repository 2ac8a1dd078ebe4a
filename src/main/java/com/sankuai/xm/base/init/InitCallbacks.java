/*
 * Holds the two hooks InitManager uses: a runner that schedules the async init task and a reporter
 * that receives per-module timing maps. DefaultCallbacks routes them to the shared thread pool and
 * stat reporter.
 */
package com.sankuai.xm.base.init;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;

import java.util.Map;

public class InitCallbacks {

    public TaskRunner taskRunner;
    public ReportCallback reporter;

    final static class DefaultCallbacks extends InitCallbacks {
        public DefaultCallbacks() {
            taskRunner = new TaskRunner() {
                @Override
                public void post(Runnable runnable) {
                    ThreadPoolWrapper.getInstance().executeTask(11, runnable);
                }
            };

            reporter = new ReportCallback() {
                @Override
                public void report(Map<String, Object> times) {
                    // Null maps are dropped; non-null ones are sent under the "execute_time" stat
                    // key.
                    if (times != null) {
                        DataReporterWrapper.getInstance().reportStat("execute_time", times);
                    }
                }
            };
        }
    }

    public interface TaskRunner {
        void post(Runnable runnable);
    }

    public interface ReportCallback {
        void report(Map<String, Object> times);
    }
}
