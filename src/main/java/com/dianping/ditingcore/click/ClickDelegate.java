/*
 * Accessibility delegate that turns click accessibility events into click reports. When the host
 * view sends TYPE_VIEW_CLICKED, the TrackableModel stored on the view through ViewTags is passed
 * to its handler's onClick.
 */
package com.dianping.ditingcore.click;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dianping.ditingcore.model.TrackableModel;
import com.dianping.ditingcore.util.ViewTags;

public class ClickDelegate extends View.AccessibilityDelegate {

  @Override
  public void sendAccessibilityEvent(View host, int eventType) {
    reportClick(host, eventType);
    // The super call keeps the event's normal delivery after reporting.
    super.sendAccessibilityEvent(host, eventType);
  }

  private void reportClick(View host, int eventType) {
    switch (eventType) {
      case AccessibilityEvent.TYPE_VIEW_CLICKED:
        TrackableModel model = ViewTags.getClickModel(host);
        // Views without a click model are ignored.
        if (model != null) {
          model.getHandler().onClick(model);
        }
        break;
      default:
        break;
    }
  }
}
