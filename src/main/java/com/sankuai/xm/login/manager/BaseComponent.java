package com.sankuai.xm.login.manager;

/**
 * Base of the login layer's components.
 */
public abstract class BaseComponent {
}
