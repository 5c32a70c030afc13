/*
 * Holds the page layout settings for printing and draws the frame shared by every printed page.
 * Margins, logo sizes and company name are read from the application configuration and written
 * back to it, while the header flag, zoom and date interval sit in static fields that other
 * printers read without an instance. The single instance comes from getInstance, and loadSettings
 * must run before the margin getters return configured values, since those int fields start at
 * zero. printBorders, printTop and printBottom all measure from a page origin at (0,0): first the
 * top band, then a printable area of pageHeight plus 2, then the bottom band, so they line up only
 * when given the same pageWidth and pageHeight.
 */
package com.raltalin.jpm.print;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.RepaintManager;

public class PrintManager {

	public static final double SCALE = 1.3;

	private static PrintManager instance;

	/**
	 * Size at which printTop draws the company logo; logoWidth also shifts the company name to the
	 * right of the logo.
	 */
	private int logoWidth;
	private int logoHeight;

	/**
	 * Size of the application logo drawn at the top right in viewer builds; configuration does not
	 * back these, and only the height has a setter.
	 */
	private int applicationLogoWidth = 32;
	private int applicationLogoHeight = 32;

	/**
	 * Margin bands around the printable area, in the same units as pageWidth and pageHeight; top
	 * is the header band height and bottom is the footer band height.
	 */
	private int top;
	private int bottom;
	private int left;
	private int right;

	/**
	 * The column header is printed on every page; the settings are shared, so the Gantt and sheet
	 * printers read them statically.
	 */
	private static boolean showHeader;
	/**
	 * Has no setter here, so it stays true.
	 */
	private boolean showRowHeader = true;
	/**
	 * Public and static, so setZoom changes the value that every reader of PrintManager.ZOOM sees.
	 */
	public static double ZOOM = 1.0;

	/**
	 * Print date range shared statically; nothing here gives it a default, so both stay null until
	 * the static setters run.
	 */
	private static Date startInterval;
	private static Date endInterval;

	/**
	 * Print placeholders the user fills in, keyed by name.
	 */
	public enum Placeholder {
		Custom1, Custom2, Custom3;

		public static Placeholder[] asList() {
			return values();
		}
	}

	/**
	 * EnumMap keeps at most one value per placeholder; getPlaceholderValue returns null for a
	 * placeholder never set.
	 */
	private final java.util.Map<Placeholder, String> placeholderValues = new java.util.EnumMap<Placeholder, String>(Placeholder.class);

	public static Integer[] zoomLevels = { 25, 50, 75, 100, 125, 150, 175, 200 };

	/**
	 * Path of logo.png inside the settings directory, built once with the instance;
	 * uploadCompanyLogo writes or deletes this file. A configuration that is not file-based makes
	 * the cast throw ClassCastException.
	 */
	private String companyLogo = ((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory() + System.getProperty("file.separator") + "logo.png";

	private String companyName;

	/**
	 * Private, so getInstance is the only way in; it also sets the static header flag to true.
	 */
	private PrintManager() {
		showHeader = true;
	}

	/**
	 * Each margin and size is parsed with Integer.valueOf from the setting's string form, so a
	 * non-numeric value throws NumberFormatException and leaves the fields after it unchanged.
	 */
	public void loadSettings() {
		ConfigurationBasic config = SwingCommon.getConfiguration();
		top = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_TOP).toString());
		bottom = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_BOTTOM).toString());
		left = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_LEFT).toString());
		right = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_RIGHT).toString());
		logoWidth = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_LOGO_WIDTH).toString());
		logoHeight = Integer.valueOf(config.getValue(ConfigurationSetting.PRINT_LOGO_HEIGHT).toString());
		companyName = config.getValue(ConfigurationSetting.PRINT_COMPANY_NAME).toString();
	}

	/**
	 * Inverse of loadSettings: each value is written back as its decimal string, so a store
	 * followed by a load returns the same numbers.
	 */
	public void storeSettings() {
		ConfigurationBasic config = SwingCommon.getConfiguration();
		config.setValue(ConfigurationSetting.PRINT_TOP, "" + top);
		config.setValue(ConfigurationSetting.PRINT_BOTTOM, "" + bottom);
		config.setValue(ConfigurationSetting.PRINT_LEFT, "" + left);
		config.setValue(ConfigurationSetting.PRINT_RIGHT, "" + right);
		config.setValue(ConfigurationSetting.PRINT_LOGO_WIDTH, "" + logoWidth);
		config.setValue(ConfigurationSetting.PRINT_LOGO_HEIGHT, "" + logoHeight);
		config.setValue(ConfigurationSetting.PRINT_COMPANY_NAME, companyName);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PrintManager getInstance() {
		if (instance == null) {
			instance = new PrintManager();
		}
		return instance;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public double getZoom() {
		return ZOOM;
	}

	public void setZoom(double zoom) {
		ZOOM = zoom;
	}

	public String getPlaceholderValue(Placeholder placeholder) {
		return placeholderValues.get(placeholder);
	}

	public void setPlaceholderValue(Placeholder placeholder, String value) {
		placeholderValues.put(placeholder, value);
	}

	public void setLogoWidth(int logoWidth) {
		this.logoWidth = logoWidth;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public int getLogoWidth() {
		return logoWidth;
	}

	public void setLogoHeight(int logoHeight) {
		this.logoHeight = logoHeight;
	}

	public int getApplicationLogoWidth() {
		return applicationLogoWidth;
	}

	public int getApplicationLogoHeight() {
		return applicationLogoHeight;
	}

	public void setApplicationLogoHeight(int applicationLogoHeight) {
		this.applicationLogoHeight = applicationLogoHeight;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * Copies the chosen file over the stored logo in 1024-byte chunks, replacing any earlier logo;
	 * an empty name deletes the stored logo instead. A null name throws NullPointerException at
	 * the equals check, and I/O errors are only printed.
	 */
	public void uploadCompanyLogo(String fileName) {
		if (!fileName.equals("")) {
			File sourceFile = new File(fileName);
			File destinationFile = new File(companyLogo);

			InputStream in;
			OutputStream out;

			try {
				in = new FileInputStream(sourceFile);
				out = new FileOutputStream(destinationFile);

				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of file, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File f = new File(companyLogo);
			f.delete();
		}
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	// Disables double buffering in the component's repaint manager
	private static void disableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	// Re-enables double buffering in the component's repaint manager
	private static void enableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}

	/**
	 * Temporarily turns double buffering off (except on Mac), paints the
	 * component and turns it back on.
	 */
	public static void bufferAndPaint(Graphics2D g2d, Component c) {

		// Checked once so that the re-enable step runs exactly when the disable step ran.
		boolean osMac = SystemUtilities.isOSMac();

		if (!osMac) disableDoubleBuffering(c);
		// With buffering off, Swing paints straight into the print graphics rather than through an
		// offscreen image.
		c.paint(g2d);

		if (!osMac) enableDoubleBuffering(c);
	}

	public static boolean isShowHeader() {
		return showHeader;
	}

	public static void setShowHeader(boolean showHeader) {
		PrintManager.showHeader = showHeader;
	}

	/**
	 * Alias of isShowHeader: both this pair and the static pair read and write the same static
	 * flag.
	 */
	public boolean isRepeatColumnHeader() {
		return showHeader;
	}

	public void setRepeatColumnHeader(boolean repeatColumnHeader) {
		showHeader = repeatColumnHeader;
	}

	public boolean isShowRowHeader() {
		return showRowHeader;
	}

	public static Date getStartInterval() {
		return startInterval;
	}

	public static void setStartInterval(Date startInterval) {
		PrintManager.startInterval = startInterval;
	}

	public static Date getEndInterval() {
		return endInterval;
	}

	public static void setEndInterval(Date endInterval) {
		PrintManager.endInterval = endInterval;
	}

	/**
	 * Draws the top band. The company logo goes at (1,1) at the configured logo size. The company
	 * name follows in bold 20 pt, one descent right of the logo, with its baseline one descent
	 * above the header line at top + 1. Viewer builds also draw the application logo and name
	 * right-aligned: with pageWidth 500, left 20 and name width 100, the name starts at x = 422. A
	 * null company name makes drawString throw NullPointerException, and the caller's font is
	 * restored at the end.
	 */
	public void printTop(Graphics2D g2d, double pageWidth, double pageHeight) {

		Font font = g2d.getFont();

		String companyName = getCompanyName();

		Image img = Utils.loadLogo();

		// draw logo
		if (img != null) g2d.drawImage(img, 1, 1, getLogoWidth(), getLogoHeight(), null);

		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 20));
		int d = g2d.getFontMetrics().getDescent();

		// company name
		g2d.drawString(companyName, 1 + getLogoWidth() + d, 1 + getTop() - d);

		// application logo and name
		if (BuildFlags.VIEWER) {

			String softwareName = "RationalPlan";

			int l = g2d.getFontMetrics().stringWidth(softwareName);

			// draw logo
			g2d.drawImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/raltalin/jpm/ui/images/logo_32.png")), (int) ((pageWidth) + 2 + getLeft() - l - d - getApplicationLogoWidth()), getTop() - getApplicationLogoHeight(), getApplicationLogoWidth(), getApplicationLogoHeight(), null);
			g2d.drawString(softwareName, (int) ((pageWidth) + 2 + getLeft() - l), 1 + getTop() - d);
		}

		g2d.setFont(font);
	}

	/**
	 * Writes the footer on one baseline, one descent above the page bottom line at 2 + pageHeight
	 * + top + bottom + 1. The project and manager names go at the left. Page number, page count
	 * and today's date go right-aligned: width a is subtracted from the right border x. pageIndex
	 * is zero-based, so index 0 of 3 prints 1/3.
	 */
	public void printBottom(Graphics2D g2d, double pageWidth, double pageHeight, Task currentTask, CustomPageable customPageable, int pageIndex) {
		String temp = I18nTexts.I18N_RP.getString("project") + ": " + currentTask.getName() + "     " + I18nTexts.I18N_RP.getString("print.manager") + ": " + currentTask.getManagerName();
		int d = g2d.getFontMetrics().getDescent();
		g2d.drawString(temp, 1, (int) (2 + pageHeight + getTop() + getBottom() + 1 - d));

		// MMM gives the short month name in the default locale.
		DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

		temp = I18nTexts.I18N_RP.getString("print.page") + ": " + (pageIndex + 1) + "/" + customPageable.getNumberOfPages() + "     " + I18nTexts.I18N_RP.getString("print.date") + ": " + dateFormat.format(new Date());

		int a = g2d.getFontMetrics().stringWidth(temp);
		g2d.drawString(temp, (int) (getLeft() + 2 + pageWidth + getRight() + 1 - a), (int) (getTop() + 2 + pageHeight + getBottom() + 1 - d));
	}

	/**
	 * Draws four horizontal lines and two verticals, at x = 0 and at x = left + 2 + pageWidth +
	 * right + 1. With top 40, bottom 30 and pageHeight 700, the horizontals fall at y = 0, 41
	 * (below the header), 742 (below the content) and 773 (page bottom).
	 */
	public void printBorders(Graphics2D g2d, double pageWidth, double pageHeight) {

		// top
		g2d.drawLine(0, 0, getLeft() + 2 + (int) pageWidth + getRight() + 1, 0);
		// header bottom
		g2d.drawLine(0, getTop() + 1, getLeft() + 2 + (int) pageWidth + getRight() + 1, getTop() + 1);
		// text bottom
		g2d.drawLine(0, (int) (2 + getTop() + pageHeight), getLeft() + 2 + (int) pageWidth + getRight() + 1, (int) (2 + getTop() + pageHeight));
		// page bottom
		g2d.drawLine(0, (int) (2 + pageHeight + getTop() + getBottom() + 1), getLeft() + 2 + (int) pageWidth + getRight() + 1, (int) (2 + getTop() + pageHeight + getBottom() + 1));
		// left
		g2d.drawLine(0, 0, 0, (int) (2 + pageHeight + getTop() + getBottom() + 1));

		// right
		g2d.drawLine(getLeft() + 2 + (int) pageWidth + getRight() + 1, 0, +getLeft() + 2 + (int) pageWidth + getRight() + 1, (int) (2 + pageHeight + getTop() + getBottom() + 1));
	}
}
