package com.meituan.mars.floorrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Before;
import org.junit.Test;

public class FloorRecognizerTest {
    private long ts;

    @Before
    public void setUp() {
        FloorRecognizer.getInstance().reset();
        ts = 1000;
    }

    /** Feeds one sample a second, moving linearly from the last pressure to the target. */
    private double feed(FloorRecognizer recognizer, double from, double to, int seconds) {
        for (int i = 1; i <= seconds; i++) {
            ts += 1000;
            recognizer.feedSample(from + (to - from) * i / seconds, ts);
        }
        return to;
    }

    private FloorRecognizer started() {
        FloorRecognizer recognizer = FloorRecognizer.getInstance();
        recognizer.setEnabled(true);
        recognizer.setState(1);
        return recognizer;
    }

    @Test
    public void aPressureStepChangesTheFloorAndReturningSnapsBack() {
        FloorRecognizer recognizer = started();
        double p = feed(recognizer, 1000.0, 1000.0, 30);
        assertEquals(1, recognizer.getFloor());
        p = feed(recognizer, p, 1004.0, 8);
        p = feed(recognizer, p, p, 30);
        assertEquals(2, recognizer.getFloor());
        p = feed(recognizer, p, 1000.0, 8);
        feed(recognizer, p, p, 30);
        assertEquals(1, recognizer.getFloor());
    }

    @Test
    public void aStepBelowTheStartFloorSkipsFloorZero() {
        FloorRecognizer recognizer = started();
        double p = feed(recognizer, 1000.0, 1000.0, 30);
        p = feed(recognizer, p, 996.0, 8);
        feed(recognizer, p, p, 30);
        assertEquals(-1, recognizer.getFloor());
    }

    @Test
    public void theWindowSizeSetsHowManySamplesTheSlopeNeeds() {
        FloorRecognizer recognizer = started().setSampleWindow(40);
        double p = feed(recognizer, 1000.0, 1000.0, 30);
        p = feed(recognizer, p, 1004.0, 8);
        feed(recognizer, p, p, 30);
        // 68 samples: the 40-sample window still averages across the step, so no floor change
        assertEquals(1, recognizer.getFloor());
    }

    @Test
    public void samplesWhileDisabledOrNotInStateOneStartAgain() {
        FloorRecognizer recognizer = started();
        feed(recognizer, 1000.0, 1000.0, 5);
        recognizer.setState(0);
        recognizer.feedSample(1000.0, ts + 1000);
        assertNotSame(recognizer, FloorRecognizer.getInstance());
        assertEquals(1, FloorRecognizer.getInstance().getFloor());
    }

    @Test
    public void aKeptReferenceStillAnswersAfterAReset() {
        FloorRecognizer recognizer = started();
        feed(recognizer, 1000.0, 1000.0, 5);
        recognizer.setState(0);
        recognizer.feedSample(1000.0, ts + 1000);
        assertEquals(1, recognizer.setSampleWindow(20).getFloor());
    }
}
