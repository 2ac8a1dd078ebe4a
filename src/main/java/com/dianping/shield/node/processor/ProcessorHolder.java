/*
 * Builds the two processing chains once and hands them out. Rows go through six steps (item link,
 * title, subtitle, footer, hot zones, expose), and sections go through four (cells, divider,
 * style, expose). Each chain passes the same item and target object to every step until one
 * returns true. The first step of the section chain receives this holder.
 */
package com.dianping.shield.node.processor;

import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.processor.impl.row.RowExposeProcessor;
import com.dianping.shield.node.processor.impl.row.RowFooterProcessor;
import com.dianping.shield.node.processor.impl.row.RowHotZoneProcessor;
import com.dianping.shield.node.processor.impl.row.RowProcessor;
import com.dianping.shield.node.processor.impl.row.RowSubtitleProcessor;
import com.dianping.shield.node.processor.impl.row.RowTitleProcessor;
import com.dianping.shield.node.processor.impl.section.SectionCellProcessor;
import com.dianping.shield.node.processor.impl.section.SectionDividerProcessor;
import com.dianping.shield.node.processor.impl.section.SectionExposeProcessor;
import com.dianping.shield.node.processor.impl.section.SectionStyleProcessor;
import com.dianping.shield.node.useritem.RowItem;
import com.dianping.shield.node.useritem.SectionItem;

/**
 * The processing chains that turn a module's SectionItem and RowItems into ShieldSection and
 * ShieldRows.
 */
public class ProcessorHolder {
    private final Processor rowProcessor = new RowItemProcessor();
    private final Processor sectionProcessor = new SectionCellProcessor(this);

    public ProcessorHolder() {
        // setNext returns the step it was given, so each call appends to the end and the order
        // written here is the order of processing.
        rowProcessor.setNext(new RowTitleProcessor()).setNext(new RowSubtitleProcessor()).setNext(new RowFooterProcessor())
                .setNext(new RowHotZoneProcessor()).setNext(new RowExposeProcessor());
        sectionProcessor.setNext(new SectionDividerProcessor()).setNext(new SectionStyleProcessor()).setNext(new SectionExposeProcessor());
    }

    public Processor getRowProcessor() {
        return rowProcessor;
    }

    public Processor getSectionProcessor() {
        return sectionProcessor;
    }

    /**
     * The ShieldSection of a module's section at {@code sectionIndex} of its page.
     */
    public ShieldSection createSection(SectionItem item, int sectionIndex) {
        // Placing the rows first means every row item already knows its section and its index (-1
        // header, -2 footer) when the steps read them.
        item.attach(sectionIndex);
        ShieldSection section = new ShieldSection();
        sectionProcessor.startProcess(item, section);
        return section;
    }

    /** First row step: the row remembers the item it was built from. */
    private static class RowItemProcessor extends RowProcessor {
        @Override
        protected boolean processRow(RowItem rowItem, ShieldRow shieldRow) {
            // Stored so SectionNode.cellAt can read each cell's data through the row; false means
            // this step does not intercept.
            shieldRow.rowItem = rowItem;
            return false;
        }
    }
}
