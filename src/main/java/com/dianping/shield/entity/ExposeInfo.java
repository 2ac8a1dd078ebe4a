package com.dianping.shield.entity;

/**
 * What an exposure pass hands to the callbacks it fires.
 */
public class ExposeInfo {
}
