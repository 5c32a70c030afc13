/*
 * Holds one project's jpm identifier, UI name and two descriptions for the guide; the description
 * setters turn a file name under the guide resource folder into that file's URL string.
 */
package com.raltalin.jpm.ui.core;

public class ProjectData implements Data
{ 

	/*jpm name*/
	private String identifier;

	/*ui name*/
	private String name;
	
	private String shortDescription;
	
	private String longDescription;

	public ProjectData()
	{
		this("", "");
	}
	
	/**
	 * A guide entry known only by its UI name; the identifier stays empty.
	 */
	public ProjectData(final String name) {
		this(name, "");
	}

	public ProjectData(final String name, final String identifier) {
		this.name = name;
		this.identifier = identifier;
		shortDescription = "";
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	@Override
	public String getLongDescription()
	{
		return this.longDescription;
	}

	@Override
	public void setLongDescription(String longDescription)
	{
		// Stores the URL string of the named file, not the text passed in; for example
		// "intro.html" becomes the URL of /com/raltalin/jpm/ui/guide/intro.html. The file must be
		// on the classpath, since getResource otherwise returns null and toString throws.
		this.longDescription = getClass()
				.getResource("/com/raltalin/jpm/ui/guide/" + longDescription).toString();
	}

	@Override
	public String getShortDescription()
	{
		return this.shortDescription;
	}

	@Override
	public void setShortDescription(String shortDescription)
	{
		// Resolved the same way as the long description.
		this.shortDescription = getClass()
				.getResource("/com/raltalin/jpm/ui/guide/" + shortDescription).toString();
	}
}
