package com.dianping.agentsdk.framework;

/**
 * Section headers and footers, and how a section links to its neighbours.
 */
public interface HeaderFooterProvider {

    class HeaderInfo {
    }

    class FooterInfo {
    }

    enum PreviousLinkType {
        LINK_TO_PREVIOUS, DISABLE_LINK_TO_PREVIOUS
    }

    enum NextLinkType {
        LINK_TO_NEXT, DISABLE_LINK_TO_NEXT
    }
}
