package com.raltalin.jpm.ui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A <code>JSplitButton</code> is a normal <code>JButton</code>, but with an
 * arrow button that opens a <code>JPopupMenu</code>. The button works in two
 * modes:
 * <ul>
 * <li><code>BUTTON</code>: Normal button</li>
 * <li><code>MENU</code>: Opens the popup directly</li>
 * </ul>
 */
public class JSplitButton extends JButton {

	/**
	 * Button mode. Opens the <code>JPopupMenu</code> only pressing on the arrow
	 * area, functioning the rest of the button as <code>JButton</code>.
	 */
	public static final Mode BUTTON = Mode.BUTTON;

	/**
	 * Menu mode. This mode always displays a <code>JPopupMenu</code>.
	 */
	public static final Mode MENU = Mode.MENU;

	private Mode mode;
	/**
	 * Alignment kept here, because the overridden setters never pass it to the superclass.
	 */
	private int alignment = CENTER;
	private int imageWidth;
	private int gap = 0;
	private int separatorGap = 1;
	private boolean fireBlocked;
	private boolean popupVisible;
	private boolean mouseIn;

	private JPopupMenu popup;

	private transient MouseListener originalMouseListener;
	private transient MouseListener handlerMouseListener;
	private PopupMenuListener popupMenuHandler = new PopupMenuHandler();

	/**
	 * Default constructor.
	 */
	public JSplitButton() {
		this(null, BUTTON);
	}

	/**
	 * Constructor with an <code>Action</code>.
	 * 
	 * @param action
	 *            the <code>Action</code> to attach.
	 */
	public JSplitButton(Action action) {
		this(action, BUTTON);
	}

	/**
	 * Constructor with an <code>Action</code> and the button mode.
	 * 
	 * @param action
	 *            the <code>Action</code> to attach.
	 * @param mode
	 *            The button mode
	 */
	public JSplitButton(Action action, Mode mode) {
		super(action);

		// Fall back to BUTTON mode when no mode is given
		if (mode != null) {
			this.mode = mode;
		} else {
			this.mode = BUTTON;
		}

		// Obtain and insert the arrow icon image
		URL imageURL = getClass().getResource("/com/raltalin/jpm/ui/images/dropdown.png");

		// No left margin, small right margin
		Insets margin = getMargin();
		margin.right = 4;
		margin.left = 0;
		setMargin(margin);

		// Align icon to the right
		super.setHorizontalTextPosition(LEFT);
		// The final overrides would ignore or redirect these calls, so super is used to put the
		// arrow icon at the right edge.
		super.setHorizontalAlignment(RIGHT);

		ImageIcon icon = new ImageIcon(imageURL);

		imageWidth = icon.getIconWidth();
		super.setIcon(icon);
		setFocusPainted(false);

		// Replace the original mouse listener with a wrapping handler
		originalMouseListener = getMouseListeners()[0];
		removeMouseListener(originalMouseListener);
		addMouseListener(getHandlerMouseListener());

		// To resize icon text gap according to action text
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ev) {
				reajustTextGap();
			}
		});
	}

	private void showPopup() {
		// A disabled button neither opens the popup nor blocks the next action.
		if (!isEnabled()) {
			return;
		}

		popupVisible = true;
		// Opening the popup suppresses the action, until a release lands left of the separator.
		fireBlocked = true;

		Dimension s = getSize();
		getPopup().show(this, 0, s.height);
	}

	/**
	 * Obtain the <code>JPopupMenu</code> associated to this button. If the
	 * popup menu does not exists a new one is created.
	 * 
	 * @return The associated popup <code>JPopupMenu</code>.
	 */
	private JPopupMenu getPopup() {
		if (popup == null) {
			popup = new JPopupMenu();
			popup.addPopupMenuListener(new PopupMenuListener() {

				public void popupMenuCanceled(PopupMenuEvent e) {
					popupVisible = false;
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// A click on the button closes the popup before the release arrives. Keeping
					// popupVisible true makes that release close the popup instead of reopening
					// it.
					if (mouseIn) {
						// Restore visible state, so mouse listener performs the
						// correct action
						popupVisible = true;
					} else {
						popupVisible = false;
					}
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}

		return popup;
	}

	/**
	 * Removes the current <code>JPopupMenu</code> and replaces it with the
	 * specified <code>JPopupMenu</code>.
	 * 
	 * @param menu
	 *            The menu to set.
	 */
	public void setPopup(JPopupMenu menu) {
		if (popup != null) {
			popup.removePopupMenuListener(popupMenuHandler);
		}
		popup = menu;
		// menu must not be null.
		popup.addPopupMenuListener(popupMenuHandler);
	}

	// Readjust gap size between text and icon
	private void reajustTextGap() {
		FontMetrics fontMetrics = getFontMetrics(getFont());
		String text = null;

		Dimension size;
		// Before the button is shown its size is zero, so the preferred size is used.
		if (isShowing()) {
			size = getSize();
		} else {
			size = getPreferredSize();
		}

		Insets insets = getInsets();
		// The 3 is the width of the separator painted in paintComponent. With gap 0 and
		// separatorGap 1 this is 4.
		int splitButtonSize = gap + 3 + separatorGap;
		// Example: width 100, insets 5 and 5, icon 10, split 4 gives a bar of 76.
		int barWidth = size.width - insets.left - insets.right - imageWidth - splitButtonSize;
		int textWidth = getText() == null ? 0 : fontMetrics.stringWidth(getText());

		if (alignment == LEFT) {
			// Pushes the icon to the right edge. Text 40 wide: 76 - 40 + 4 = 40.
			super.setIconTextGap(barWidth - textWidth + splitButtonSize);
		} else {
			if (alignment == CENTER) {
				// Centres the text in the bar. Text 40 wide: 38 - 20 + 4 = 22.
				super.setIconTextGap((barWidth / 2) - (textWidth / 2)
						+ splitButtonSize);
			} else {
				if (alignment == RIGHT) {
					// Simply set the arrow to the left
					super.setIconTextGap(splitButtonSize);
				}
			}
		}
	}

	/**
	 * You cannot change this method. The icon is placed always in the right
	 * edge, as an arrow to open the popup menu.
	 */
	@Override
	public final void setHorizontalTextPosition(int textPosition) {
	}

	/**
	 * You can set three possible justifications for the text: LEFT, CENTER and
	 * RIGHT.
	 */
	@Override
	public final void setHorizontalAlignment(int alignment) {
		// LEADING and TRAILING are rejected as well.
		if (alignment != LEFT && alignment != CENTER && alignment != RIGHT) {
			throw new IllegalArgumentException();
		}

		this.alignment = alignment;

		reajustTextGap();
	}

	/**
	 * You cannot change this method. You can only change the gap between the
	 * text and the split separator.
	 * 
	 * @param iconTextGap
	 *            Not affected!
	 */
	@Override
	public final void setIconTextGap(int iconTextGap) {
	}

	@Override
	public Dimension getMinimumSize() {
		// Without an explicit minimum, the minimum equals the computed preferred size, so layouts
		// never squeeze away the arrow.
		if (isMinimumSizeSet()) {
			return super.getMinimumSize();
		} else {
			return calculatePreferredSize();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		} else {
			return calculatePreferredSize();
		}
	}

	private Dimension calculatePreferredSize() {
		Dimension d = super.getPreferredSize();
		// Adds room for the arrow icon and separator, using the same terms as reajustTextGap.
		d.width += gap + imageWidth + separatorGap + 3;
		return d;
	}

	/**
	 * Fires the action unless it is blocked after opening the popup menu.
	 * 
	 * @param e
	 *            <code>ActionEvent</code> fired
	 */
	@Override
	protected final void fireActionPerformed(ActionEvent e) {
		if (!fireBlocked) {
			super.fireActionPerformed(e);
		}
	}

	/**
	 * Obtain the button mode.
	 * 
	 * @return Button mode.
	 */
	public Mode getMode() {
		return mode;
	}

	/**
	 * Paints the separator between the button and the arrow in
	 * <code>BUTTON</code> mode.
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Only the BUTTON mode splits the component
		if (mode.equals(BUTTON)) {
			Dimension s = getSize();
			Insets i = getInsets();

			// Simply draw a line between button side and the arrow
			int x = s.width - i.right - imageWidth - getIconTextGap() / 2;
			// The line keeps 6 pixels clear at the top and bottom.
			int y = 6;

			g.setColor(Color.white);
			g.fillRect(x, y, 3, s.height - 2 * y);
			g.setColor(Color.gray);
			g.drawLine(x + 1, y, x + 1, s.height - y);
		}
	}

	private MouseListener getHandlerMouseListener() {
		if (handlerMouseListener == null) {
			handlerMouseListener = new MouseListener() {

				public void mouseClicked(MouseEvent e) {
					originalMouseListener.mouseClicked(e);
				}

				public void mouseEntered(MouseEvent e) {
					mouseIn = true;
					originalMouseListener.mouseEntered(e);
				}

				public void mouseExited(MouseEvent e) {
					mouseIn = false;
					originalMouseListener.mouseExited(e);
				}

				public void mousePressed(MouseEvent e) {
					originalMouseListener.mousePressed(e);
				}

				public void mouseReleased(MouseEvent e) {
					int x = getSize().width - getInsets().right - imageWidth - getIconTextGap() / 2;

					// Opens the popup when it is closed and the release is in MENU mode or right
					// of the separator.
					if (!popupVisible
							&& (mode.equals(MENU) || e.getPoint().x > x)) {
						// First time pressed or MENU mode
						if (isEnabled()) {
							showPopup();
						}
					} else {
						// Already pressed, and then released
						getPopup().setVisible(false);
						popupVisible = false;
					}

					// Cleared before the wrapped listener's release, which is where the button
					// fires its action.
					if (mode.equals(BUTTON) && e.getPoint().x < x) {
						// Allow action on the button
						fireBlocked = false;
					}

					originalMouseListener.mouseReleased(e);
				}
			};
		}

		return handlerMouseListener;
	}

	/**
	 * Same state handling as the listener in getPopup, but attached to menus passed to setPopup.
	 */
	private class PopupMenuHandler implements PopupMenuListener {

		public void popupMenuCanceled(PopupMenuEvent e) {
			popupVisible = false;
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			if (mouseIn) {
				// Restore visible state, so mouse listener performs the correct
				// action
				popupVisible = true;
			} else {
				popupVisible = false;
			}
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}
	}

	/**
	 * Button mode
	 */
	public static enum Mode {
		/**
		 * Button mode. Opens the <code>JPopupMenu</code> only pressing on the
		 * arrow area, functioning the rest of the button as
		 * <code>JButton</code>.
		 */
		BUTTON,
		/**
		 * Menu mode. This mode always displays a <code>JPopupMenu</code>.
		 */
		MENU;
	}
}
