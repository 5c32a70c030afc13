package com.raltalin.jpm;

/**
 * Lets non-graphical code raise a warning without depending on Swing.
 */
public interface WarningDialog
{
	/**
	 * This method is intended to be used by non graphical application to display messages
	 * @param pTitle- The dialog title
	 * @param pMessage- The message to be displayed
	 * @param pOptions- The options to be previewed.
	 */
	public void warningDialog(String pTitle, String pMessage, Object[] pOptions);

}
