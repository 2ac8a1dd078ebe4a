package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call previewImage (the performer reads none of them).
 */
public class PreviewImageArgs {
}
