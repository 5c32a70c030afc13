/*
 * Assorted Swing helpers: loading the print logo, converting HTML to plain text, choosing the
 * application icon set from build flags, and binding ESC to hide a dialog. The methods are static
 * and independent of one another.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.print.PrintManager;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Utils {

	/**
	 * Returns null when the configured logo file is missing or cannot be read. Read errors are
	 * swallowed, and ImageIO.read also yields null without an exception when no reader handles the
	 * format.
	 */
	public static Image loadLogo() {
		PrintManager printManager = PrintManager.getInstance();
		BufferedImage logo = null;
		File logoFile = new File(printManager.getCompanyLogo());
		if (logoFile.exists()) {
			try {
				logo = ImageIO.read(logoFile);
			} catch (IOException ioe) {
			}
		}
		return logo;
	}

	/**
	 * Parses the HTML into an HTMLDocument, then has DefaultEditorKit write that document's text
	 * without markup. Parse or write errors are printed, and whatever was produced so far,
	 * possibly an empty string, is returned.
	 */
	public static String HTML2PlainText(String html) {
		DefaultEditorKit rtf = new DefaultEditorKit();
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		HTMLDocument document = new HTMLDocument();
		try {
			// getBytes uses the platform default charset, and the result is decoded with the same
			// default.
			htmlKit.read(new ByteArrayInputStream(html.getBytes()), document, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String plainString = "";
		try {
			plainString = document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// DefaultEditorKit writes the document as plain text, so only its text content, not
			// the tags, reaches baos.
			rtf.write(baos, document, 0, document.getLength());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		return new String(baos.toByteArray());
	}

    /**
     * Viewer builds get the viewer set; otherwise MULTIPROJECT chooses the multi or single set.
     * Each set is loaded from classpath images in six sizes.
     */
    public static List<Image> createIcons() {
        Image i16 = null;
        Image i32 = null;
        Image i46 = null;
        Image i64 = null;
        Image i128 = null;
        Image i256 = null;

        // VIEWER is checked first, so a viewer build ignores MULTIPROJECT.
        if ( !BuildFlags.VIEWER ) {
        	
            if ( BuildFlags.MULTIPROJECT ) {
                i16 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_16x16.png" ) ).getImage();
                i32 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_32x32.png" ) ).getImage();
                i46 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_46x46.png" ) ).getImage();
                i64 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_64x64.png" ) ).getImage();
                i128 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_128x128.png" ) ).getImage();
                i256 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/multi_256x256.png" ) ).getImage();
            } else {
                i16 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_16x16.png" ) ).getImage();
                i32 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_32x32.png" ) ).getImage();
                i46 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_46x46.png" ) ).getImage();
                i64 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_64x64.png" ) ).getImage();
                i128 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_128x128.png" ) ).getImage();
                i256 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/single_256x256.png" ) ).getImage();
            }
        } else {
            i16 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_16x16.png" ) ).getImage();
            i32 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_32x32.png" ) ).getImage();
            i46 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_46x46.png" ) ).getImage();
            i64 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_64x64.png" ) ).getImage();
            i128 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_128x128.png" ) ).getImage();
            i256 = new ImageIcon( Utils.class.getResource( "/com/raltalin/jpm/ui/images/viewer_256x256.png" ) ).getImage();
        }

        // The list holds the six images in size order, from 16x16 to 256x256.
        List<Image> icons = new LinkedList<Image>();
        icons.add( i16 );
        icons.add( i32 );
        icons.add( i46 );
        icons.add( i64 );
        icons.add( i128 );
        icons.add( i256 );
        return icons;
    }

    /**
     * Bind ESC key to hide the dialog window.
     */
    public static void addEscapeListener( final JDialog dialog ) {
        // The action goes on the root pane's maps with WHEN_IN_FOCUSED_WINDOW, so ESC works
        // whichever child component has focus.
        JRootPane rootPane = dialog.getRootPane();
        ActionMap actionMap = rootPane.getActionMap();

        actionMap.put( "escape", new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // Only hides the dialog; it is not disposed and can be shown again.
                dialog.setVisible( false );
            }
        } );

        InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );

        // Modifiers 0 binds plain ESC only, so Shift+ESC and similar combinations are not matched.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "escape" );
    }
}
