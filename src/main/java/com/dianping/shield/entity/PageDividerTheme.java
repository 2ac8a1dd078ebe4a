package com.dianping.shield.entity;

/**
 * Divider height and colour for a whole page.
 */
public class PageDividerTheme {
}
