package com.raltalin.jpm.ui.component.util;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A read-only text field that looks like a JLabel, so that its text can be
 * selected, copied and pasted.
 */
public class JSelectableLabel extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param string
	 *            the label to display.
	 */
	public JSelectableLabel(String string) {

		super(string);

		setBorder(null);
		setOpaque(false);
		setEditable(false);

		setForeground(UIManager.getColor("Label.foreground"));
		setFont(UIManager.getFont("Label.font"));

		// Height is the font height plus 6 pixels; width is left to the text.
		int height = getFontMetrics(getFont()).getHeight();
		setMaximumSize(new Dimension(10000, height + 6));
		setPreferredSize(new Dimension(0, height + 6));
		setText(string);

	}

	/*
	 * @inheritDoc
	 */
	@Override
	public void setText(String string) {
		// Keeps the start of long text visible and sizes the field to the text width plus 4
		// pixels.
		super.setText(string);

		setCaretPosition(0);

		FontMetrics fontMetrics = getFontMetrics(getFont());

		int height = fontMetrics.getHeight();
		int width = fontMetrics.stringWidth(string) + 2;
		setPreferredSize(new Dimension(width + 2, height + 6));
	}
}
