/*
 * Fills the inherited typeToProjectIO table, which maps each FileType to the handler object for
 * that format. RRP, settings and the proprietary format are registered in every build. The MS
 * Project XML, MPP, MPT and MPX handlers and the XLS handler are added only when BuildFlags
 * reports a non-server build.
 */
package com.raltalin.jpm.core.io.client;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOMSP;
import com.raltalin.jpm.core.io.ProjectIOMSMPX;
import com.raltalin.jpm.core.io.ProjectIOMSXML;
import com.raltalin.jpm.core.io.ProjectIOManager;
import com.raltalin.jpm.core.io.ProjectIORRP;
import com.raltalin.jpm.core.io.ProjectIOSettings;
import com.raltalin.jpm.core.io.ProjectIOXLS;
import com.raltalin.jpm.core.io.ProjectIoXmlSwing;

import java.util.Hashtable;

public class ClientProjectIOManager extends ProjectIOManager
{
    @Override
	protected void fillHash()
	{
		// A new Hashtable replaces any earlier table, so each call rebuilds the mapping from
		// scratch instead of adding to old entries.
		typeToProjectIO = new Hashtable<>();

		typeToProjectIO.put(FileType.RRP, new  ProjectIORRP());
		typeToProjectIO.put(FileType.SETTINGS, new  ProjectIOSettings());
		typeToProjectIO.put(FileType.PROPRIETARY, new  ProjectIoXmlSwing());

		// MS Project and Excel formats are only available outside server builds
		if (!BuildFlags.isServerBuild())
		{
		typeToProjectIO.put(FileType.MSPROJECT_XML, new  ProjectIOMSXML());
		// MPP and MPT use the same handler class, but each type gets its own ProjectIOMSP
		// instance.
		typeToProjectIO.put(FileType.MSPROJECT_MPP, new  ProjectIOMSP());
		typeToProjectIO.put(FileType.MSPROJECT_MPT, new  ProjectIOMSP());
		typeToProjectIO.put(FileType.MSPROJECT_MPX, new  ProjectIOMSMPX());

		typeToProjectIO.put(FileType.XLS, new ProjectIOXLS());
		}
    }



}
