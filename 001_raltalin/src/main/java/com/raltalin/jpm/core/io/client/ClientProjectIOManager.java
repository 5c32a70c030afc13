/*
 * Registers the client's ProjectIO handlers: four file types always, and the XRP, MS Project and
 * XLS types only when this is not a server build.
 */
package com.raltalin.jpm.core.io.client;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOMSMPP;
import com.raltalin.jpm.core.io.ProjectIOMSMPX;
import com.raltalin.jpm.core.io.ProjectIOMSXML;
import com.raltalin.jpm.core.io.ProjectIOManager;
import com.raltalin.jpm.core.io.ProjectIORRP;
import com.raltalin.jpm.core.io.ProjectIOSettings;
import com.raltalin.jpm.core.io.ProjectIOXLS;
import com.raltalin.jpm.core.io.ProjectIoXRP;
import com.raltalin.jpm.core.io.ProjectIoXmlSwing;

import java.util.Hashtable;

public class ClientProjectIOManager extends ProjectIOManager {
	protected void fillHash() {
		// Replaces the map the base constructor just made; fillHash runs inside that constructor,
		// so it must not rely on fields of this subclass.
		typeToProjectIO = new Hashtable();
		typeToProjectIO.put(FileType.RRP, new ProjectIORRP());
		typeToProjectIO.put(FileType.SETTINGS, new ProjectIOSettings());
		// SRP and MRP use the same handler class, each with its own instance.
		typeToProjectIO.put(FileType.SRP, new ProjectIoXmlSwing());
		typeToProjectIO.put(FileType.MRP, new ProjectIoXmlSwing());

		// On a server build these six types stay unregistered, so getProjectIO returns null for
		// them.
		if (!BuildFlags.isServerBuild()) {
			typeToProjectIO.put(FileType.XRP, new ProjectIoXRP());
			typeToProjectIO.put(FileType.MSPROJECT_XML, new ProjectIOMSXML());
			typeToProjectIO.put(FileType.MSPROJECT_MPP, new ProjectIOMSMPP());
			// MPT files are handled by the same class as MPP files.
			typeToProjectIO.put(FileType.MSPROJECT_MPT, new ProjectIOMSMPP());
			typeToProjectIO.put(FileType.MSPROJECT_MPX, new ProjectIOMSMPX());
			typeToProjectIO.put(FileType.XLS, new ProjectIOXLS());
		}
	}
}
