package com.raltalin.jpm.ui.component.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Implements a link which when the cursor is over the link, the text is underlined. The text does not
 * have to be in HTML format as the underline is added when the mouse enters the link.
 */
public class JLink extends JLabel {

    private static final long serialVersionUID = 1L;

    private static final Color COLOR = new Color(0x1C5B86);

    /** the text without underline */
    private String originalText;


    /**
     * @see javax.swing.JLabel#JLabel(java.lang.String, javax.swing.Icon, int)
     */
    public JLink(final String text, final Icon icon, final int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        this.originalText = text;
        setForeground(COLOR);

        // Underline on hover is done by wrapping the text in HTML and restoring the plain text on
        // exit.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(final MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
                setText(originalText);
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // bypass setText so the text without underline is kept
                if (originalText != null) {
                    // super.setText is used so that originalText keeps the plain text. Calling
                    // this class's setText would store the HTML-wrapped string and nest the
                    // wrapping again on the next hover.
                    JLink.super.setText("<html><u>"+originalText+"</u></html>");
                }
            }

        });

    }

    /**
     * @see javax.swing.JLabel#JLabel(String, int)
     */
    public JLink(final String text, final int horizontalAlignment) {
        this(text,null,horizontalAlignment);
    }

    /**
     * @see javax.swing.JLabel#JLabel(String)
     */
    public JLink(final String text) {
        this(text,null,LEADING);
    }

    /**
     * @see javax.swing.JLabel#JLabel(Icon, int)
     */
    public JLink(final Icon image, final int horizontalAlignment) {
        this(null,image,horizontalAlignment);
    }

    /**
     * @see javax.swing.JLabel#JLabel(Icon)
     */
    public JLink(final Icon image) {
        this(null,image,CENTER);
    }

    /**
     * @see javax.swing.JLabel#JLabel()
     */
    public JLink() {
        this("",null,LEADING);

    }

    @Override
    public void setText(final String text) {
        super.setText(text);
        // Programmatic text changes become the new plain text that is restored when the mouse
        // leaves.
        originalText = text;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling restores the link colour that the constructor set.
        if (enabled) {
            setForeground(COLOR);
        } else {
            setForeground(Color.GRAY);
        }
    }

}
