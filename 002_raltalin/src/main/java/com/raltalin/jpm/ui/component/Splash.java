package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Displays startup logo.
 * 
 */
public final class Splash {
    /**
     * Invisible owner frame; the MediaTracker uses it as its component, and it is disposed
     * together with the window.
     */
    private Frame parent;
    private MediaTracker mediaTracker;
    private Image image;
    private SplashWindow window;
    /**
     * Total number of steps for a full bar; increaseStep divides the running step count by this
     * value.
     */
    private int steps;
    private int step;

    public Splash(int aSteps) {
        steps = aSteps;
        parent = new Frame();
        mediaTracker = new MediaTracker(parent);

        // VIEWER wins over MULTIPROJECT, so a viewer build always gets the viewer image;
        // SplashWindow picks its colours with the same precedence.
        if (!BuildFlags.VIEWER) {
            if (BuildFlags.MULTIPROJECT)
                image = Toolkit.getDefaultToolkit().getImage(getClass()
                        .getResource("/com/raltalin/jpm/ui/images/splash-multi.png"));
            else
                image = Toolkit.getDefaultToolkit().getImage(getClass()
                        .getResource("/com/raltalin/jpm/ui/images/splash-single.png"));
        } else
            image = Toolkit.getDefaultToolkit().getImage(getClass()
                    .getResource("/com/raltalin/jpm/ui/images/splash-viewer.png"));
    }

    /**
     * Must be called before setVisible, increaseStep or destroySplash, since it creates the window
     * that those methods use.
     */
    public void initSplash() {
        // description of the frame as large as the picture
        parent.setSize(image.getWidth(null), image.getHeight(null));
        // В центр экрана
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frame = parent.getBounds();
        // Centres the frame on the screen; for example, a 1920x1080 screen and a 600x400 frame
        // give the location (660, 340).
        parent.setLocation((screen.width - frame.width) / 2, (screen.height - frame.height) / 2);

        mediaTracker.addImage(image, 0); // loading picture

        // wait for loading picture
        try {
            // Blocks the calling thread until the image loads; if interrupted, the exception is
            // only logged and the window is still built.
            mediaTracker.waitForID(0);
        } catch (InterruptedException ie) {
            LOGGER.logException("Error:", ie);
        }

        window = new SplashWindow(parent, image);
    }

    public void destroySplash() {
        // Disposal runs later on the event dispatch thread, so paints already queued finish first;
        // the splash window goes before its parent frame.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                window.setVisible(false);
                window.dispose();
                parent.setVisible(false);
                parent.dispose();
            }
        });
    }

    public void setVisible(boolean value) {
        window.setVisible(value);
    }

    /**
     * For example, with steps = 10, a step of 3 followed by increaseStep(2) gives a ratio of 0.5,
     * and the bar fills half its interior.
     */
    public void increaseStep(int aDelta) {
        step += aDelta;
        window.setRatio((double) step / steps);
        window.repaint();
    }

    /**
     * Window to show.
     */
    private class SplashWindow extends JFrame {
        private static final long serialVersionUID = 1L;
        private Image image;
        /**
         * Bar geometry: 14 px high, its bottom 40 px above the window bottom, and inset 30 px from
         * each side.
         */
        private int barHeight = 14;
        private double ratio;
        private int horizontalMargin = 30;
        private int verticalMargin = 40;
        /**
         * The two border colours form a top-to-bottom gradient; the four background colours fill
         * the upper and lower halves of the progress bar.
         */
        private Color firstBorderColor;
        private Color secondBorderColor;
        private Color firstBckgndColor;
        private Color secondBckgndColor;
        private Color thirdBckgndColor;
        private Color forthBckgndColor;

        /**
         * The constructor shows the window immediately; its height is the image height plus
         * barHeight.
         */
        SplashWindow(Frame parent, Image aImage) {
            super(BuildFlags.getProductName());
            setIconImages(Utils.createIcons());
            if (!BuildFlags.VIEWER) {
                if (BuildFlags.MULTIPROJECT) {
                    firstBorderColor = new Color(132, 191, 132);
                    secondBorderColor = new Color(92, 153, 92);
                    // Green
                    firstBckgndColor = new Color(225, 240, 225);
                    secondBckgndColor = new Color(165, 217, 165);
                    thirdBckgndColor = new Color(118, 190, 118);
                    forthBckgndColor = new Color(131, 174, 131);
                } else {
                    firstBorderColor = new Color(191, 191, 131);
                    secondBorderColor = new Color(152, 152, 91);
                    // Yellow
                    firstBckgndColor = new Color(239, 239, 225);
                    secondBckgndColor = new Color(216, 216, 165);
                    thirdBckgndColor = new Color(189, 189, 145);
                    forthBckgndColor = new Color(182, 182, 136);
                }
            } else {
                firstBorderColor = new Color(219, 175, 131);
                secondBorderColor = new Color(186, 132, 79);
                // Orange
                firstBckgndColor = new Color(248, 228, 213);
                secondBckgndColor = new Color(232, 199, 166);
                thirdBckgndColor = new Color(218, 164, 110);
                forthBckgndColor = new Color(220, 157, 94);
            }

            ratio = 0;
            image = aImage;
            // set the size of the frame to the size of the picture plus the progress bar
            setUndecorated(true);
            setSize(image.getWidth(null), image.getHeight(null) + barHeight);

            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle window = getBounds();
            // When per-pixel translucency is available, a fully transparent background lets clear
            // areas of the image show through; any Throwable here is ignored, so the window still
            // opens with its default background.
            try {
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice gd = ge.getDefaultScreenDevice();
                boolean isPerPixelTranslucencySupported = gd.isWindowTranslucencySupported(
                        GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
                if (isPerPixelTranslucencySupported) 
                    setBackground(new Color(255,255,255,0));
            } catch (Throwable e) {
            }

            // The bounds were read after setSize, so the full window, bar included, is centred.
            setLocation((screen.width - window.width) / 2, (screen.height - window.height) / 2);

            // display the window
            setVisible(true);
        }

        public void setRatio(double value) {
            ratio = value;
        }

        /**
         * Refresh the progress bar.
         */
        public void repaint() {
            // Clips repainting to the bar interior, one pixel inside the border, so each progress
            // update leaves the image and text alone.
            super.repaint(horizontalMargin + 1, getHeight() - verticalMargin - barHeight + 1,
                    getWidth() - 2 * horizontalMargin - 1, barHeight - 1);
        }

        /**
         * Painting order matters: image, border, white interior, the two progress halves, and then
         * the text on top.
         */
        public void paint(Graphics graphics) {
            int arc = 3;
            if (image != null) {

                Graphics2D g2d = (Graphics2D) graphics;
                g2d.drawImage(image, 0, 0, this);

                // Gradient border except on macOS and Linux, which get the flat darker border
                // colour.
                if (!SystemUtilities.isOSMac() && !SystemUtilities.isOSLinux()) {
                    GradientPaint borderGradient = new GradientPaint(horizontalMargin,
                            getHeight() - verticalMargin - barHeight, firstBorderColor,
                            horizontalMargin, getHeight() - verticalMargin, secondBorderColor,
                            false);
                    g2d.setPaint(borderGradient);
                } else
                    g2d.setColor(secondBorderColor);

                g2d.drawRoundRect(horizontalMargin, getHeight() - verticalMargin - barHeight,
                        getWidth() - 2 * horizontalMargin, barHeight, arc, arc);

                Color defaultBckgndColor = new Color(255,255,255);
                g2d.setColor(defaultBckgndColor);
                // The white fill erases the previous progress before the new width is drawn.
                g2d.fillRect(horizontalMargin + 1, getHeight() - verticalMargin - barHeight + 1,
                        getWidth() - 2 * horizontalMargin - 1, barHeight - 1);

                GradientPaint firstBckgndGradient = new GradientPaint(horizontalMargin + 1,
                        getHeight() - verticalMargin - barHeight + 1, firstBckgndColor,
                        horizontalMargin + 1, getHeight() - verticalMargin - barHeight / 2,
                        secondBckgndColor, false);
                g2d.setPaint(firstBckgndGradient);
                // The upper half is the interior width times ratio, and barHeight / 2 = 7 px tall;
                // for example, a 500 px window has a 439 px interior, so a ratio of 0.5 fills 219
                // px.
                g2d.fillRect(horizontalMargin + 1, getHeight() - verticalMargin - barHeight + 1,
                        (int) ((getWidth() - 2 * horizontalMargin - 1) * ratio), barHeight / 2);

                GradientPaint secondBckgndGradient = new GradientPaint(horizontalMargin + 1,
                        getHeight() - verticalMargin - barHeight / 2 + 1, thirdBckgndColor,
                        horizontalMargin + 1, getHeight() - verticalMargin - 1, forthBckgndColor,
                        false);
                g2d.setPaint(secondBckgndGradient);
                // The lower half starts 8 px below the bar top and is 6 px tall, which leaves the
                // bottom border line untouched.
                g2d.fillRect(horizontalMargin + 1, getHeight() - verticalMargin - barHeight / 2
                        + 1, (int) ((getWidth() - 2 * horizontalMargin - 1) * ratio),
                        barHeight / 2 - 1);

                try {
                    // The font is read from the bundled TTF and registered on every paint; on
                    // failure a stack trace is printed and the text uses the current default font.
                    Font font = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream(
                            "/com/raltalin/jpm/ui/resources/DejaVuSans.ttf"));
                    font = font.deriveFont(Font.PLAIN, 10);
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                    g2d.setFont(font);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                g2d.setColor(new Color(0x54, 0x54, 0x54));
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

                String firstRow = "\u00a9 2003-" + com.raltalin.util.Utils.CURRENT_YEAR + " "
                        + Constants.getCompanyName();
                String secondRow = I18nTexts.I18N_RP.getString("copyright.message");
                String lastRow = I18nTexts.I18N_RP.getString("version.version") + " "
                        + JApplication.getApplicationVersion();
                // The text baselines are at 55, 40 and 25 px above the bar bottom's offset, so the
                // last row sits 11 px above the bar top.
                int initVPosition = getHeight() - verticalMargin - 55;
                // Each row is right-aligned: x is the window width, minus the margin, minus the
                // measured string width.
                g2d.drawString(firstRow, getWidth() - horizontalMargin
                        - g2d.getFontMetrics().stringWidth(firstRow), initVPosition);
                g2d.drawString(secondRow, getWidth() - horizontalMargin
                        - g2d.getFontMetrics().stringWidth(secondRow), initVPosition + 15);
                g2d.drawString(lastRow, getWidth() - horizontalMargin
                        - g2d.getFontMetrics().stringWidth(lastRow), initVPosition + 30);

            }
        }
    }
}
