package com.raltalin.util.macwidgets;

import com.explodingpixels.macwidgets.MacColorUtils;
import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Unified toolbar button UI that also shows the selected state, so a toggle button stays darkened
 * while selected.
 */
public class UnifiedToolbarToggleButtonUI extends UnifiedToolbarButtonUI {

    private static final Color PRESSED_BUTTON_MASK_COLOR = new Color(0, 0, 0, 128);

    private static final Color DISABLED_BUTTON_MASK_COLOR = new Color(255, 255, 255, 128);

    @Override
    protected void paintIcon(Graphics g, JComponent c, Rectangle bounds) {
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();

        // The icon is painted offscreen so the mask below only tints the icon's pixels and not the
        // toolbar behind it.
        BufferedImage buttonImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        // create a new buffered image graphics on which to paint the button.
        Graphics2D buttonGraphics = (Graphics2D) buttonImage.getGraphics();

        // paint the button icon.
        button.getIcon().paintIcon(c, buttonGraphics, 0, 0);

        // now paint the mask over the icon.
        buttonGraphics.setComposite(AlphaComposite.SrcAtop);

        // Disabled takes priority over selected: a disabled, selected button is lightened, not
        // darkened.
        if (!model.isEnabled()) {
            buttonGraphics.setColor(DISABLED_BUTTON_MASK_COLOR);
        } else if (model.isArmed() || model.isSelected()) {
            buttonGraphics.setColor(PRESSED_BUTTON_MASK_COLOR);
        } else {
            // the button is in an unselected state, so create a transparent
            // color.
            buttonGraphics.setColor(new Color(0, 0, 0, 0));
        }

        // With SrcAtop, fillRect tints only the pixels the icon already covers and leaves
        // transparent areas untouched.
        buttonGraphics.fillRect(0, 0, bounds.width, bounds.height);

        // dispose of the button graphics resources.
        buttonGraphics.dispose();

        // paint the buffered image which contains the button artwork to the
        // Graphics instance.
        g.drawImage(buttonImage, bounds.x, bounds.y, null);
    }

    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle bounds, String text) {
        // allocate a new Graphics instance on which to render.
        Graphics2D g2d = (Graphics2D) g.create();

        // Cast is safe only when this UI is installed on an AbstractButton.
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();

        FontMetrics fm = c.getFontMetrics(c.getFont());
        // create the color for the text, which is used to create the emboss
        // effect.
        Color webLookColor = model.isArmed() || model.isSelected() ? MacColorUtils.EMPTY_COLOR : EmphasizedLabelUI.DEFAULT_EMPHASIS_COLOR;
        // Drawn one pixel lower in the emphasis color to give the embossed look; pressed or
        // selected buttons use the empty color instead.
        g2d.setColor(webLookColor);

        // draw the web look text.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, -1, bounds.x, bounds.y + 1 + fm.getAscent());

        // if the button is enabled, create the text color.
        Color buttonTextColor = model.isEnabled() ? EmphasizedLabelUI.DEFAULT_FOCUSED_FONT_COLOR : EmphasizedLabelUI.DEFAULT_DISABLED_FONT_COLOR;
        g2d.setColor(buttonTextColor);

        // draw the "foreground" text, which is the primary text.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, -1, bounds.x, bounds.y + fm.getAscent());

        // dispose of the graphics resources we allocated earlier.
        g2d.dispose();
    }
}
