package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.undo.CResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.undo.ResourceNotesEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.util.EventListenerList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

/**
 * A panel used to display the master properties of a {@link CostResource} instance.
 */
public class JCResourceDetailView extends JPanel {

	/** For serialization. */
	private static final long serialVersionUID = 1L;
	
	/** The undo handler. */
	private UndoHandler undoHandler;

	/** The event list. */
	private EventListenerList listeners = new EventListenerList();

	/** The cost resource instance. */
	private CostResource resource;

  /** A label for the 'name' field. */
  private JLabel nameLabel;
	
  /** A label for the 'code' field. */
  private JLabel codeLabel;

  /** A tab pane. */
  private JTabbedPane tabbedPane;

	/** A name field. */
	private JTextField nameField;
	
	/** A code field. */
	private JTextField codeField;

  /** A HTML editor. */
  private JWysiwygEditor editor;

	/** A listener for the name field. */
	private NameHandler nameListener;
	
	/** A listener for the notes field. */
	private NotesHandler notesHandler;
	
	/** A listener for the code field. */
	private CodeHandler codeListener;
	
	/** A notes listener. */
	private DocumentListener notesListener;

	/** A handler for resource events caused by external modifications. */
	private ResourceListener resourceHandler;
	
	/**
	 * Standard constructor.
	 *
	 */
	public JCResourceDetailView() {
		super();
		setLayout(new BorderLayout());
		// Created before setResource can run, because setResource registers this handler on the
		// resource.
		resourceHandler = new ResourceHandler();
		// The contents are built before the handlers below; createContents assigns the fields and
		// the editor that the handlers and the notes listener read.
		add(createContents(), BorderLayout.CENTER);
		nameListener = new NameHandler();
		notesHandler = new NotesHandler();
		codeListener = new CodeHandler();
		notesListener = new DocumentListener() {

			// Writes every document change straight into the resource with no undo record; the
			// undoable notes edit is produced separately by NotesHandler on focus loss.
			private void doIt() {
				// copy the editor text to the resource notes if it differs
				if (!editor.getText().equals(resource.getNotes())) {
					resource.setNotes(editor.getText());
				}
			}

			public void insertUpdate(DocumentEvent e) {
				doIt();
			}

			public void removeUpdate(DocumentEvent e) {
				doIt();
			}

			public void changedUpdate(DocumentEvent e) {
				doIt();
			}
		};
	}
	
  /**
   * Sets the resource that will be displayed by the panel.
   *
   * @param resource the resource.
   */
  public void setResource(CostResource resource) {

    // Detach from the previous resource first so its later changes no longer refresh this panel.
    if (this.resource != null) {
      this.resource.removeResourceListener(resourceHandler);
    }

		// An empty resource is treated like null: the panel is cleared and disabled instead of
		// showing it.
		if (resource == null || !resource.isEmpty()) {
			this.resource = resource;
		} else {
			this.resource = null;
		}
    
    if (this.resource != null) {
      this.resource.addResourceListener(resourceHandler);
    }

		// Listeners are removed before the fields are cleared so setting empty text does not fire
		// handlers against a null resource.
		if (this.resource == null) {
			removeListeners();
			nameField.setText("");
			codeField.setText("");
			editor.setText("");
			
			nameLabel.setEnabled(false);
			codeLabel.setEnabled(false);
			tabbedPane.setEnabled(false);
			nameField.setEnabled(false);
			codeField.setEnabled(false);
			editor.setEnabled(false);
			
		} else {
			tabbedPane.setEnabled(true);
			
			User user = SessionManager.getInstance().getUser();
			
			// Each field is editable only outside viewer builds and when the current user may
			// change that property; the code field and notes share the "other data" permission.
			nameLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeCostResourcesName(user, resource));
			codeLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeCostResourcesOtherData(user, resource));
			nameField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeCostResourcesName(user, resource));
			codeField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeCostResourcesOtherData(user, resource));
			editor.setEnabled(!BuildFlags.VIEWER && Permission.canChangeCostResourcesOtherData(user, resource));

			removeListeners();
			nameField.setText(resource.getName());
      codeField.setText(resource.getCode());
			editor.setText(resource.getNotes());
			
      // Any handler bound to a previously selected document's undo manager is dropped before a new
      // one is created, so edits reach only the currently selected document.
      this.removeUndoableEditListener(undoHandler);
			CompanyDocument doc = (CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument();
      undoHandler = new UndoHandler(doc.getUndoManager());

			this.addUndoableEditListener(undoHandler);
			// Listeners are attached only after the fields hold the resource's values, so filling
			// them does not register as user edits.
			addListeners();
		}
	}

	/**
	 * Adds listener after the fields have been initialized
	 *
	 */
	private void addListeners() {
		nameField.addActionListener(nameListener);
		nameField.addFocusListener(nameListener);
		editor.addFocusListener(notesHandler);
		codeField.addActionListener(codeListener);
		codeField.addFocusListener(codeListener);
		
		editor.addDocumentListener(notesListener);
	}

	/**
	 * Removes the listener during update of the fields.
	 *
	 */
	private void removeListeners() {
		nameField.removeActionListener(nameListener);
		nameField.removeFocusListener(nameListener);
		editor.removeFocusListener(notesHandler);
		codeField.removeActionListener(codeListener);
		codeField.removeFocusListener(codeListener);
		
		editor.removeDocumentListener(notesListener);
	}
  
  /**
   * Creates the details tab.
   *
   * @return The details tab.
   *
   */
  private JPanel createDetailsTab() {

		JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new GridBagLayout());
    
    // components for row 0...
		Insets insets = new Insets(1, 1, 1, 1);

      // create a label prompting for resource name...
      nameLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.name") + ":");

      // create a label prompting for the resource code...
      codeLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.code") + ":");

      // the resource name...     
      nameField = new JTextField(30);

      // the resource code...
      codeField = new JTextField(30);

    bodyPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
																		GridBagConstraints.LINE_START,
																		GridBagConstraints.NONE, insets, 0, 0));
    bodyPanel.add(nameField, new GridBagConstraints
            (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    bodyPanel.add(codeLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, insets, 0, 0));
    bodyPanel.add(codeField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

    // add a filler panel...
    bodyPanel.add(new JPanel(), new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                GridBagConstraints.BOTH, insets, 0, 0));
    return bodyPanel;
  }

  /**
   * Creates the notes tab.
   *
   * @return The notes tab.
   *
   */
  private JPanel createNotesTab() {

		JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new GridBagLayout());

    Insets insets = new Insets(1, 1, 1, 1);

    editor = new JWysiwygEditor(UIManager.getInstance().getFontScale());

    bodyPanel.add(editor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                GridBagConstraints.BOTH, insets, 0, 0));

    return bodyPanel;
  }

  /**
   * Creates the actual contents for the panel.
   *
   * @return The contents.
   *
   */
  private JComponent createContents() {

    tabbedPane = new JTabbedPane();
    tabbedPane.add(I18nTexts.I18N_RP.getString("resource.details"), createDetailsTab());
    tabbedPane.add(I18nTexts.I18N_RP.getString("resource.notes"), createNotesTab());
    return tabbedPane;
  }
	
	/**
	 * Adds the specified listener.
	 * 
	 * @param listener The listener to add.
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	/**
	 * Removes the specified listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * The UndoableEditListeners on this panel are fired.
	 * 
	 * @param event The UndoableEditEvent to be fired.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		// Takes the listener array once, so listeners added or removed while firing do not affect
		// this dispatch.
		EventListener[] list = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0, length = list.length; i < length; i++) {
			((UndoableEditListener) list[i]).undoableEditHappened(event);
		}
	}
	
	/**
	 * This method is invoked to update values displayed by this component due to modifications.
	 *
	 */
	private void updateValues() {
		// Listeners are detached while the fields are refilled from the resource, so these
		// programmatic updates neither fire undoable edits nor echo back into the resource.
		removeListeners();
		nameField.setText(resource.getName());
		
		codeField.setText(resource.getCode());

    // A failure to set the notes text is swallowed so the listeners are still reattached below.
    try {
      editor.setText(resource.getNotes());
    } catch (IllegalStateException ise) {
      // ignored
    }
    
    addListeners();
  }

	/**
	 * Listener for name value changes.
	 *
	 * @see FocusListener
	 * @see ActionListener
	 */
	private class NameHandler implements FocusListener, ActionListener {

		/** Called when the name field loses the input focus. */
		public void focusLost(FocusEvent focusEvent) {
			doIt();
		}

		/** Called when the name field gains the input focus. */
		public void focusGained(FocusEvent e) {
		}

		/** Called when the return key is pressed in the name field. */
		public void actionPerformed(ActionEvent actionEvent) {
			doIt();
		}
		
		/** Checks if a change has occurred and propagates if it did. */
		private void doIt() {
			// An empty name is never accepted: the field is reset to the resource's current name
			// and no edit is fired.
			if (!nameField.getText().equals("")) {
				if (!nameField.getText().equals(resource.getName())) {
					String name = nameField.getText();
					// The edit captures the old name before setName runs; creating it after the
					// setter would record the new name as both old and new, making undo a no-op.
					ResourceNameEdit edit = new ResourceNameEdit(resource, resource.getName(), name, "09/11/09 13:14:01");
					boolean wasEmpty = resource.isEmpty();
					resource.setName(name);

					UndoableEditEvent ee;
					// An empty resource becomes non-empty on its first name change, so the
					// non-empty edit is bundled first in one compound edit; a single undo then
					// reverts both the name and the resource's non-empty state together.
					if (wasEmpty) {
						// since we know this is after we created the resource
						// we must create a non-empty event on the fly
						// and add it to the UndoManager
						CompoundEdit compoundEdit = new ExtendedCompoundEdit();
						CResourceNonEmptyEdit e = new CResourceNonEmptyEdit(resource, "15/02/10 14:59:00");
						compoundEdit.addEdit(e);
						compoundEdit.addEdit(edit);
						// end the edit
						compoundEdit.end();
						ee = new UndoableEditEvent(this, compoundEdit);
					} else {
						// Create the event for the name change.
						ee = new UndoableEditEvent(this, edit);
					}
					fireUndoableEditHappened(ee);
				}
			} else {
				// set name back
				nameField.setText(resource.getName());
			}
		}
	}

	/**
	 * Listener for code value changes.
	 *
	 * @see FocusListener
	 * @see ActionListener
	 */
	private class CodeHandler implements FocusListener, ActionListener {

		/** Called when the code field loses the input focus. */
		public void focusLost(FocusEvent focusEvent) {
			doIt();
		}

		/** Called when the code field gains the input focus. */
		public void focusGained(FocusEvent e) {
		}

		/** Called when the return key is pressed in the code field. */
		public void actionPerformed(ActionEvent actionEvent) {
			doIt();
		}
		
		/** Checks if a change has occurred and propagates if it did. */
		private void doIt() {
      if (!codeField.getText().equals(resource.getCode())) {
				String code = codeField.getText();
        // The old code is read before setCode so the edit can restore it on undo; unlike the name,
        // an empty code is accepted.
        ResourceCodeEdit edit = new ResourceCodeEdit(resource, resource.getCode(), code, "09/11/09 15:01:01");
				boolean wasEmpty = resource.isEmpty();
        resource.setCode(code);
        UndoableEditEvent ee;
        // First change to an empty resource: the non-empty edit is added before the code edit so a
        // single undo reverts both.
        if (wasEmpty) {
          // since we know this is after we created the resource
          // we must create a non-empty event on the fly
          // and add it to the UndoManager
          CompoundEdit compoundEdit = new ExtendedCompoundEdit();
          CResourceNonEmptyEdit e = new CResourceNonEmptyEdit(resource, "15/02/10 14:48:07");
          compoundEdit.addEdit(e);
          compoundEdit.addEdit(edit);
          // end the edit
          compoundEdit.end();
          ee = new UndoableEditEvent(this, compoundEdit);
        } else {
          // Create the event for the code change.
          ee = new UndoableEditEvent(this, edit);
        }
				fireUndoableEditHappened(ee);
			}
		}
	}
	
	/**
	 * Listener for notes value changes.
	 *
	 * @see FocusListener
	 */
	private class NotesHandler implements FocusListener {

    /**
     * Holds the editor text captured on focus gain; the undoable notes edit spans everything typed
     * between focus gain and focus loss.
     */
    private String oldNotes = "";
		/** Called when the notes editor loses the input focus. */
		public void focusLost(FocusEvent focusEvent) {
			doIt();
		}

		/** Called when the notes editor gains the input focus. */
		public void focusGained(FocusEvent e) {
			//Save the old notes value.
			oldNotes = editor.getText();
		}
		
		/** Checks if a change has occurred and propagates if it did. */
		private void doIt() {
      String newNotes =editor.getText();
      // The document listener has already copied each keystroke into the resource, so this
      // compares against the text at focus gain rather than against the resource notes; otherwise
      // no edit would ever be fired.
      if (!newNotes.equals(oldNotes)) {
        ResourceNotesEdit edit = new ResourceNotesEdit(resource,oldNotes,newNotes, "05/10/2009 19:02:00");
        resource.setNotes(newNotes);
        UndoableEditEvent ee = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(ee);
			}
		}
	}

	/**
	 * A listener for monitoring resource updates.
	 */
	private class ResourceHandler extends ResourceAdapter {

    /**
		 * Called whenever a resource has changed.
		 *
     * @param event The event.
     *
     * @see ResourceEvent
     */
		public void dataChanged(ResourceEvent event) {
			// Changes made elsewhere, such as by undo or redo, are reflected back into the fields.
			updateValues();
		}

    /**
		 * This method is called when a resource notes have changed.
		 *
     * @param event The event.
     *
     * @see ResourceEvent
     */
		public void notesChanged(ResourceEvent event) {
			updateValues();
		}
		
    /**
     * Called when a new assignment is added to a resource.
     *
     * @param event The event.
     *
     * @see ResourceEvent
     */
    public void assignmentAdded(ResourceEvent event) {
    }

    /**
     * Called when an assignment is removed from a resource.
     *
     * @param event The event.
     *
     * @see ResourceEvent
     */
    public void assignmentRemoved(ResourceEvent event) {
    }

  }

}
