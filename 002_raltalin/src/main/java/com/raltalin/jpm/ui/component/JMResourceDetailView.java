/*
 * Displays a material resource's name, code, measurement unit, price per unit and notes in a
 * two-tab panel, and turns committed changes into undoable edits. setResource binds the panel to
 * one resource. It moves the resource listener to that resource, enables each field from the build
 * flag and the user's permissions, loads the values, and attaches a new UndoHandler for the
 * selected document's undo manager. The field handlers run on Enter or on focus loss: each
 * compares its field with the resource, writes the new value and fires an UndoableEditEvent to the
 * registered listeners. Data and notes change events from the resource come back through
 * ResourceHandler, which reloads the fields with the field listeners detached.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.util.CostFormat;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.MResourceMeasurementUnitEdit;
import com.raltalin.jpm.undo.MResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.undo.ResourceNotesEdit;
import com.raltalin.jpm.undo.ResourceStdRateEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

/**
 * GUI component for showing properties of a resource. It supports undo
 * operations.
 *
 */
public class JMResourceDetailView extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Bound to the undo manager of the document that was selected when setResource last loaded a
   * resource, and replaced on each such call.
   */
  private UndoHandler undoHandler;
  /**
   * Holds only UndoableEditListener entries, and fireUndoableEditHappened reads them back under
   * that same class key.
   */
  private EventListenerList listeners = new EventListenerList();

  /**
   * Null while nothing is shown or the given resource was empty. Every handler below dereferences
   * it, and they are attached only on paths where it is non-null.
   */
  private MaterialResource resource;

  private JLabel nameLabel;

  private JLabel measurementUnitLabel;

  private JLabel pricePerUnitLabel;

  private JLabel codeLabel;

  private JLabel notesLabel;

  private JTabbedPane tabbedPane;

  private JFormattedTextField pricePerUnitField;

  private JTextField nameField;

  private JTextField codeField;

  private JTextField measurementUnitField;

  private HTMLEditorPane editor;

  /**
   * Each handler is created once in the constructor and reused, so removeListeners detaches
   * exactly the instances that addListeners attached.
   */
  private NameHandler nameListener;

  private NotesHandler notesHandler;

  private CodeHandler codeListener;

  private UnitHandler measurementUnitListener;

  private PricePerUnitHandler pricePerUnitListener;

  /**
   * Copies every change in the notes editor straight into the resource without an undoable edit;
   * NotesHandler adds the undo entry when focus leaves the editor.
   */
  private DocumentListener notesListener;

  /**
   * Shared with the price field's formatter. setResource gives it the root task of the shown
   * resource's owner before the price is loaded.
   */
  private CostFormat costFormat;

  /**
   * Registered only on the current resource, so reloads follow that resource alone.
   */
  private ResourceListener resourceHandler;

  /**
	 * Constructor.
	 *
	 */
  public JMResourceDetailView() {
    setLayout(new BorderLayout());
    // Must exist before createContents runs, because createDetailsTab builds the price field's
    // formatter from it.
    costFormat = new CostFormat();
    resourceHandler = new ResourceHandler();
    // Builds every field and label, so it must run before anything below reads them.
    add(createContents(), BorderLayout.CENTER);
    nameListener = new NameHandler();
    notesHandler = new NotesHandler();
    codeListener = new CodeHandler();
    measurementUnitListener = new UnitHandler();
    pricePerUnitListener = new PricePerUnitHandler();
    notesListener = new DocumentListener() {

      private void doIt() {
        // Comparing first skips setNotes when the editor already holds the resource's notes.
        if (!editor.getText().equals(resource.getNotes())) {
          resource.setNotes(editor.getText());
        }
      }

      public void insertUpdate(DocumentEvent ev) {
        doIt();
      }

      public void removeUpdate(DocumentEvent ev) {
        doIt();
      }

      public void changedUpdate(DocumentEvent ev) {
        doIt();
      }
    };
  }

  /**
	 * Sets the resource for displaying.
	 *
	 * @param resource A {@link MaterialResource} for displaying.
	 */
  public void setResource(MaterialResource resource) {
    // Detaches from the previous resource first, so its later changes no longer reload this view.
    if (this.resource != null) {
      this.resource.removeResourceListener(resourceHandler);
    }
    // An empty resource is shown like no resource: the fields are cleared and disabled, and no
    // resource listener is attached.
    if (resource != null && resource.isEmpty()) {
      this.resource = null;
    } else {
      this.resource = resource;
    }
    if (this.resource != null) {
      this.resource.addResourceListener(resourceHandler);
    }
    if (this.resource == null) {
      // Detaching first keeps editor.setText("") below from reaching notesListener, whose doIt
      // would read the now-null resource.
      removeListeners();
      pricePerUnitField.setValue(0);
      nameField.setText("");
      codeField.setText("");
      measurementUnitField.setText("");
      editor.setText("");
      nameLabel.setEnabled(false);
      measurementUnitLabel.setEnabled(false);
      pricePerUnitLabel.setEnabled(false);
      codeLabel.setEnabled(false);
      notesLabel.setEnabled(false);
      tabbedPane.setEnabled(false);
      pricePerUnitField.setEnabled(false);
      nameField.setEnabled(false);
      codeField.setEnabled(false);
      measurementUnitField.setEnabled(false);
      editor.setEnabled(false);
    } else {
      // Detaching before loading keeps the setText and setValue calls below from writing back
      // through notesListener or raising edits.
      removeListeners();
      tabbedPane.setEnabled(true);
      User user = SessionManager.getInstance().getUser();
      // Each label and its field share one permission check: name rights for the name, cost rights
      // for the price, and other-data rights for unit, code and notes. In the viewer build every
      // one of them stays disabled.
      nameLabel.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesName(user, resource));
      measurementUnitLabel.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      pricePerUnitLabel.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesCosts(user, resource));
      codeLabel.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      notesLabel.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      pricePerUnitField.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesCosts(user, resource));
      nameField.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesName(user, resource));
      codeField.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      measurementUnitField.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      editor.setEnabled(!BuildFlags.VIEWER
          && Permission.canChangeMaterialResourcesOtherData(user, resource));
      // Set before pricePerUnitField.setValue, so the price is formatted against this resource's
      // root task.
      this.costFormat.setRootTask(resource.getOwner().getRootTask());
      nameField.setText(resource.getName());
      codeField.setText(resource.getCode());
      measurementUnitField.setText(resource.getMeasurementUnit());
      pricePerUnitField.setValue(resource.getStandardRate());
      editor.setText(resource.getNotes());
      // Removing the previous handler before adding the new one keeps a single UndoHandler
      // registered, tied to whichever document is selected now.
      removeUndoableEditListener(undoHandler);
      undoHandler = new UndoHandler(((CompanyDocument) SwingCommon
          .getProjectDocumentManager().getSelectedDocument())
          .getUndoManager());
      addUndoableEditListener(undoHandler);
      // Listeners return only after every value is loaded.
      addListeners();
    }
  }

  /**
   * Must mirror removeListeners member for member. Swing keeps duplicate registrations, so calling
   * this twice without a removal would run each handler twice per event.
   */
  private void addListeners() {
    nameField.addActionListener(nameListener);
    nameField.addFocusListener(nameListener);
    editor.addFocusListener(notesHandler);
    codeField.addActionListener(codeListener);
    codeField.addFocusListener(codeListener);
    measurementUnitField.addActionListener(measurementUnitListener);
    measurementUnitField.addFocusListener(measurementUnitListener);
    pricePerUnitField.addActionListener(pricePerUnitListener);
    pricePerUnitField.addFocusListener(pricePerUnitListener);
    editor.addDocumentListener(notesListener);
  }

  private void removeListeners() {
    nameField.removeActionListener(nameListener);
    nameField.removeFocusListener(nameListener);
    editor.removeFocusListener(notesHandler);
    codeField.removeActionListener(codeListener);
    codeField.removeFocusListener(codeListener);
    measurementUnitField.removeActionListener(measurementUnitListener);
    measurementUnitField.removeFocusListener(measurementUnitListener);
    pricePerUnitField.removeActionListener(pricePerUnitListener);
    pricePerUnitField.removeFocusListener(pricePerUnitListener);
    editor.removeDocumentListener(notesListener);
  }

  /**
	 * Creates the details tab.
	 *
	 * @return Details tab.
	 */
  private JPanel createDetailsTab() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    Insets ins = new Insets(1, 1, 1, 1);
    nameLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.name") + ":");
    measurementUnitLabel = new JLabel(I18nTexts.I18N_RP
        .getString("resource.measurementUnit")
        + ":");
    pricePerUnitLabel = new JLabel(I18nTexts.I18N_RP
        .getString("resource.pricePerUnit")
        + ":");
    codeLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.code") + ":");
    nameField = new JTextField(30);
    codeField = new JTextField(30);
    measurementUnitField = new JTextField(30);
    pricePerUnitField = new JFormattedTextField();
    pricePerUnitField.setHorizontalAlignment(SwingConstants.RIGHT);
    // The field parses and shows text through costFormat; PricePerUnitHandler later casts the
    // committed value to Double.
    pricePerUnitField.setFormatterFactory(new DefaultFormatterFactory(
        new InternationalFormatter(costFormat)));
    // Row 0 holds the name, unit and price pairs in columns 0 to 5. Labels keep their natural
    // size, and the three fields share extra width through weight 1.0.
    panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    panel.add(measurementUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
    panel.add(measurementUnitField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    panel.add(pricePerUnitLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
    panel.add(pricePerUnitField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    panel.add(codeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
    panel.add(codeField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    // An empty panel spanning all six columns, with both weights at 1.0, takes the leftover space
    // and keeps the two rows at the top.
    panel.add(new JPanel(), new GridBagConstraints(0, 2, 6, 1, 1.0, 1.0,
        GridBagConstraints.LINE_START, GridBagConstraints.BOTH, ins, 0, 0));
    return panel;
  }

  /**
	 * Creates the notes tab.
	 *
	 * @return Notes tab.
	 */
  private JPanel createNotesTab() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    Insets ins = new Insets(1, 1, 1, 1);
    notesLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.notes") + ":");
    editor = new HTMLEditorPane();
    // The editor is the tab's only child and fills all space in both directions.
    GridBagConstraints c1 = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.LINE_START, GridBagConstraints.BOTH, ins, 0, 0);
    panel.add(editor, c1);
    return panel;
  }

  private JComponent createContents() {
    tabbedPane = new JTabbedPane();
    tabbedPane.add(I18nTexts.I18N_RP.getString("resource.details"),
        createDetailsTab());
    tabbedPane.add(I18nTexts.I18N_RP.getString("resource.notes"),
        createNotesTab());
    return tabbedPane;
  }

  /**
   * Adds the specified {@link UndoableEditListener} to receive undoable-edit
   * events from this component.
   *
   * @param listener the {@link UndoableEditListener}
   */
  public void addUndoableEditListener(UndoableEditListener listener) {
    listeners.add(UndoableEditListener.class, listener);
  }

  /**
   * Removes the specified {@link UndoableEditListener} so that it no longer
   * receives undoable-edit events from this component.
   *
   * @param listener the {@link UndoableEditListener}
   */
  public void removeUndoableEditListener(UndoableEditListener listener) {
    listeners.remove(UndoableEditListener.class, listener);
  }

  /**
   * Notifies all registered {@link UndoableEditListener}s of a new {@link UndoableEditEvent}.
   *
   * @param ev the {@link UndoableEditEvent}
   */
  private void fireUndoableEditHappened(UndoableEditEvent ev) {
    // getListeners returns an array, so a listener added or removed during notification does not
    // disturb this loop.
    EventListener[] undoableEditListeners = listeners.getListeners(UndoableEditListener.class);
    for (int i = 0; i < undoableEditListeners.length; i++) {
      ((UndoableEditListener) undoableEditListeners[i]).undoableEditHappened(ev);
    }
  }

  /**
   * Updates the values of the fields from the resource.
   */
  private void updateValues() {
    // Detaching first means the reload triggers no handler and no edit. Reattaching at the end
    // runs even when the editor rejects the text.
    removeListeners();
    nameField.setText(resource.getName());
    codeField.setText(resource.getCode());
    measurementUnitField.setText(resource.getMeasurementUnit());
    pricePerUnitField.setValue(resource.getStandardRate());
    try {
      // An IllegalStateException from the editor is swallowed, so the other fields stay updated
      // and the listeners are restored.
      editor.setText(resource.getNotes());
    } catch (IllegalStateException ex) {
      // ignored
    }
    addListeners();
  }

  /**
   * Reloads the fields only on data and notes changes; assignment changes leave the shown values
   * as they are.
   */
  private class ResourceHandler extends ResourceAdapter {

    /**
     * {@inheritDoc}
     *
     * @param ev {@inheritDoc}
     */
    @Override
    public void dataChanged(ResourceEvent ev) {
      updateValues();
    }

    /**
     * {@inheritDoc}
     *
     * @param ev {@inheritDoc}
     */
    @Override
    public void notesChanged(ResourceEvent ev) {
      updateValues();
    }

    /**
     * {@inheritDoc}
     *
     * @param ev {@inheritDoc}
     */
    @Override
    public void assignmentAdded(ResourceEvent ev) {
      // nothing to do
    }

    /**
     * {@inheritDoc}
     *
     * @param ev {@inheritDoc}
     */
    @Override
    public void assignmentRemoved(ResourceEvent ev) {
      // nothing to do
    }
  }

  private class NotesHandler implements FocusListener {

    /**
     * Editor text captured when the editor last gained focus, used as the before-value of the
     * notes edit; it starts empty.
     */
    private String old = "";

    private void doIt() {
      String newV = editor.getText();
      // The before-value comes from the focus-gain snapshot, not from the resource, which
      // notesListener has already updated on each change. For example, snapshot "a" and text "ab"
      // give an edit from "a" to "ab".
      if (!newV.equals(this.old)) {
        ResourceNotesEdit edit = new ResourceNotesEdit(resource, this.old, newV, "05/10/2009 19:02:00");
        resource.setNotes(newV);
        UndoableEditEvent ev = new UndoableEditEvent(this, edit);
        fireUndoableEditHappened(ev);
      }
    }

    public void focusGained(FocusEvent fe) {
      this.old = editor.getText();
    }

    public void focusLost(FocusEvent fe) {
      doIt();
    }
  }

  private class PricePerUnitHandler implements FocusListener, ActionListener {

    private void doIt() {
      try {
        // commitEdit parses the typed text into the field value. On ParseException the handler
        // returns without writing the resource or firing an edit.
        pricePerUnitField.commitEdit();
      } catch (ParseException exp) {
        return;
      }
      // Equal values fire nothing, so Enter followed by focus loss yields one edit. Example: rate
      // 10.0 and typed 12.5 record an edit from 10.0 to 12.5, and the setter receives 12.5.
      if (!pricePerUnitField.getValue().equals(resource.getStandardRate())) {
        double newPricePerUnit = ((Double) pricePerUnitField.getValue()).doubleValue();
        // Built before the setter runs, so it captures the old rate.
        ResourceStdRateEdit edit = new ResourceStdRateEdit(resource, resource.getStandardRate(), newPricePerUnit, "09/11/09 13:12:01");
        // Emptiness is read before the setter, which may change it. When the resource was empty,
        // the rate edit is wrapped after a non-empty edit in a compound that is ended before
        // firing, so listeners receive both as one edit.
        boolean empty = resource.isEmpty();
        resource.setStandardRate(newPricePerUnit);
        UndoableEditEvent ev;
        if (empty) {
          CompoundEdit ce = new ExtendedCompoundEdit();
          ce.addEdit(new MResourceNonEmptyEdit(resource, "15/02/10 14:51:00"));
          ce.addEdit(edit);
          ce.end();
          ev = new UndoableEditEvent(this, ce);
        } else {
          ev = new UndoableEditEvent(this, edit);
        }
        fireUndoableEditHappened(ev);
      }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param ae The action event.
     */
    public void actionPerformed(ActionEvent ae) {
      doIt();
    }

    /**
     * Invoked when a component gains the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusGained(FocusEvent fe) {
      // Don't care
    }

    /**
     * Invoked when a component loses the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusLost(FocusEvent fe) {
      doIt();
    }
  }

  private class UnitHandler implements FocusListener, ActionListener {

    private void doIt() {
      // Any differing text is accepted, including an empty unit, unlike the name field.
      if (!measurementUnitField.getText().equals(resource.getMeasurementUnit())) {
        String newUnit = measurementUnitField.getText();
        MResourceMeasurementUnitEdit edit = new MResourceMeasurementUnitEdit(
            resource, resource.getMeasurementUnit(), newUnit, "09/11/09 15:13:00");
        // Same pre-setter emptiness check as the price handler, so the unit edit and the non-empty
        // edit reach the listeners as one compound.
        boolean empty = resource.isEmpty();
        resource.setMeasurementUnit(newUnit);
        UndoableEditEvent ev;
        if (empty) {
          CompoundEdit ce = new ExtendedCompoundEdit();
          ce.addEdit(new MResourceNonEmptyEdit(resource, "15/02/10 14:49:17"));
          ce.addEdit(edit);
          ce.end();
          ev = new UndoableEditEvent(this, ce);
        } else {
          ev = new UndoableEditEvent(this, edit);
        }
        fireUndoableEditHappened(ev);
      }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param ae The action event.
     */
    public void actionPerformed(ActionEvent ae) {
      doIt();
    }

    /**
     * Invoked when a component gains the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusGained(FocusEvent fe) {
      // Don't care
    }

    /**
     * Invoked when a component loses the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusLost(FocusEvent fe) {
      doIt();
    }
  }

  private class CodeHandler implements FocusListener, ActionListener {

    private void doIt() {
      // Any differing text is accepted, including an empty code; equal text fires nothing, so
      // Enter followed by focus loss gives one edit.
      if (!codeField.getText().equals(resource.getCode())) {
        String newCode = codeField.getText();
        ResourceCodeEdit edit = new ResourceCodeEdit(resource, resource.getCode(), newCode, "09/11/09 15:01:01");
        // Read before setCode so the compound path matches the state before this change.
        boolean empty = resource.isEmpty();
        resource.setCode(newCode);
        UndoableEditEvent ev;
        if (empty) {
          CompoundEdit ce = new ExtendedCompoundEdit();
          ce.addEdit(new MResourceNonEmptyEdit(resource, "15/02/10 14:48:07"));
          ce.addEdit(edit);
          ce.end();
          ev = new UndoableEditEvent(this, ce);
        } else {
          ev = new UndoableEditEvent(this, edit);
        }
        fireUndoableEditHappened(ev);
      }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param ae The action event.
     */
    public void actionPerformed(ActionEvent ae) {
      doIt();
    }

    /**
     * Invoked when a component gains the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusGained(FocusEvent fe) {
      // Don't care
    }

    /**
     * Invoked when a component loses the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusLost(FocusEvent fe) {
      doIt();
    }
  }

  private class NameHandler implements FocusListener, ActionListener {

    private void doIt() {
      // An exactly empty name is refused by restoring the current name, and no edit is fired.
      // Whitespace such as " " is not empty and passes as a change.
      if (nameField.getText().equals("")) {
        nameField.setText(resource.getName());
      } else {

        // Reached only for non-empty text; equal text fires nothing, so the repeated call on focus
        // loss after Enter adds no second edit.
        if (!nameField.getText().equals(resource.getName())) {
          String newName = nameField.getText();
          ResourceNameEdit edit = new ResourceNameEdit(resource,
              resource.getName(), newName, "09/11/09 13:14:01");
          // Emptiness is read before setName, and when set the name edit is grouped after a
          // non-empty edit, as in the other handlers.
          boolean empty = resource.isEmpty();
          resource.setName(newName);
          UndoableEditEvent ev;
          if (empty) {
            CompoundEdit ce = new ExtendedCompoundEdit();
            ce.addEdit(new MResourceNonEmptyEdit(resource, "15/02/10 14:59:00"));
            ce.addEdit(edit);
            ce.end();
            ev = new UndoableEditEvent(this, ce);
          } else {
            ev = new UndoableEditEvent(this, edit);
          }
          fireUndoableEditHappened(ev);
        }
      }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param ae The action event.
     */
    public void actionPerformed(ActionEvent ae) {
      doIt();
    }

    /**
     * Invoked when a component gains the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusGained(FocusEvent fe) {
      // Don't care
    }

    /**
     * Invoked when a component loses the keyboard focus.
     *
     * @param fe The focus event.
     */
    public void focusLost(FocusEvent fe) {
      doIt();
    }
  }

}
