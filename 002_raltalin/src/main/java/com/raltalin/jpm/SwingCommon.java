/*
 * Holds static references to the document manager, the application and the configuration, shared
 * by the whole process; startup code must call each setter before the matching getter, which
 * otherwise returns null.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.ui.JApplication;

public class SwingCommon 
{
	private static DocumentManager projectDocumentManager;
	private static JApplication application;
	
	private static ConfigurationBasic configuration;
	
	public static void setProjectDocumentManager(DocumentManager documentManager)
	{projectDocumentManager = documentManager;}
	
	public static void setApplication(JApplication pApplication)
	{application = pApplication;}
	
	public static JApplication getApplication()
	{return application;}
	
	/**
	 * The stored manager is cast on every call, so this throws ClassCastException if the manager
	 * set is another DocumentManager type.
	 */
	public static CompanyDocumentManager getProjectDocumentManager()
	{return (CompanyDocumentManager)projectDocumentManager;}

	public static void setConfiguration(ConfigurationFilesBased config)
	{configuration = config;}
	
	public static ConfigurationBasic getConfiguration()
	{return configuration;}
}
