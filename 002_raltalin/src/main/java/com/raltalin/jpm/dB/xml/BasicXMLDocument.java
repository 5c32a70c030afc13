package com.raltalin.jpm.dB.xml;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An object of type T kept as an XML document with one root element. Subclasses name the root
 * element and move the object into and out of the document.
 */
public abstract class BasicXMLDocument<T> implements StreamPersistedDocument<T> {

	/**
	 * @return the namespace of the root element, or null
	 */
	protected abstract String getNamespaceURI();

	/**
	 * @return the name of the root element
	 */
	protected abstract String getQualifiedName();

	/**
	 * @return the document type, or null
	 */
	protected abstract DocumentType getDocumentType();

	/**
	 * Writes the object into the document, whose root element is already created.
	 */
	protected abstract void fillDocument(T object, Document document);

	/**
	 * Reads the object from a parsed document.
	 */
	protected abstract T loadObjectFromDocument(Document document) throws ErrorLoadingDocument;

	/**
	 * Returns the first element child with the given name, or null when there is none.
	 */
	protected static Node getChildNode(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(name) == 0) {
				return child;
			}
		}
		return null;
	}

	public T load(InputStream inputStream) throws ErrorLoadingDocument {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return loadObjectFromDocument(builder.parse(inputStream));
		} catch (ErrorLoadingDocument e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorLoadingDocument(e);
		}
	}

	public void save(T object, OutputStream outputStream) throws ErrorSavingDocument {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.getDOMImplementation().createDocument(getNamespaceURI(),
					getQualifiedName(), getDocumentType());
			fillDocument(object, document);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(outputStream));
		} catch (Exception e) {
			throw new ErrorSavingDocument(e);
		}
	}
}
