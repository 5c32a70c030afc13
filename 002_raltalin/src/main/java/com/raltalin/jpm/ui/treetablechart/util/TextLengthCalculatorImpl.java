/*
 * Measures string widths in pixels by laying text out with a Graphics2D's font and render context.
 * An instance holds one graphics object and lazily builds a State from its render context and
 * font; two States are equal when both parts match.
 */
package com.raltalin.jpm.ui.treetablechart.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

public class TextLengthCalculatorImpl implements TextLengthCalculator {
	public static int getTextLength(Graphics graphics, String text) {
		// TextLayout rejects empty text, so an empty string returns 0 without building a layout.
		if (text.length() == 0) {
			return 0;
		}
		FontRenderContext frc = ((Graphics2D)graphics).getFontRenderContext();
		Font font = graphics.getFont();
		TextLayout layout = new TextLayout(text, font, frc);
		// The bounds width is truncated, then 1 is added: a width of 12.7 gives 13.
		return ((int)layout.getBounds().getWidth()) + 1;
	}

	private Graphics2D myGraphics;
	private State myState;

	public TextLengthCalculatorImpl(Graphics graphics) {
		if (graphics != null) {
			setGraphics(graphics);
		}
	}

	@Override
	public void setGraphics(Graphics graphics) {
		myGraphics = (Graphics2D)graphics;
		// Clearing the cached State makes the next getState call rebuild it from the new graphics.
		myState = null;
	}

	@Override
	public int getTextLength(String text) {
		return getTextLength(myGraphics, text);
	}

	@Override
	public Object getState() {
		if (myState == null) {
			myState = new State(
				myGraphics.getFontRenderContext(),
				myGraphics.getFont()
			);
		}
		return myState;
	}

	static class State  {
		Object context;
		Object font;

		State(Object context, Object font) {
			this.context = context;
			this.font = font;
			if (context == null) {
				throw new NullPointerException();
			}
			if (font == null) {
				throw new NullPointerException();
			}
		}

		@Override
		public boolean equals(Object obj) {
			State target = (State)obj;
			if (target == null) {
				return false;
			}

			return target.context.equals(context) && target.font.equals(font);
		}

		@Override
		public int hashCode() {
			// Hashing only the font is consistent with equals, because equal States always have
			// equal fonts.
			return font.hashCode();
		}
	}
}
