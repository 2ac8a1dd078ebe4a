package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call uploadPhoto (the performer reads none of them).
 */
public class UploadPhotoArgs {
}
