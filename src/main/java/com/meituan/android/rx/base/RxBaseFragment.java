/*
 * Publishes each fragment lifecycle step as a FragmentEvent on a BehaviorSubject, which hands its
 * latest event to each new subscriber. Start-up callbacks emit after calling super, so the
 * fragment is already in that state when listeners hear of it. Tear-down callbacks emit before
 * calling super, so listeners react while the fragment is still in the earlier state.
 */
package com.meituan.android.rx.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sankuai.android.spawn.base.BaseFragment;
import com.trello.rxlifecycle.FragmentEvent;

import rx.subjects.BehaviorSubject;

public class RxBaseFragment extends BaseFragment {
    /**
     * Created in the constructor, so events from onAttach onward are captured; a subscriber that
     * joins late first sees only the most recent event.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject;

    public RxBaseFragment() {
        this.lifecycleSubject = BehaviorSubject.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super.onPause so anything bound to PAUSE reacts before the base class
        // pauses.
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
