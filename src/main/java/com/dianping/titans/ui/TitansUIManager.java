package com.dianping.titans.ui;

/**
 * The look a host gives its pages (the web container keeps the default look).
 */
public class TitansUIManager {
}
