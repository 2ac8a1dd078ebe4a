package com.sankuai.model.notify;

/** Tells observers that the data behind a request changed. */
public interface DataNotifier {
}
