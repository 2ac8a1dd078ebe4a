/*
 * Merges the agent, position, expose, scroll-state and divider-theme contracts into one type.
 */
package com.dianping.shield.bridge.feature

interface FeatureBridge: AgentFinder, GlobalPositionProvider, ItemPositionProvider, ExposeCaller, ScrollStateProvider, PageDividerThemeSetter
