/*
 * Empty generic base type pairing a parameter type with a TrackableModel subtype; it declares no
 * members.
 */
package com.dianping.ditingcollect;

import com.dianping.ditingcore.model.TrackableModel;

public abstract class Collector<T,P extends TrackableModel> {

}
