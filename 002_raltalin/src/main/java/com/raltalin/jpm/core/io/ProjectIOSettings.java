/*
 * Loads and saves application settings as XML whose root element is "settings", and no Company is
 * involved. ApplicationLoader moves the values to and from the DOM. A full load applies every
 * setting and then refreshes the application's menu bar. loadColumnsSettings applies only the
 * column layouts. Saving writes the root element built by storeSettings as indented UTF-8. Both
 * load methods return null, and the task overload of save writes nothing.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.xml.ApplicationLoader;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JCustomMenuBar;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectIOSettings implements ProjectIO {

	/**
	 * Scans only the document's direct children, so only a root "settings" element is applied. The
	 * method always returns null.
	 */
	private Company loadSettings(Node settingsNode, boolean loadCurrentView)
			throws Exception {
		NodeList nodesList = settingsNode.getChildNodes();

		for (int i = 0; i < nodesList.getLength(); i++) {
			Node node = nodesList.item(i);

			if ((node.getNodeType() == Node.ELEMENT_NODE)
					&& node.getNodeName().compareTo("settings") == 0) {
				ApplicationLoader.loadSettings(node);

				// The menu bar is refreshed after the settings are applied, so its items reflect
				// the values just loaded.
				JApplication application = SwingCommon.getApplication();
				((JCustomMenuBar) application.getJMenuBar()).update();
			}
		}

		return null;
	}

	@Override
	public Company load(InputStream is, TimeZone timeZone) throws ProjectIOException {
		// The current view is always loaded too.
		return load(is, timeZone, true);
	}

	/**
	 * The external entity and DTD features are set on the factory before the builder is created,
	 * so the parse below runs with them off.
	 */
	public Company load(InputStream is, TimeZone timeZone,
			boolean loadCurrentView) throws ProjectIOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);

			this.loadSettings(doc, loadCurrentView);
			// Callers get null even when loading succeeds; the settings take effect through the
			// loader calls.
			return null;
		} catch (Throwable ex) {
			ex.printStackTrace();
			LOGGER.warning("Error loading settings (9/10/2009 1:14:05): " +ex.getLocalizedMessage());
			throw new ProjectIOException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Applies only the column layouts (visibility, order, width) of the "settings" elements.
	 */
	public void loadColumnsSettings(InputStream is) throws ProjectIOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Uses the same parser features as load. Only direct children of the parsed document
			// are checked, so only a root "settings" element counts.
			NodeList nodesList = factory.newDocumentBuilder().parse(is).getChildNodes();
			for (int i = 0; i < nodesList.getLength(); i++) {
				Node node = nodesList.item(i);
				if ((node.getNodeType() == Node.ELEMENT_NODE)
						&& node.getNodeName().compareTo("settings") == 0) {
					ApplicationLoader.loadColumnsSettings(node);
				}
			}
		} catch (Throwable ex) {
			LOGGER.logException("Error loading column settings:", ex);
			throw new ProjectIOException(ex.getLocalizedMessage());
		}
	}

	public void save(Company company, OutputStream os, boolean onlineAccess, User user) throws ProjectIOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();

			// The document starts without a root element, so the element returned by storeSettings
			// is appended as its only root.
			Document document = impl.createDocument(null, null, null);
			Element projectNode = ApplicationLoader.storeSettings(document);
			document.appendChild(projectNode);

			TransformerFactory xformFactory = TransformerFactory.newInstance();
			Transformer transformer = xformFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			Source input = new DOMSource(document);
			Result result = new StreamResult(os);
			transformer.transform(input, result);
		} catch (ParserConfigurationException e) {
			LOGGER.logException("Error:", e);
		} catch (TransformerConfigurationException e) {
			LOGGER.logException("Error:", e);
		} catch (TransformerException e) {
			LOGGER.logException("Error:", e);
		}
	}

	public void save(Task task, OutputStream os, boolean onlineAccess, User user) throws ProjectIOException {
		// not implemented
	}
}
