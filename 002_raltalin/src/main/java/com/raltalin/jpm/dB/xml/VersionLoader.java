package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.Product;
import com.raltalin.util.Version;
import com.raltalin.util.XmlUtil;

import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Load product versions and update links from the Web.
 */
public abstract class VersionLoader
{
	private static final String PRODUCT = "product";
	private static final String PRODUCT_NAME = "name";
	private static final String PRODUCT_VERSION = "version";
	private static final String FULL_LINK_WINDOWS = "full-link-windows";
	private static final String FULL_LINK_MAC = "full-link-mac";
	private static final String FULL_LINK_CROSS = "full-link-cross";
	private static final String VIEWER_LINK_WINDOWS = "viewer-link-windows";
	private static final String VIEWER_LINK_MAC = "viewer-link-mac";
	private static final String VIEWER_LINK_CROSS = "viewer-link-cross";	


	/**
	 * Load list of products and updates links.
	 * 
	 * @param url version update server URL.
	 * @param installDates object passed to {@link #getInstallDates(Object)}.
	 * @return The list of products, or null if loading failed.
	 */
	public List<Product> loadProducts(URL url, Object installDates)
	{
		// Parser factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Any failure, including network, parse or abstract-method errors, is caught as Throwable
		// and reported only as a null return.
		try
		{
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);

			// Get a document builder from the factory
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Platform string format: optional T or V flag, product name, "-" and the version, an
			// OS suffix, an optional Windows release, then ";" and the install dates. Example:
			// "TName-1.2-WindowsXP;dates".
			String platform = "";
			if(BuildFlags.TRIAL) {
				platform += "T";
			} else if(BuildFlags.VIEWER) {
				platform += "V";				
			}
			platform += BuildFlags.getProductName();
			platform += "-" + this.getApplicationVersion();
			if (SystemUtilities.isOSLinux())
				platform += "-Linux";
			else if (SystemUtilities.isOSMac())
				platform += "-Mac";
			else if (SystemUtilities.isOSWindows())
				platform += "-Windows";
			// This runs even when the OS is not Windows, so the release suffix relies only on
			// these checks.
			if (SystemUtilities.isOSWindowsVista())
				platform += "Vista";
			else if (SystemUtilities.isOSWindows2000())
				platform += "2000";
			else if (SystemUtilities.isOSWindowsXP())
				platform += "XP";

			platform += ";" + this.getInstallDates(installDates);

			// Get an input stream for the update file
			URLConnection connection = url.openConnection();
			// The platform description is sent to the server in the Referer header.
			connection.setRequestProperty("Referer", platform);

			// Parse the document
			Document document = builder.parse(connection.getInputStream());

			// Parse the products below the first child
			return VersionLoader.parseProducts(document.getFirstChild());
		}
		catch (Throwable e)
		{
			// Indicate an unsuccessful load
			return null;
		}
	}

	
	/**
	 * @return The application version.
	 */
	public abstract String getApplicationVersion();
	
	
	/**
	 * @param installDates
	 * @return The install dates as text.
	 */
	public abstract String getInstallDates(Object installDates);

	
	/**
	 * @param parent
	 * @return List of <code>Product</code>
	 */
	private static List<Product> parseProducts(Node parent)
	{
		//
		// Create the list of products
		//
		List<Product> products = new LinkedList<Product>();

		//
		// Loop over its children, which are products
		//
		NodeList productNodes = parent.getChildNodes();

		//
		// Loop over the children nodes
		//
		for (int index = 0; index < productNodes.getLength(); index++)
		{
			//
			// Get product node
			//
			Node productNode = productNodes.item(index);
			//
			// Is it a product element?
			//
			if (productNode.getNodeType() == Node.ELEMENT_NODE && productNode.getNodeName().compareTo(PRODUCT) == 0)
			{
				//
				// Yes, load product and store
				//
				products.add(VersionLoader.parseProduct(productNode));
			}
		}

		//
		// Return the list of products
		//
		return products;
	}

	
	/**
	 * @param parent
	 * @return A <code>Product</code>
	 */
	private static Product parseProduct(Node parent)
	{
		//
		// Create a product
		//
		Product product = new Product();

		//
		// Loop over its children, which are product fields
		//
		NodeList children = parent.getChildNodes();

		//
		// Loop over the children
		//
		for (int index = 0; index < children.getLength(); index++)
		{
			//
			// Get field node
			//
			Node child = children.item(index);

			//
			// Is it an element?
			//
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				//
				// Yes, determine which field it is
				//
				if (child.getNodeName().compareTo(PRODUCT_NAME) == 0)
				{
					product.setName(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(PRODUCT_VERSION) == 0)
				{
					// The version text goes straight into Version; a missing or malformed value
					// fails the whole load, and loadProducts then returns null.
					product.setVersion(new Version(XmlUtil.getTextFromNode(child)));
				}
				else if (child.getNodeName().compareTo(FULL_LINK_WINDOWS) == 0)
				{
					product.setFullLinkWindows(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(FULL_LINK_MAC) == 0)
				{
					product.setFullLinkMac(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(FULL_LINK_CROSS) == 0)
				{
					product.setFullLinkCross(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(VIEWER_LINK_WINDOWS) == 0)
				{
					product.setViewerLinkWindows(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(VIEWER_LINK_MAC) == 0)
				{
					product.setViewerLinkMac(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(VIEWER_LINK_CROSS) == 0)
				{
					product.setViewerLinkCross(XmlUtil.getTextFromNode(child));
				}
			}
		}
		
		//
		// Return the product
		//
		return product;
	}
}
