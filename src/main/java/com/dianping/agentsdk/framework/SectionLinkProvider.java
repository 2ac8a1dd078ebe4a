package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * How a section joins the sections before and after it, and the height and background of the
 * gaps above (header) and below (footer) it; a height below 0: the page's default.
 */
public interface SectionLinkProvider {
    enum NextLinkType {
        LINK_TO_NEXT, DISABLE_LINK_TO_NEXT
    }

    enum PreviousLinkType {
        LINK_TO_PREVIOUS, DISABLE_LINK_TO_PREVIOUS
    }

    PreviousLinkType linkPrevious(int section);

    NextLinkType linkNext(int section);

    float getSectionHeaderHeight(int section);

    float getSectionFooterHeight(int section);

    /** Background of the gap above the section. */
    Drawable getSectionHeaderDrawable(int section);

    /** Background of the gap below the section. */
    Drawable getSectionFooterDrawable(int section);
}
