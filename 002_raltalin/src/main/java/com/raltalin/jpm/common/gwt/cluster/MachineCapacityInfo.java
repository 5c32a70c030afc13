package com.raltalin.jpm.common.gwt.cluster;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.RepositoryInfo;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries memory figures, repository capacity, build flags and version for one machine. Memory
 * fields stay zero until the caller fills them in.
 */
public class MachineCapacityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Total memory */
	public long totalMemory;

	/** Max memory */
	public long maxMemory;

	/** Free memory */
	public long freeMemory;

	/** Repositories capacity */
	public Vector<RepositoryInfo> repositoriesInfo;

	/** Is master */
	public boolean master;

	/** Is in production mode (non debug) */
	public boolean production;

	/** Application version */
	public String appVersion;

	/**
	 * Master and production are copied from the build flags once, at construction.
	 */
	public MachineCapacityInfo(String appVersion) {
		// Starts empty, never null, so repositories can be appended directly.
		repositoriesInfo = new Vector<RepositoryInfo>();

		master = BuildFlags.MASTER;
		production = BuildFlags.PRODUCTION;

		this.appVersion = appVersion;
	} // constructor
}
