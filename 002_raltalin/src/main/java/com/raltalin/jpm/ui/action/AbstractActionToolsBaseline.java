/*
 * Swing action base whose enabled state follows the current task of whichever document is
 * selected. Registering with a document manager installs a handler that, on each selection change,
 * recomputes enablement from the new document's current task. It also attaches a company listener
 * that recomputes it whenever that document's current project changes. Clearing the selection
 * disables the action.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;

import javax.swing.AbstractAction;

abstract class AbstractActionToolsBaseline extends AbstractAction
{
	private static final long						serialVersionUID	= 1L;
	
	public AbstractActionToolsBaseline()
	{}
	
	public void registerAsDocumentManagerListener(DocumentManager docManager)
	{
		docManager.addDocumentManagerListener(new DocumentManagerHandler());
	}
	
	/**
	 * Top-level tasks in multiproject builds are disabled unless the build is a viewer and the
	 * company's getMultiProject() is not 2. Every other case defers to
	 * Permission.canChangeProjectInfo for the session user.
	 */
	protected void setEnabled(final com.raltalin.jpm.core.Task project)
	{
		if ((project.getParent() == null) && BuildFlags.MULTIPROJECT)
		{
			if (BuildFlags.VIEWER)
			{
				if ((project.getParent() == null) && (project.getCompany().getMultiProject() == 2))
				{
					setEnabled(false);
				}
				else
				{
					User user = SessionManager.getInstance().getUser();
					setEnabled(Permission.canChangeProjectInfo(user, project));
				}
			}
			else
			{
				setEnabled(false);
			}
		}
		else
		{
			User user = SessionManager.getInstance().getUser();
			setEnabled(Permission.canChangeProjectInfo(user, project));
		}
	}
	
	protected class DocumentManagerHandler extends DocumentManagerAdapter
	{
		@Override
		public void documentSelectionChanged(final DocumentManagerEvent event)
		{
			final Document newDoc = event.getNewDocument();
			if (newDoc != null)
			{
				// Casts without checking, so a document that is not a CompanyDocument throws
				// ClassCastException here.
				final Task project = ((CompanyDocument) newDoc).getData().getCurrentTask();
				// The listener added next keeps enablement in step with later project switches
				// inside this document.
				setEnabled(project);
				((CompanyDocument) newDoc).getData().addCompanyListener(new CompanyAdapter()
				{
					@Override
					public void currentProjectChanged(CompanyEvent event)
					{
						com.raltalin.jpm.core.Task project = event.getProject();
						setEnabled(project);
					}
				});
			}
			else
			{
				// With no document selected there is no task to check, so the action is simply
				// disabled.
				setEnabled(false);
			}
		}
	}
}
