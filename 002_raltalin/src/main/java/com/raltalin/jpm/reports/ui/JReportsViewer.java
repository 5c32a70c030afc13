/*
 * Shows a filled JasperReports print in a frame of its own, with PDF as the only save format. The
 * two shorter constructors pass on to the full one. The full constructor applies the locale,
 * builds the frame through initComponents, and then places a JRViewer in the center of the main
 * panel. exitForm runs when the window closes and either ends the JVM or tears the frame down.
 * After a teardown, viewer is null, so the zoom methods must not be called.
 */
package com.raltalin.jpm.reports.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.JRViewer;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;

public class JReportsViewer extends JFrame {
	private static final long serialVersionUID = 10200L;
	protected JRViewer viewer;
	private boolean isExitOnClose = false;

	public JReportsViewer(JasperPrint jrpr) {
		this(jrpr, true);
	}

	public JReportsViewer(JasperPrint jrpr, boolean isExitOnClose) {
		this(jrpr, isExitOnClose, null);
	}

	/**
	 * Creates a new report viewer frame that only offers PDF saving.
	 */
	public JReportsViewer(JasperPrint jrpr, boolean isExitOnClose, Locale aLocale) {
		if (aLocale != null) {
			setLocale(aLocale);
		} // if

		this.isExitOnClose = false;

		initComponents();

		// pnlMain must exist before this viewer is added to it, which is why initComponents runs
		// first.
		viewer = new JRViewer(jrpr, aLocale);
		List<JRSaveContributor> lPdf = new LinkedList<JRSaveContributor>();
		JRSaveContributor[] savers = viewer.getSaveContributors();
		// Keeps only the PDF contributors from the viewer's defaults; if there are none, the
		// viewer ends up with an empty save list.
		for (int i = 0; i < savers.length; i++)
			if (savers[i] instanceof JRPdfSaveContributor)
				lPdf.add(savers[i]);
		viewer.setSaveContributors(lPdf.toArray(new JRSaveContributor[0]));

		pnlMain.add(viewer, BorderLayout.CENTER);
	}

	private void initComponents() {

		pnlMain = new javax.swing.JPanel();

		setTitle("RationalPlan"); //$NON-NLS-1$
		setIconImage(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/logo_16.png")).getImage()); //$NON-NLS-1$
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm();
			}
		});

		pnlMain.setLayout(new java.awt.BorderLayout());

		getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);

		pack();

		// Compute dimensions and center on screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Scales a 750 by 550 point size to screen pixels: at 96 dpi the factor is 1.333, giving
		// 1000 by 733, and each side is then clipped to the screen.
		float resPP = (float) toolkit.getScreenResolution() / 72f;
		int width = (int) (750f * resPP);
		int height = (int) (550f * resPP);
		if (height > screenSize.getHeight())
			height = (int) screenSize.getHeight();
		if (width > screenSize.getWidth())
			width = (int) screenSize.getWidth();
		this.setSize(new Dimension(width, height));
		// Centers the frame; on a 1280 by 720 screen the example above becomes 1000 by 720, placed
		// at (140, 0).
		this.setLocation((screenSize.width - width) / 2,
				(screenSize.height - height) / 2);

	}

	void exitForm() {
		if (isExitOnClose) {
			System.exit(0);
		} else {
			setVisible(false);
			viewer.clear();
			viewer = null;
			getContentPane().removeAll();
			dispose();
		}
	}

	public void setZoomRatio(float zoom) {
		viewer.setZoomRatio(zoom);
	}

	public void setFitWidthZoomRatio() {
		viewer.setFitWidthZoomRatio();
	}

	public void setFitPageZoomRatio() {
		viewer.setFitPageZoomRatio();
	}

	public void viewReport() {
		setVisible(true);
	}

	private javax.swing.JPanel pnlMain;
}
