/*
 * Checks that the client's monitoring reports reach a local report server. setUp points the
 * ReportScheduler singleton at that server. A message send must then produce a report naming
 * sendmessage, and a Tracer begin/end pair must produce one naming the trace. Each check flushes
 * the scheduler and polls until a matching report body appears, because reports are not expected
 * to arrive at once.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;

import com.example.reportserver.ReportServer;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.monitor.report.ReportScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private ImTestEnv env;
    private ReportServer reports;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
        reports = new ReportServer();
        // The scheduler is a process-wide singleton, so each test points it at its own fresh
        // server before anything is reported.
        ReportScheduler.getInstance().setReportUrl(reports.url("/report"));
    }

    @After
    public void tearDown() throws Exception {
        reports.stop();
        env.stop();
    }

    /**
     * Flushes pending reports first, then searches every body the server has received for the
     * substring. It returns false when none matches, which lets eventually retry after the next
     * flush.
     */
    private boolean reported(String text) {
        ReportScheduler.getInstance().flush();
        for (String report : reports.reports) {
            if (report.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendStatisticsAndCallTracesReachTheMonitorServer() throws Exception {
        env.login(7001, "t1");
        env.new Peer(7002, "t2");
        TextMessage text = new TextMessage();
        text.setText("counted");
        text.setSessionId(SessionId.obtain(7002, 0, 1, (short) 1, (short) 0));
        MessagingTest.Outcome outcome = new MessagingTest.Outcome();
        IMClient.getInstance().sendMessage(text, false, outcome);
        // Zero is the success code the outcome must carry before the send statistic is looked for.
        assertEquals(0, outcome.await());
        ImTestEnv.eventually(() -> reported("\"nm\":\"sendmessage\""));

        TraceInfo trace = Tracer.begin("jobs.sendText", new Object[]{"counted"});
        Tracer.end(trace);
        ImTestEnv.eventually(() -> reported("jobs.sendText"));
    }
}
