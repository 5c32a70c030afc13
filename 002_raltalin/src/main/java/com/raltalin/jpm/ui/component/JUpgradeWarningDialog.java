/*
 * A license dialog that tells the user the current license is too old for this version and offers
 * three choices: enter a new serial, buy an upgrade, or download an older version. The constructor
 * passes its arguments to JLicenseRequestDialog and sizes the window from the UI font scale.
 * getInfoComponent builds the message panel from localized texts and two links that open pages
 * through the desktop browser. licenseProvided checks a license the user enters against
 * requiredVersion, stores it, and sets the continue button and the colored status line.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.JLink;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link javax.swing.JDialog} which informs the user that he must upgrade in order to use
 * jPlanningMonitor.
 */
public class JUpgradeWarningDialog extends JLicenseRequestDialog {

	public JUpgradeWarningDialog( int requiredVersion, int requiredUpgradeVersion, License license, Date upgradeTrialStart ) {

		super( license, upgradeTrialStart, requiredVersion, requiredUpgradeVersion, true );
		double scale = UIManager.getInstance( ).getFontScale( );
		if ( SystemUtilities.isOSMac( ) ) {
			// The window is taller on macOS; the cast truncates, so a scale of 1.25 gives a width
			// of 687 from 687.5.
			setSize( ( int ) ( 550 * scale ), ( int ) ( 320 * scale ) );
		} else {
			setSize( ( int ) ( 550 * scale ), ( int ) ( 270 * scale ) );
		}
	}

	// ------------------------------------------------------------------------
	// ABSTRACT METHODS DEFINITION
	// ------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent getInfoComponent( final License license, Date upgradeTrialStart ) {

		// create title
		String title = I18nTexts.I18N_MESSAGES.getString( "license.newer" );

		// create msg
		DateFormat df = new SimpleDateFormat( "dd-MM-yyyy" );
		// The pattern gives a two-digit day and month and a four-digit year, separated by dashes.
		String s = df.format( upgradeTrialStart );
		// These fill {0}, {1} and {2} in the localized pattern; a license for major version 3 puts
		// 4 in {1}, the next major version.
		Object[ ] arguments = { s, license.getMajorVersionNumber( ) + 1, browseButton.getText( ) };
		// MessageFormat treats single quotes as escapes, so an apostrophe in this resource text
		// must be doubled.
		String msg = MessageFormat.format( I18nTexts.I18N_MESSAGES.getString( "license.30Days.details" ), arguments );

		// create panel
		JPanel res = new JPanel( new GridBagLayout( ) );

		// These insets are shared by every cell in the grid; there is no padding on macOS and 3
		// pixels on other systems.
		Insets insets = null;
		if ( SystemUtilities.isOSMac( ) ) {
			insets = new Insets( 0, 0, 0, 0 );
		} else {
			insets = new Insets( 3, 3, 3, 3 );
		}

		// get icon
		Icon icon = javax.swing.UIManager.getIcon( "OptionPane.warningIcon" );
		// add icon
		res.add( new JLabel( icon ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0 ) );
		// add title
		res.add( new JLabel( title ), new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0 ) );
		// add msg
		res.add( new JLabel( msg ), new GridBagConstraints( 0, 1, 2, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
				insets, 0, 0 ) );

		// add new license panel
		JPanel newLicensePanel = new JPanel( );
		newLicensePanel.add( new JLabel( I18nTexts.I18N_MESSAGES.getString( "license.buyNewLicense" ) ) );
		final JLink upgradeLink = new JLink( I18nTexts.I18N_MESSAGES.getString( "license.here" ) );
		upgradeLink.addMouseListener( new MouseAdapter( ) {

			@Override
			public void mouseClicked( MouseEvent e ) {

				// Opening the browser runs on a new thread, so the click handler returns without
				// waiting for the browser to start.
				Thread thread = new Thread( ) {

					@Override
					public void run( ) {

						try {
							Desktop desktop = Desktop.getDesktop( );
							// A malformed link, a platform without desktop browsing, or a failed
							// launch all throw, and every case lands in the catch below.
							desktop.browse( new URI( getUpgradeLink( license ) ) );
						} catch ( Exception ex ) {
							LOGGER.logException( "Error:", ex );
							// On failure the link text becomes a "go to" hint with the application
							// site, so the user can still reach the page by hand.
							upgradeLink.setText( I18nTexts.I18N_RP.getString( "other.goTo" ) + " "
									+ JApplication.getApplicationSite( ) );
						}
					}
				};
				thread.start( );
			}
		} );
		newLicensePanel.add( upgradeLink );
		// Rows 2 and 3 span both columns with horizontal weight but fill NONE, so each panel keeps
		// its preferred size at the line start. The message row above has weight 1,1 and fill
		// BOTH, so it takes any spare height.
		res.add( newLicensePanel, new GridBagConstraints( 0, 2, 2, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0 ) );

		// add old version panel
		JPanel olderVersionPanel = new JPanel( );
		olderVersionPanel.add( new JLabel( I18nTexts.I18N_MESSAGES.getString( "license.downloadOlderVersion" ) ) );
		final JLink olderVersionLink = new JLink( I18nTexts.I18N_MESSAGES.getString( "license.here" ) );
		olderVersionLink.addMouseListener( new MouseAdapter( ) {

			@Override
			public void mouseClicked( MouseEvent e ) {

				Thread thread = new Thread( ) {

					@Override
					public void run( ) {

						try {
							Desktop desktop = Desktop.getDesktop( );
							// Same pattern as the upgrade link, but it opens the older-version
							// download page.
							desktop.browse( new URI( getDowngradeLink( license ) ) );
						} catch ( Exception ex ) {
							LOGGER.logException( "Error:", ex );
							olderVersionLink.setText( I18nTexts.I18N_RP.getString( "other.goTo" ) + " "
									+ JApplication.getApplicationSite( ) );
						}
					}
				};
				thread.start( );
			}
		} );
		olderVersionPanel.add( olderVersionLink );
		res.add( olderVersionPanel, new GridBagConstraints( 0, 3, 2, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0 ) );

		return res;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void licenseProvided( License license ) {

		// The last value always replaces the previous one, even when it is null.
		licenseProvided = license;
		String statusMsg = null;
		// A null license gets the invalid-serial message in red and keeps continue disabled.
		if ( license == null ) {
			continueButton.setEnabled( false );
			statusLabel.setForeground( new Color( 210, 30, 30 ) );
			statusMsg = I18nTexts.I18N_MESSAGES.getString( "license.serial.invalid" );
		} else if ( license.getMaxMajorVersionNumberAllowedToBeUsed( ) >= requiredVersion  ) {
			continueButton.setEnabled( true );
			statusLabel.setForeground( new Color( 30, 110, 30 ) );
			statusMsg = I18nTexts.I18N_MESSAGES.getString( "license.serial.valid" );
		} else {
			continueButton.setEnabled( false );
			statusLabel.setForeground( new Color( 210, 30, 30 ) );
			statusMsg = I18nTexts.I18N_MESSAGES.getString( "license.older" );
		}
		statusLabel.setText( statusMsg );

	}
}
