/*
 * Plugs the Swing company loader singleton into the shared XML load and save logic.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.dB.xml.CompanyLoader;
import com.raltalin.jpm.dB.xml.swing.CompanyLoaderSwing;

/**
 * ProjectIO for xml files
 */

public class ProjectIoXmlSwing extends ProjectIoXmlBase
{
	@Override
	protected CompanyLoader getCompanyLoaderInstance()
	{
		return CompanyLoaderSwing.getInstance();
	}
}
