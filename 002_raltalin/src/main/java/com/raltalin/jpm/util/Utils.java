package com.raltalin.jpm.util;

import com.raltalin.jpm.print.PrintManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Utils {

	/**
	 * Returns null when the logo file is missing or cannot be read.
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
	 * Parses the HTML and returns the document text written by DefaultEditorKit; parse errors are
	 * only printed, so bad input can give partial or empty text. The plainString value is not
	 * used.
	 */
	public static String HTML2PlainText(String html) {
		DefaultEditorKit rtf = new DefaultEditorKit();
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		HTMLDocument document = new HTMLDocument();
		try {
			// getBytes and new String both use the platform default charset.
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
			rtf.write(baos, document, 0, document.getLength());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		return new String(baos.toByteArray());
	}
}
