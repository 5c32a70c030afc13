/*
 * Records a change to a link's type, owner user id and document id as an edit that can be
 * serialized and replayed against a company. It is built either from a live link or from just its
 * unique id. serialize keeps only the id, deserialize finds the link again, and execute checks
 * permission on the link's owner task before applying the change; deserializeExecute runs those
 * last two in order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.LinkType;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialLinkTypeEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private Link link;
	private long linkUniqueId;
	private LinkType newType;
	private Long ownerUserId; 
	private Long documentUniqueId; 
	private String id;

	public SerialLinkTypeEdit(Link link, LinkType newType, Long newOwnerUserId,  Long documentUniqueId, String id)
	{
		this(link.getUniqueId(), newType, newOwnerUserId, documentUniqueId, id);
		this.link = link;
	}

	public SerialLinkTypeEdit(Long tId, LinkType newType, Long newOwnerUserId, Long documentUniqueId,  String id)
	{
		this.linkUniqueId = tId;
		this.newType = newType;
		this.ownerUserId = newOwnerUserId;
		this.documentUniqueId = documentUniqueId;
		this.id = id;
	}

	@Override
	public void serialize()
	{
		// After this, execute fails until deserialize has found the link again from its id.
		this.link = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdObjectMap, UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, clientIdObjectMap, newObjectsContainer, user);

		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdObjectMap, UniqueIdContainer newObjectsContainer, User user)
	{
		// Objects already resolved in the same batch are looked up in the map first, and the
		// company only if that misses; a found link is put back so later edits reuse it.
		this.link = (Link) clientIdObjectMap.get(this.linkUniqueId);

		if (this.link == null)
			link = company.getLinkForUniqueId(linkUniqueId);

		if (this.link != null)
		{
			clientIdObjectMap.put(linkUniqueId, this.link);
		}
	}

	public EditResult execute(User user)
	{
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);
		
		// An unresolved link, or one with no owner task, fails with nothing changed.
		if ((this.link == null) || (this.link.getOwnerProject() == null))
		{
			editResult.setSuccess(false);
			return editResult;
		}

		boolean canChangeLink = false;

		// test if current user actually has permission to do this
		Task ownerTask = link.getOwnerProject();
		// Projects need permission to change project info; other tasks need permission to change
		// task documents.
		if (ownerTask.isProject())
			canChangeLink = Permission.canChangeProjectInfo(user, ownerTask);
		else
			canChangeLink = Permission.canChangeTaskDocuments(user, ownerTask);

		if (!canChangeLink)
		{
			editResult.setSuccess(false);
			return editResult;
		}

		this.link.setType(this.newType, this.ownerUserId);
		this.link.setDocumentUniqueId(this.documentUniqueId);
		
		return editResult;
	}

	@Override
	public String getEditId()
	{
		return this.id;
	}
}
