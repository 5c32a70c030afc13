/*
 * Loads and saves a company as XML through a CompanyLoader that the subclass supplies via
 * getCompanyLoaderInstance. load parses the stream with external entities and DTD loading
 * disabled, hands the document's company element to the loader, and upgrades files from older
 * versions. It then reschedules the task tree and recomputes each human resource's allocations and
 * work intervals, falling back to an empty company when no company element exists. save has the
 * loader fill a DOM rooted at company and serializes it as indented UTF-8 XML; both overloads save
 * the whole company.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.dB.xml.CompanyLoader;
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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ProjectIO for xml files
 */

public abstract class ProjectIoXmlBase implements ProjectIO
{
	/**
	 * Called on every load and every save; the returned loader both builds the company from the
	 * company element and stores it back.
	 */
	protected abstract CompanyLoader getCompanyLoaderInstance();
	
	/**
	 * Scans only the direct children of the given node, so with a Document the root element itself
	 * must be named company. The first match is loaded and the loop stops.
	 */
	private Company loadProject(Node root, TimeZone tz)
		throws Exception
	{
		Company ret = null;

		NodeList childs = root.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node node = childs.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE &&
			    node.getNodeName().compareTo("company") == 0) {
				// The default time zone is saved here and restored at the end of this branch, also
				// when anything throws first.
				TimeZone oldTZ = TimeZone.getDefault();
				try {
				CompanyLoader companyLoader = getCompanyLoaderInstance();
				
				ret = companyLoader.loadCompany(node, tz);
				ret.setLoaded(true);

				// The file version decides which upgrade steps run below. Files before 3.5.0 get
				// completions re-applied, a forced reschedule and work re-applied, and files
				// before 3.17.5 get their ids recomputed from 0.
				Version fileVersion = new Version(
					companyLoader.getVersion(node));
				Version version350 = new Version("3.5.0");

				// Backward compatibility with files
				// saved by versions before 3.5.0
				if (fileVersion.compareTo(version350) < 0) {
					updateCompletions(ret.getRootTask());

					// Reschedule the whole tree while it
					// is forced
					TaskPlanner.forceTree
						(ret.getRootTask().getCompany().getRootTask(), true);

					TaskPlanner.rescheduleTree
						(ret.getRootTask().getCompany().getRootTask());

					TaskPlanner.forceTree
						(ret.getRootTask().getCompany().getRootTask(), false);
				}
			
				// Every file, old or new, is rescheduled once more after the upgrade steps, before
				// allocations are computed from the resulting dates.
				TaskPlanner.rescheduleTree(ret.getRootTask());

				// Start the assignments of every human resource
				for(HumanResource hr : ret.getHumanResources()) {
					if (!hr.isEmpty()) {
						for(Assignment a : hr.getAssignments()) {
							Task t = a.getTask();

							// Allocation units are derived from the task's start, end and
							// completion dates, so this must follow the reschedule above.
							// computeWorkIntervals then runs once per resource, after all of its
							// assignments.
							a.computeHumanAllocationUnits(t.getStartDate(),
								t.getEndDate(), 
								t.getCompletionDate());
						}

						hr.computeWorkIntervals();
					}
				}

				// For files before 3.5.0, work is re-applied only after the allocations and work
				// intervals exist.
				if (fileVersion.compareTo(version350) < 0) {
					updateWork(ret.getRootTask());
				}
				
				if (fileVersion.compareTo(new Version("3.17.5")) < 0)
				{
					ret.getRootTask().computeId(0L);
				}

				// Toggle the critical path display to refresh it
				ret.setShowCriticalPath(true);
				ret.setShowCriticalPath(false);

				} finally {
				// Restore the default time zone
				TimeZone.setDefault(oldTZ);
				}

				break;
			}
		}

		// With no company element, the fallback is an empty company in the JVM default time zone,
		// and the tz argument is not used for it.
		if (ret == null) {
			ret = new Company(TimeZone.getDefault());
		}
		
		return ret;
	} // end loadProject

	/**
	 * Walks to every non-empty leaf and re-applies its own completion through changeCompletion;
	 * empty tasks and inner tasks only pass the walk on to their children.
	 */
	private static void updateCompletions(Task root)
	{
		if (!root.isEmpty() && root.isLeaf()) {
			root.changeCompletion(root.getCompletion());
		} else {
			for (int i = 0; i < root.getChildNumber(); i++) {
				updateCompletions(root.getChildAt(i));
			}
		}
	}

	/**
	 * Same walk as updateCompletions, re-applying each non-empty leaf's work through setWork.
	 */
	private static void updateWork(Task root)
	{
		if (!root.isEmpty() && root.isLeaf()) {
			root.setWork(root.getWork());
		} else {
			for (int i = 0; i < root.getChildNumber(); i++) {
				updateWork(root.getChildAt(i));
			}
		}
	}

	/**
	 * Loads a company from the xml stream
	 */
	public Company load(InputStream in, TimeZone zone)
		throws ProjectIOException
	{
		Company ret = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(in);

			// The caller's zone is passed on to the loader. A Throwable from parsing or loading is
			// printed, logged and rethrown with only its localized message.
			ret = loadProject(doc, zone);
		} catch (Throwable e) {
			e.printStackTrace();

			LOGGER.logException("Error loading input stream:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}

		return ret;
	} // end load(InputStream in)

	/**
	 * Any failure is logged, shown to the user in a dialog, and then rethrown as
	 * ProjectIOException.
	 */
	public void save(Company company, OutputStream out, boolean saveSelfAssignments, User resourceToSave)
				 throws ProjectIOException
	{
		try {
			DocumentBuilder domBuilder =  DocumentBuilderFactory.newInstance().newDocumentBuilder();
			DOMImplementation domImpl = domBuilder.getDOMImplementation();

			// The document starts with a company root element that storeCompany fills;
			// resourceToSave is not forwarded, and null goes in its place.
			Document doc = domImpl.createDocument(null, "company", null);
			LOGGER.getLogger().info("Storing document... ");
			getCompanyLoaderInstance().storeCompany(doc, company, saveSelfAssignments, null);
			LOGGER.getLogger().info("document stored.");

			Transformer transformer =  TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.METHOD,"xml"); //$NON-NLS-1$
			// The Apache transformer property key sets two spaces per level, which applies because
			// INDENT is yes.
			transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", //$NON-NLS-1$
				"2");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(out);

			LOGGER.getLogger().info("transforming document... ");
			transformer.transform(source,result);
			LOGGER.getLogger().info("transformed. ");
		} catch (Throwable e) {
			e.printStackTrace();

			LOGGER.getLogger().severe("Unable to Save(File, FileType): " + e.getMessage());

			// The stack trace is captured into a string so the full trace reaches the log as one
			// severe entry.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos);
			e.printStackTrace(ps);
			ps.flush();

			LOGGER.getLogger().severe("Exception: " + bos.toString());

			Common.warningDialog( e.getLocalizedMessage(),
				I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), null);

			throw new ProjectIOException(e.getLocalizedMessage());
		}
	} // end save(Company company, OutputStream out)

	/**
	 * Saves the whole company that root belongs to, not only the subtree under root.
	 */
	public void save(Task root, OutputStream out, boolean saveSelfAssignments, User resourceToSave)
				 throws ProjectIOException
	{
		save(root.getCompany(), out, saveSelfAssignments, resourceToSave);
	}

} // end ProjectIoXmlBase
