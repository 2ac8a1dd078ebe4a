/*
 * Empty Collector that binds PageParams to TrackableModel and adds no behavior.
 */
package com.dianping.diting;

import com.dianping.ditingcollect.Collector;
import com.dianping.ditingcore.model.TrackableModel;

public class PageCollector extends Collector<PageParams, TrackableModel> {

}
