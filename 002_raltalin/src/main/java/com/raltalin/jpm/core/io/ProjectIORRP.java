/*
 * Reads and writes a whole project as an XML document whose root element is "company", with
 * CompanyLoaderRRP doing the element-level work in both directions. Loading parses the stream and
 * builds the Company. It then reschedules the task tree and derives each assignment's allocation
 * units from its task's dates. Files from older versions also get their ids renumbered. Saving
 * fills a fresh "company" document and serialises it as indented UTF-8; any failure is logged and
 * turned into a ProjectIOException.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.dB.xml.rrp.CompanyLoaderRRP;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectIORRP implements ProjectIO {
	/**
	 * Scans only the direct children of projectNode. load passes the parsed Document, so the
	 * "company" element must be the document's root element, and only the first one found is used.
	 */
	public Company loadProject(Node projectNode, TimeZone timeZone) throws Exception {
		NodeList nodesList = projectNode.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node node = nodesList.item(i);
			if ((node.getNodeType() == Node.ELEMENT_NODE)
					&& node.getNodeName().compareTo("company") == 0) {
				Company company = CompanyLoaderRRP.getInstance().loadCompany(
						node, timeZone);
				// Marks the company as loaded. From then on, announced field-name changes in
				// FieldManager also mark the company as changed.
				company.setLoaded(true);

				// The task tree is rescheduled before any allocation units are computed, because
				// those computations read each task's start, end and completion dates.
				TaskPlanner.rescheduleTree(company.getRootTask());

				// Compute allocation-units of all assignments
				for (HumanResource hr : company.getHumanResources()) {
					if (hr.isEmpty() == false) {
						for (Assignment assignment : hr.getAssignments()) {
							Task task = assignment.getTask();
							assignment.computeHumanAllocationUnits(
									task.getStartDate(), task.getEndDate(),
									task.getCompletionDate());
						}
						
						// Runs once per human resource, after all of that resource's assignments
						// have their units. Material and cost resources get no work intervals.
						hr.computeWorkIntervals();
					}
				}

				for (MaterialResource mr : company.getMaterialResources()) {
					if (mr.isEmpty() == false) {
						for (Assignment assignment : mr.getAssignments()) {
							Task task = assignment.getTask();
							assignment.computeMaterialOrCostAllocationUnits(
									task.getStartDate(), task.getEndDate(),
									task.getCompletionDate());
						}
					}
				}

				for (CostResource mr : company.getCostResources()) {
					if (mr.isEmpty() == false) {
						for (Assignment assignment : mr.getAssignments()) {
							Task task = assignment.getTask();
							assignment.computeMaterialOrCostAllocationUnits(
									task.getStartDate(), task.getEndDate(),
									task.getCompletionDate());
						}
					}
				}

				/*
				 * Files older than 3.17.5 get their task ids recomputed, files
				 * older than 4.0.0 their client and resource ids.
				 */
				Version version = new Version(CompanyLoaderRRP.getInstance()
						.getVersion(node));
				Version version3175 = new Version("3.17.5");

				if (version.compareTo(version3175) < 0) {
					company.getRootTask().computeId(0);
				}

				Version version400 = new Version("4.0.0");
				// Both checks run independently. A file older than 3.17.5 is also older than
				// 4.0.0, so it gets task, client and resource ids all recomputed.
				if (version.compareTo(version400) < 0) {
					company.computeClientId();
					company.computeResourceId();
				}

				// The flag is set to true and then back to false, so the company ends with the
				// critical path hidden.
				company.setShowCriticalPath(true);
				company.setShowCriticalPath(false);

				return company;
			}
		}

		// Reached only when no "company" element is a child of projectNode. The empty company uses
		// the default time zone, not the timeZone argument.
		return new Company(TimeZone.getDefault());
	}

	public Company load(InputStream is, TimeZone timeZone) throws ProjectIOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);

			Company company = loadProject(doc, timeZone);
			return company;
		} catch (Throwable ex) {
			ex.printStackTrace();
			LOGGER.logException("Error loading input stream:", ex);
			throw new ProjectIOException(ex.getLocalizedMessage());
		}
	}

	public void save(Company company, OutputStream os, boolean onlineAccess,
			User user) throws ProjectIOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();

			// The new document already has its "company" root element, which storeCompany then
			// fills with the project data.
			Document document = impl.createDocument(null, "company", null);

			CompanyLoaderRRP.getInstance().storeCompany(document, company, onlineAccess, user);
			TransformerFactory xformFactory = TransformerFactory.newInstance();
			Transformer transformer = xformFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// This Apache serializer property sets each indent level to two spaces;
			// OutputKeys.INDENT alone does not fix the width.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");

			Source input = new DOMSource(document);
			Result result = new StreamResult(os);
			transformer.transform(input, result);
		} catch (Throwable e) {
			e.printStackTrace();
			LOGGER.severe("Unable to Save(File, FileType): "+e.getMessage());
			// The full stack trace is also captured into a string, so the log gets the whole trace
			// and not just the message.
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bas);
			e.printStackTrace(ps);
			ps.flush();
			LOGGER.severe("Exception: "+bas.toString());
			
			// A warning dialog is shown before the exception is thrown, so every failed save is
			// both shown to the user and reported to the caller.
			Common.warningDialog(
					e.getLocalizedMessage(), I18nTexts.
					I18N_MESSAGES.getString("file.failedToSave"), null);
			throw new ProjectIOException(e.getLocalizedMessage());
		}
	}

	public void save(Task task, OutputStream os, boolean onlineAccess, User user) throws ProjectIOException {
		// A single task is not written on its own: the task's whole company is saved.
		save(task.getCompany(), os, onlineAccess, user);
	}
}
