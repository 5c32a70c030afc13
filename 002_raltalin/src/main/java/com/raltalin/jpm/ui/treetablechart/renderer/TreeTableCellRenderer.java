package com.raltalin.jpm.ui.treetablechart.renderer;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Tree cell renderer of a tree table that clips its text to the width of the hierarchical
 * column, so long names end with "..." instead of being cut off.
 */
public class TreeTableCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final JXTreeTable treetable;

	private final Rectangle iconRect = new Rectangle();
	private final Rectangle textRect = new Rectangle();
	private final Rectangle itemRect = new Rectangle();

	public TreeTableCellRenderer(JXTreeTable treetable)
	{
		this.treetable = treetable;
	}

	/**
	 * Paints the clipped text, then restores the full text.
	 */
	@Override
	public void paint(Graphics g)
	{
		String text = super.getText();
		// itemRect starts from this renderer's bounds, so x is the indent where the node starts in
		// the column.
		getBounds(itemRect);
		// Available width is the column width minus the indent where the tree node starts.
		itemRect.width = treetable.getColumn(treetable.getHierarchicalColumn()).getWidth() - itemRect.x;
		// layoutCompoundLabel returns the text shortened with "..." to fit itemRect. iconRect and
		// textRect are filled as outputs and reused on every paint.
		String shortText = SwingUtilities.layoutCompoundLabel(this, g.getFontMetrics(), text, getIcon(), getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), itemRect, iconRect, textRect, getIconTextGap());
		try
		{
			// The full text is restored in finally, so getText and later layouts see the real name
			// even if painting throws.
			setText(shortText);
			super.paint(g);
		}
		finally
		{
			setText(text);
		}
	}
}
