/*
 * Extends the client insert edit so that, once the inherited execute succeeds, the client's name
 * is also set from the stored name.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.undo.EditResult;

public class SerialClientNonEmptyInsertEdit extends SerialClientInsertEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;

	public SerialClientNonEmptyInsertEdit(Client client, int index, boolean fromPaste, String id) {
		super(client, index, fromPaste, id);
	}

	public SerialClientNonEmptyInsertEdit(long newClientUniqueId, String name, int index, boolean fromPaste, String id) {
		super(newClientUniqueId, name, index, fromPaste, id);
	}

	@Override
	public EditResult execute (User user) {
		EditResult superResult = super.execute(user);
		// A failed insert is handed back unchanged, and the name is never touched.
		if (!superResult.isSuccess()) {
			return superResult;
		}
		// A null name leaves the client's name as the inherited insert left it.
		if (name != null) {
			client.setName(name);
		}
		return superResult;
	}
}
