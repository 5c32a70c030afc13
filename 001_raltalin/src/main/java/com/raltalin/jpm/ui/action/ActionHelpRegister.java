/*
 * Opens the license request dialog for the serial number saved in the client configuration.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.ui.component.JLicenseRequestDialog;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionHelpRegister extends AbstractAction {

	private static final long serialVersionUID = 1L;
	
	public ActionHelpRegister()
  {
        // The product name from BuildFlags fills the help.register message pattern, "..." is
        // appended to the label, and the mnemonic is the character R.
        Object[] arguments = { BuildFlags.getProductName() };
    
        this.putValue(Action.NAME,MessageFormat.format(I18nTexts.I18N_ACTIONS.getString("help.register"), arguments) + "...");
        this.putValue(Action.MNEMONIC_KEY, new Integer('R'));
    }

	@Override
	public void actionPerformed(ActionEvent ae)
	{
        ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common.getConfiguration();
        // Requires the file-based client configuration. The SERIAL_NUMBER value goes to SNManager
        // as it is, and the License it resolves is passed to the dialog with null and false as the
        // other arguments.
        String serialNumber = (String) clientConfiguration.getValue(ConfigurationSetting.SERIAL_NUMBER);
        License license = SNManager.getInstance().getLicense(serialNumber);

        LOGGER.log("Ask for the license file");
        JLicenseRequestDialog dialog =  new JLicenseRequestDialog(license, null, false);
        dialog.setVisible(true);
        LOGGER.log("dialog dismissed.");
	}
  
}
