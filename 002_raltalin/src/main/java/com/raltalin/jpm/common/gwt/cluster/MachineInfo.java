package com.raltalin.jpm.common.gwt.cluster;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.RepositoryInfo;

import java.io.Serializable;
import java.util.Vector;

/**
 * Base class for a node's description within a cluster; subclasses supply getClusterSpecificInfo.
 * Memory figures and spareCapacity are public fields set directly by callers.
 */
public abstract class MachineInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public long totalMemory;
	public long maxMemory;
	public long freeMemory;
	public float spareCapacity;
	/**
	 * Address and DNS fields start as empty strings rather than null, so getters return "" until
	 * set; subDomainName alone starts as null.
	 */
	private String privateIpAddress = ""; // ip within the cloud
	private String publicIpAddress = ""; // public ip for user
	private String privateDnsName = ""; // dns name within the cloud
	private String publicDnsName = ""; // dns name for user
	private String subDomainName = null;
	private boolean master;
	private Vector<RepositoryInfo> repositoriesInfo = new Vector<RepositoryInfo>();
	public boolean production;
	public String appVersion = "";

	public MachineInfo() {
		super();
		// Master and production flags come from build-time constants, so every instance starts
		// with the same values unless setMaster or the public field changes them later.
		setMaster(BuildFlags.MASTER);
		production = BuildFlags.PRODUCTION;
	}

	public MachineInfo(String applicationVersion) {
		// Runs the no-argument constructor first so the build flags are applied before the version
		// is stored.
		this();
		this.appVersion = applicationVersion;
	}

	/**
	 * 
	 * @return a Vector of RepositoryInfo objects, that contains the name of the
	 *         repository and resource count, project count, task count and version count
	 *         for each repository that is hosted on the node to which belongs
	 *         this info
	 * 
	 */
	public Vector<RepositoryInfo> getRepositoriesInfo() {
		// Returns the live Vector, not a copy; changes by the caller alter this node's data.
		return repositoriesInfo;
	}

	/**
	 * Sets the list of RepositoryInfo objects for this node.
	 * 
	 * @param repositoriesInfo
	 *            a Vector of RepositoryInfo objects, that contains the name of
	 *            the repository and resource count, project count, task count and
	 *            version count for each repository that is hosted on the node to
	 *            which belongs this info
	 */
	public void setRepositoriesInfo(Vector<RepositoryInfo> repositoriesInfo) {
		// Stores the given Vector itself; a null argument makes later addRepositoryInfo calls
		// fail.
		this.repositoriesInfo = repositoriesInfo;
	}

	/**
	 * Adds repositoryInfo to the list of RepositoryInfo for this node.
	 * 
	 * @param newRepositoryInfo
	 *            the repositoryInfo to be added
	 * 
	 * @return true in the repositoryInfo is succesfully added, false if another
	 *         repositoryInfo with the same repository ID is already in this list
	 */
	public boolean addRepositoryInfo(RepositoryInfo newRepositoryInfo) {
		// Linear scan on repository ID keeps IDs unique in the list; entries already present with
		// the same ID are left untouched. Both IDs are compared with equals, so an existing entry
		// with a null ID throws.
		for (RepositoryInfo repInfo : repositoriesInfo)
			if (repInfo.getRepositoryId().equals(
					newRepositoryInfo.getRepositoryId()))
				return false;
		repositoriesInfo.add(newRepositoryInfo);
		return true;
	}

	public abstract String getClusterSpecificInfo();

	public String getPublicDnsName() {
		return publicDnsName;
	}

	public void setPublicDnsName(String publicDnsName) {
		this.publicDnsName = publicDnsName;
	}

	public String getSubDomainName() {
		return subDomainName;
	}

	public void setSubDomainName(String subDomainName) {
		this.subDomainName = subDomainName;
	}

	public String getPrivateIpAddress() {
		return privateIpAddress;
	}

	public void setPrivateIpAddress(String privateIpAddress) {
		this.privateIpAddress = privateIpAddress;
	}

	public String getPublicIpAddress() {
		return publicIpAddress;
	}

	public void setPublicIpAddress(String publicIpAddress) {
		this.publicIpAddress = publicIpAddress;
	}

	public String getPrivateDnsName() {
		return privateDnsName;
	}

	public void setPrivateDnsName(String privateDnsName) {
		this.privateDnsName = privateDnsName;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

}
