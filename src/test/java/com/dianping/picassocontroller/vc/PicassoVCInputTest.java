/*
 * Tests the two ways of computing pages ahead of painting. PicassoVCInput.createObservable runs
 * each input's controller script and marks which inputs succeeded, and
 * PicassoInput.computePicassoInputList computes inputs that carry only a layout script. Results
 * arrive through a PicassoSubscriber, which the tests poll with waitFor. The computed model is
 * then checked, passed through a Parcel, and painted into a PicassoView, whose taps reach the
 * observer set on that view.
 */
package com.dianping.picassocontroller.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.rx.PicassoSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicassoVCInputTest {

    @Test
    public void inputsAreLaidOutAheadAndPaintedLater() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVCInput input = new PicassoVCInput();
        input.jsName = "counter";
        // counter-bundle.js comes from the test resources, and with initData naming Cy its title
        // reads "Hello Cy".
        input.jsContent = PicassoVcListenerTest.bundle("counter-bundle.js");
        input.initData = "{\"name\":\"Cy\"}";
        input.width = 300;
        input.height = 200;
        // This input has a name but no script. The batch is still delivered, and this input ends
        // with available false.
        PicassoVCInput empty = new PicassoVCInput();
        empty.jsName = "none";

        final List<List<PicassoVCInput>> results = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        PicassoVCInput.createObservable(activity, new PicassoVCInput[]{input, empty})
                .subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                    @Override
                    public void onNext(List<PicassoVCInput> result) {
                        // Records whether onNext ran on the main looper, which the test asserts
                        // below.
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                        results.add(result);
                    }
                });
        PicassoVcListenerTest.waitFor(() -> !results.isEmpty());
        assertTrue(onMain.get(0));
        // The result list holds the same input objects, filled in place.
        assertSame(input, results.get(0).get(0));
        assertTrue(input.available);
        assertFalse(empty.available);
        // For this bundle the computed root is a GroupModel whose first subview is the title text.
        GroupModel model = (GroupModel) input.controller.model;
        assertEquals("Hello Cy", ((TextModel) model.subviews[0]).text);

        // through a Parcel the computed model stays
        Parcel parcel = Parcel.obtain();
        input.writeToParcel(parcel, 0);
        // The Parcel is rewound to position 0 after writing, otherwise createFromParcel would
        // start reading at the end.
        parcel.setDataPosition(0);
        PicassoVCInput back = PicassoVCInput.CREATOR.createFromParcel(parcel);
        assertEquals("counter", back.jsName);
        assertTrue(back.available);
        assertEquals("Hello Cy", ((TextModel) ((GroupModel) back.getModel()).subviews[0]).text);

        PicassoView view = new PicassoView(activity);
        // Painting uses the model computed earlier, and afterwards the controller is attached to
        // this view.
        view.paintPicassoInput(input);
        assertEquals("Hello Cy", ((TextView) view.findViewWithTag("title")).getText().toString());
        assertSame(view, input.controller.getPicassoView());
        input.destroy();
    }

    @Test
    public void layoutOnlyInputsTellTheirViewsObserverOfActions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoInput input = new PicassoInput();
        input.name = "card";
        // The key 3 and the input's name "card" come back in the observer call, together with the
        // method name click. The empty onClick is still enough for the tap to be reported.
        input.layoutString = "Picasso.controller({ layout: function () { return { type: 'text', tag: 'buy', key: 3,"
                + " width: 80, height: 20, text: this.initData.label, onClick: function () {} }; } });";
        input.jsonData = "{\"label\":\"Buy\"}";
        final List<PicassoInput> done = new ArrayList<>();
        PicassoInput.computePicassoInputList(activity, new PicassoInput[]{input}).subscribe(new PicassoSubscriber<List<PicassoInput>>() {
            @Override
            public void onNext(List<PicassoInput> result) {
                done.addAll(result);
            }
        });
        PicassoVcListenerTest.waitFor(() -> !done.isEmpty());
        assertTrue(input.isComputeSuccess);

        PicassoView view = new PicassoView(activity);
        final List<String> heard = new ArrayList<>();
        // The observer receives key, picassoId, methodName and param, and here picassoId is the
        // input's name.
        view.setObserver((key, picassoId, methodName, param) -> heard.add(key + " " + picassoId + " " + methodName));
        view.setPicassoInput(input);
        assertEquals("Buy", ((TextView) view.findViewWithTag("buy")).getText().toString());
        view.findViewWithTag("buy").performClick();
        // One tap gives exactly one entry.
        assertEquals("[3 card click]", heard.toString());
    }
}
