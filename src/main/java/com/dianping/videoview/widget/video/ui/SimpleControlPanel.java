/*
 * Base video control panel that, after inflation, finds each PanelItem among its descendant views,
 * links it to itself and keeps it as a status listener. The current PanelStatus changes through
 * setPanelStatus, which notifies the items, while dispatchPanelStatus runs the subclass hook for
 * the current status. Seekable seek bars report drags here; their progress is mapped onto the
 * player's duration through the MediaPlayerControl, which also updates time labels. An optional
 * delayed runnable turns the light off after a configurable idle delay.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.imagemanager.utils.CollectionSnapshots;
import com.dianping.videoview.widget.control.MediaPlayerControl;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.TimeTextItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class SimpleControlPanel extends RelativeLayout
  implements SeekBar.OnSeekBarChangeListener
{
  protected MediaPlayerControl mediaPlayerControl;
  /**
   * Backed by a WeakHashMap, so listeners are held weakly, duplicates collapse, and an entry
   * disappears once its listener is otherwise unreachable.
   */
  private final Set<PanelStatusListener> panelStatusListeners = Collections.newSetFromMap(new WeakHashMap<>());
  /**
   * setAutoOffLightEnabled keeps this as the inverse of autoOffLightEnabled; the starting values
   * leave auto light-off off.
   */
  private boolean autoOffDisabled = true;
  private boolean autoOffLightEnabled = false;
  private final Runnable autoLightOffRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      SimpleControlPanel.this.turnLightOff();
    }
  };

  private ArrayList<PanelItem> panelItems = new ArrayList<>();
  /**
   * Milliseconds, passed to postDelayed.
   */
  private int autoLightOffDelayTime = 3000;
  /**
   * True while the user drags the seek bar; progress changes then update only the time text, and
   * the seek happens on release.
   */
  private boolean seekTracking = false;
  private boolean hidden;
  private SimpleControlPanel.PanelStatus panelStatus = SimpleControlPanel.PanelStatus.IDLE;

  public SimpleControlPanel(Context context)
  {
    this(context, null, 0);
  }

  public SimpleControlPanel(Context context, @Nullable AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public SimpleControlPanel(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr)
  {
    super(context, attributeSet, defStyleAttr);
  }

  /**
   * Depth-first walk: each PanelItem child is registered, and any ViewGroup child, including one
   * that is also a PanelItem, is searched recursively.
   */
  private void collectPanelItems(ViewGroup viewGroup)
  {
    if (viewGroup == null)
      return;
    int count = viewGroup.getChildCount();
    for (int i = 0; i < count; i++)
    {
      View child = viewGroup.getChildAt(i);
      if ((child instanceof PanelItem))
      {
        ((PanelItem)child).setControlPanelParent(this);
        this.panelItems.add((PanelItem)child);
        this.panelStatusListeners.add((PanelItem)child);
        if ((child instanceof PanelSeekBar))
        {
          // seek bar progress is measured in thousandths of the duration
          ((PanelSeekBar)child).setMax(1000);
          // Only seekable bars get this panel as their change listener.
          if (((PanelSeekBar)child).isSeekable())
            ((PanelSeekBar)child).setOnSeekBarChangeListener(this);
        }
        ((PanelItem)child).onPanelStatusChanged(SimpleControlPanel.PanelStatus.IDLE, SimpleControlPanel.PanelStatus.IDLE);
      }
      if ((child instanceof ViewGroup))
        collectPanelItems((ViewGroup)child);
    }
  }

  public void setPanelStatus(SimpleControlPanel.PanelStatus panelStatus)
  {
    // Setting the same status does nothing, so listeners hear only real transitions. The field is
    // updated before notifying, so a listener calling getPanelStatus sees the new value.
    if (panelStatus != this.panelStatus)
    {
      SimpleControlPanel.PanelStatus oldStatus = this.panelStatus;
      this.panelStatus = panelStatus;
      // listeners are notified from a snapshot of the set
      Iterator iterator = CollectionSnapshots.snapshot(this.panelStatusListeners).iterator();
      while (iterator.hasNext())
        ((SimpleControlPanel.PanelStatusListener)iterator.next()).onPanelStatusChanged(this.panelStatus, oldStatus);
    }
  }

  public void cancelAutoLightOff()
  {
    removeCallbacks(this.autoLightOffRunnable);
  }

  /**
   * setPanelStatus never calls this, so callers first change the status and then dispatch, as
   * turnLightOff does.
   */
  protected void dispatchPanelStatus()
  {
    switch (this.panelStatus)
    {
    case IDLE:
      onIdle();
      break;
    case NOT_IN_FRONT:
      onNotInFront();
      break;
    case LIGHT_ON:
      onLightOn();
      break;
    case LIGHT_OFF:
      onLightOff();
      break;
    case END_OF_PLAY:
      onEndOfPlay();
      break;
    default:
      break;
    }
  }

  /**
   * Returns the internal list itself, so a caller's changes affect the panel's own item loops.
   */
  public ArrayList<PanelItem> getAllPanelItems()
  {
    return this.panelItems;
  }

  public int getAutoLightOffDelayTime()
  {
    return this.autoLightOffDelayTime;
  }

  public MediaPlayerControl getMediaPlayerControl()
  {
    return this.mediaPlayerControl;
  }

  public SimpleControlPanel.PanelStatus getPanelStatus()
  {
    return this.panelStatus;
  }

  public boolean isHidden()
  {
    return this.hidden;
  }

  protected void onEndOfPlay()
  {
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Clearing first means a repeated inflate finish does not list items twice; the listener set
    // dedupes on its own.
    this.panelItems.clear();
    collectPanelItems(this);
  }

  protected void onIdle()
  {
  }

  protected void onLightOff()
  {
  }

  protected void onLightOn()
  {
  }

  protected void onNotInFront()
  {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.mediaPlayerControl != null))
    {
      // Progress is in thousandths: a 90000 ms duration at progress 250 gives 90000 * 250 / 1000 =
      // 22500 ms. The long cast stops duration times progress from overflowing int.
      int position = (int)((long)this.mediaPlayerControl.getDuration() * progress / 1000L);
      Iterator<PanelItem> iterator = this.panelItems.iterator();
      while (iterator.hasNext())
      {
        PanelItem item = iterator.next();
        if ((item instanceof TimeTextItem))
          ((TimeTextItem)item).updateText(position, this.mediaPlayerControl.getDuration());
      }
      // During a drag only the labels move; user changes made outside a drag seek at once.
      if (!this.seekTracking)
        this.mediaPlayerControl.seekTo(position, true);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    this.seekTracking = true;
    // Cancelling here means the light-off timer cannot fire mid-drag.
    cancelAutoLightOff();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    this.seekTracking = false;
    if (this.mediaPlayerControl != null)
    {
      // The final seek uses the bar's progress at release, with the same thousandths mapping.
      int position = (int)((long)this.mediaPlayerControl.getDuration() * seekBar.getProgress() / 1000L);
      this.mediaPlayerControl.seekTo(position, true);
    }
    if (this.autoOffLightEnabled)
      scheduleAutoLightOff();
  }

  public void scheduleAutoLightOff()
  {
    // Cancelling first leaves at most one pending light-off, and each call restarts the delay from
    // now.
    cancelAutoLightOff();
    if (!this.autoOffDisabled)
      postDelayed(this.autoLightOffRunnable, this.autoLightOffDelayTime);
  }

  public void setAutoLightOffDelayTime(int autoLightOffDelayTime)
  {
    this.autoLightOffDelayTime = autoLightOffDelayTime;
  }

  public void setAutoOffLightEnabled(boolean autoOffLightEnabled)
  {
    this.autoOffLightEnabled = autoOffLightEnabled;
    this.autoOffDisabled = !autoOffLightEnabled;
  }

  public void setFullScreen(boolean fullScreen)
  {
    Iterator<PanelItem> iterator = this.panelItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      PanelItem item = iterator.next();
      if ((item instanceof FullscreenItem))
        ((FullscreenItem)item).setCurrentStatus(fullScreen ? 1 : 0);
    }
  }

  public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl)
  {
    this.mediaPlayerControl = mediaPlayerControl;
  }

  public void setMuteIcon(boolean mute)
  {
    Iterator<PanelItem> iterator = this.panelItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      PanelItem item = iterator.next();
      if ((item instanceof VolumnItem))
        ((VolumnItem)item).setCurrentStatus(mute ? 0 : 1);
    }
  }

  public void setVideoDuration(int duration)
  {
    Iterator<PanelItem> iterator = this.panelItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      PanelItem item = iterator.next();
      // Only time labels of type 411 are reset to position 0 with the new duration.
      if (((item instanceof TimeTextItem)) && (item.getType() == 411))
        ((TimeTextItem)item).updateText(0, duration);
    }
  }

  public void turnLightOff()
  {
    cancelAutoLightOff();
    // When the status is already LIGHT_OFF, nothing is notified or dispatched, though the pending
    // timer is still cancelled.
    if (this.panelStatus != PanelStatus.LIGHT_OFF)
    {
      setPanelStatus(PanelStatus.LIGHT_OFF);
      dispatchPanelStatus();
    }
  }

  public static abstract interface PanelStatusListener
  {
    /**
     * Receives the new status first, then the previous one.
     */
    public abstract void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus);
  }

  public static enum PanelStatus
  {
    IDLE,
    NOT_IN_FRONT,
    LIGHT_ON,
    LIGHT_OFF,
    END_OF_PLAY
  }
}
