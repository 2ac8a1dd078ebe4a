package com.sankuai.xm.integration.mediaeditor;

/**
 * Host media editor ("Proxy_MediaEditor"); the SDK code calls none of its members yet.
 */
public interface IMediaEditor {
}
