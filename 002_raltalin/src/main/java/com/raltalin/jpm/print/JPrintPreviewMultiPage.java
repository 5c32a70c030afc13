/*
 * Shows print preview pages on a gray GridBagLayout panel, either one page alone or every page of
 * the pageable in a grid. computePages() builds one JPrintPreviewPage per horizontal-by-vertical
 * slot, and every page shares the same mouse handler. Both render methods read from that list, so
 * it must be built before a page index is looked up. renderPage() rebuilds the list, sizes each
 * page through computeValues() and places the pages row by row. A click on a page finds its list
 * position and asks the owning JPrintPreview to open that page.
 */
package com.raltalin.jpm.print;

import com.raltalin.jpm.SwingCommon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

class JPrintPreviewMultiPage extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Raw list of JPrintPreviewPage components; a page's position in it is the page index used by
     * rendering and by clicks.
     */
    private List pages;

    private MouseListener mouseHandler;

    private CustomPageable pageable;

    private JPrintPreview preview;

    private Dimension preferredPageSize;

    public JPrintPreviewMultiPage(JPrintPreview preview) {
        super();
        this.preview = preview;
        this.mouseHandler = new MouseHandler();
        pages = new LinkedList();
        init();
    }

    public void setPageable(final CustomPageable pageable) {
        this.pageable = pageable;
        computePages();
        // After a new pageable is set, only its first page is shown.
        renderPage(0);
    }

    private void init() {
        setBackground(Color.GRAY);
        setOpaque(true);
        setLayout(new GridBagLayout());
    }

    /**
     * Replaces the list rather than clearing it, giving horizontal × vertical entries; the loop
     * order does not matter because every entry starts identical and gets its index only when
     * rendered.
     */
    void computePages() {
        pages = new LinkedList();
        for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {
            for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
                JPrintPreviewPage printPreviewPage = new JPrintPreviewPage();
                printPreviewPage.addMouseListener(mouseHandler);
                pages.add(printPreviewPage);
            }
        }
    }

    /**
     * pageIndex must be below pages.size() or the list lookup fails; with an empty list nothing is
     * replaced, and the panel is only revalidated and repainted.
     */
    public void renderPage(int pageIndex) {
        if (pages.size() != 0) {
            JPrintPreviewPage page = (JPrintPreviewPage) pages.get(pageIndex);
            page.setPageIndex(pageIndex);
            page.setPageable(pageable);
            Insets insets = new Insets(0, 0, 0, 0);
            // Removes any earlier grid or page so the chosen page is the only child and fills the
            // whole panel.
            this.removeAll();
            add(page, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                             GridBagConstraints.LINE_START,
                                             GridBagConstraints.BOTH,
                                             insets, 0, 0));
        }
        revalidate();
        repaint();
    }

    /**
     * Precompute basic values which are page-related
     */
    void computeValues() {
        PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();
        double width;
        double height;
        if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            width = pageFormat.getPaper().getWidth();
            height = pageFormat.getPaper().getHeight();
        } else {
            width = pageFormat.getPaper().getHeight();
            height = pageFormat.getPaper().getWidth();
        }
        int horizontalPages = pageable.getHorizontalNumberOfPages();
        int verticalPages = pageable.getVerticalNumberOfPages();
        // Ten pixels per page are taken off, matching the 5-pixel insets on both sides of each
        // page in renderPage(), plus 10 more around the grid.
        double multiPageHeight = getHeight() - verticalPages * 10 - 10;
        double multiPageWidth = getWidth() - horizontalPages * 10 - 10;
        double pageHeight = multiPageHeight / verticalPages;
        double pageWidth = multiPageWidth / horizontalPages;
        // The slot is shrunk to the paper's proportions. On an 800x600 panel with 2x1 pages the
        // slot is 385x580; portrait paper 612x792 gives a ratio of 0.77, which is above the slot's
        // 0.66, so the height becomes 385/0.77 ≈ 498.
        double ratio = width / height;
        double pageRatio = pageWidth / pageHeight;
        // force fit to window
        if (ratio < pageRatio) {
            //Size again by width
            pageWidth = pageHeight * ratio;
        } else {
            //Size again by height
            pageHeight = pageWidth / ratio;
        }
        // Truncating to int can shrink each page by under a pixel, and all pages share this one
        // Dimension instance.
        preferredPageSize = new Dimension((int) pageWidth, (int) pageHeight);
        // Visits horizontal × vertical entries in order, so the list must already hold at least
        // that many pages.
        int index = 0;
        for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
            for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {
                JPrintPreviewPage page = (JPrintPreviewPage) pages.get(index);
                page.setPreferredSize(preferredPageSize);
                index++;
            }
        }
    }


    /**
     * The order matters: computeValues() needs the fresh list from computePages() before the pages
     * are placed.
     */
    public void renderPage() {
        Insets insets = new Insets(5, 5, 5, 5);
        computePages();
        computeValues();
        this.removeAll();
        int index = 0;
        for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
            for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {
                JPrintPreviewPage page = (JPrintPreviewPage) pages.get(index);
                // index equals j * horizontal + i, so with 3 columns the page in column 1, row 2
                // gets index 7.
                page.setPageIndex(index);
                page.setPageable(pageable);
                add(page, new GridBagConstraints(i, j, 1, 1, 1.0, 1.0,
                                                 GridBagConstraints.LINE_START,
                                                 GridBagConstraints.BOTH,
                                                 insets, 0, 0));
                index++;
            }
        }
        revalidate();
        repaint();
    }


    private class MouseHandler implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            // The clicked page's list position equals the index it was given in renderPage(); a
            // source that is not in the list would give -1.
            int pageIndex = pages.indexOf(e.getSource());
            preview.toPage(pageIndex);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            //Empty
        }

        @Override
        public void mouseExited(MouseEvent e) {
            //Empty
        }

        @Override
        public void mousePressed(MouseEvent e) {
            //Empty
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            //Empty
        }
    }
}
