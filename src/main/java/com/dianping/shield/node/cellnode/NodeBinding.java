package com.dianping.shield.node.cellnode;

/**
 * What a feature binds a node adapter with.
 */
public class NodeBinding {
}
