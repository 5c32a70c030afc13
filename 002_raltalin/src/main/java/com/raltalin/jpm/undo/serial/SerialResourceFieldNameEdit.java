/*
 * Replays renaming the resource field at a given index in the company's field manager. Only the
 * index and the names are stored with the edit. deserialize supplies the company, and execute
 * writes the new name at the index, so execute needs deserialize first or company is null.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

	public class SerialResourceFieldNameEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private String oldName;
		private String newName;
		private int index;
		private String id;
		/**
		 * transient, so the company is never written out with the edit and must come from
		 * deserialize.
		 */
		private transient Company company;

		public SerialResourceFieldNameEdit(int index, String oldFieldName, String newFieldName, String id)
		{
			this.oldName = oldFieldName;
			this.newName = newFieldName;
			this.index=index;
			this.id = id;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.company = company;
		}

		@Override
		public void serialize()
		{
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			// No permission check and no range check are made here; an invalid index is left to
			// the field manager.
			company.getFieldManager().setResourceFieldNameAt(index, newName);
			return(null);
		}
	}
