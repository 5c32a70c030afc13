/*
 * Edits one material resource in a two-tab Swing panel, writing each field change straight into
 * the model and publishing a matching undoable edit to registered listeners. setResource must be
 * called before the fields are usable: it swaps the model listener, fills or clears the fields and
 * enables or disables them, and builds an UndoHandler on the owner's undo manager. The name, code,
 * unit and price fields commit through handlers on Enter or on focus loss, and each handler
 * compares the field with the model, so a repeated trigger adds nothing. Notes are written on
 * every keystroke and recorded as one undo step per focus session. Model change events reload the
 * fields through updateValues, which detaches the field listeners while it writes so the reload
 * does not echo back into the model.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;
import com.raltalin.jpm.ui.component.util.CostFormat;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.MResourceMeasurementUnitEdit;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The view of the details of a single resource in the resource details tabbed
 * pane.
 */
public class MResourceDetailView extends JPanel {

   /** The listeners. */
   private EventListenerList listeners = new EventListenerList();

   /** The source of the view. */
   private MaterialResource resource;

   /** The name label. */
   private JLabel nameLabel;

   /** The measurement unit label. */
   private JLabel measurementUnitLabel;

   /** The price per unit label. */
   private JLabel pricePerUnitLabel;

   /** The code label. */
   private JLabel codeLabel;

   /** The notes label. */
   private JLabel notesLabel;

   /** The tabbed pane. */
   private JTabbedPane tabbedPane;

   /** The price per unit field. */
   private JFormattedTextField pricePerUnitField;

   /** The name field. */
   private JTextField nameField;

   /** The code field. */
   private JTextField codeField;

   /** The measurement unit field. */
   private JTextField measurementUnitField;

   /** The notes area. */
   private JTextArea notesArea;

   /** The name listener. */
   private NameHandler nameListener;

   /** The notes listener. */
   private NotesHandler notesHandler;

   /** The code handler. */
   private CodeHandler codeListener;

   /** The measurement unit listener. */
   private UnitHandler measurementUnitListener;

   /** The price per unit listener. */
   private PricePerUnitHandler pricePerUnitListener;

   /** The notes document listener. */
   private DocumentListener notesListener;

   /** The cost format. */
   private CostFormat costFormat;

   /** The resource handler. */
   private ResourceListener resourceHandler;

   /** The undo handler. */
   private UndoHandler undoHandler;

   /**
    * Creates a resource details view.
    */
   public MResourceDetailView() {
      setLayout(new BorderLayout());
      // costFormat has to exist before createContents runs, because the price field's
      // InternationalFormatter is built around this same instance, which setResource later points
      // at each resource.
      costFormat = new CostFormat();
      resourceHandler = new ResourceHandler();
      // createContents builds every label and field. The handlers below read those fields only
      // when invoked, so they may be created after it, and none is attached until setResource
      // calls addListeners.
      add(createContents(), BorderLayout.CENTER);
      nameListener = new NameHandler();
      notesHandler = new NotesHandler();
      codeListener = new CodeHandler();
      measurementUnitListener = new UnitHandler();
      pricePerUnitListener = new PricePerUnitHandler();
      // Writes the notes into the model on every insert or removal, with no undo entry;
      // NotesHandler turns the whole focus session into a single edit. The equality check skips
      // the write when the text already matches the model.
      notesListener = new DocumentListener() {

         public void insertUpdate(DocumentEvent e) {
            if (!notesArea.getText().equals(resource.getNotes())) {
               resource.setNotes(notesArea.getText());
            }
         }

         public void removeUpdate(DocumentEvent e) {
            if (!notesArea.getText().equals(resource.getNotes())) {
               resource.setNotes(notesArea.getText());
            }
         }

         // Attribute-only changes leave the text as it was, so nothing is written.
         public void changedUpdate(DocumentEvent e) {
         }
      };
   }

   /**
    * Sets the resource.
    * 
    * @param resource the new resource
    */
   public void setResource(MaterialResource resource) {
      // Detach from the previous resource first, so its later change events no longer reload this
      // view.
      if (this.resource != null) {
         this.resource.removeResourceListener(resourceHandler);
      }
      // An empty resource is shown like no resource: the fields are cleared and disabled, and no
      // model listener is attached.
      if (resource != null && resource.isEmpty()) {
         this.resource = null;
      } else {
         this.resource = resource;
      }
      if (this.resource != null) {
         this.resource.addResourceListener(resourceHandler);
      }
      if (this.resource == null) {
         // Detached before clearing, because otherwise notesArea.setText("") would reach the
         // document listener, which reads resource, and resource is already null at this point.
         removeListeners();
         // The disabled price field shows zero while no resource is selected.
         pricePerUnitField.setValue(new Integer(0));
         nameField.setText("");
         codeField.setText("");
         measurementUnitField.setText("");
         notesArea.setText("");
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
         notesArea.setEnabled(false);
      } else {
         removeListeners();
         tabbedPane.setEnabled(true);
         nameLabel.setEnabled(true);
         measurementUnitLabel.setEnabled(true);
         pricePerUnitLabel.setEnabled(true);
         codeLabel.setEnabled(true);
         notesLabel.setEnabled(true);
         pricePerUnitField.setEnabled(true);
         nameField.setEnabled(true);
         codeField.setEnabled(true);
         measurementUnitField.setEnabled(true);
         notesArea.setEnabled(true);
         // Points the shared CostFormat, the same instance behind the price field's formatter, at
         // this resource before the rate is loaded into that field.
         costFormat.setResource(resource);
         nameField.setText(resource.getName());
         codeField.setText(resource.getCode());
         measurementUnitField.setText(resource.getMeasurementUnit());
         // Stored as a Double so the Double.equals test in PricePerUnitHandler matches an
         // unchanged rate, e.g. 12.5 against new Double(12.5), and makes no edit.
         pricePerUnitField.setValue(new Double(resource.getStandardRate()));
         notesArea.setText(resource.getNotes());
         // Listeners are detached here on every selection, so loading the fields above creates no
         // model writes or undo entries.
         new JTextComponentUndoHandler(notesArea);
         // Drops the handler bound to the previous resource's undo manager. On the first call
         // undoHandler is still null, and EventListenerList.remove ignores a null listener.
         removeUndoableEditListener(undoHandler);
         // A fresh handler is made for each resource, so edits land in the undo manager of that
         // resource's owner, which can differ between selections.
         undoHandler = new UndoHandler(resource.getOwner().getUndoManager());
         addUndoableEditListener(undoHandler);
         // Attached last, once every field holds the new values.
         addListeners();
      }
   }

   /**
    * Adds the listeners.
    */
   private void addListeners() {
      // Each text field gets its handler twice, once for Enter and once for focus loss. The notes
      // area gets NotesHandler for focus and notesListener for each text change. This must stay
      // paired with removeListeners, because a listener added twice would also fire twice.
      nameField.addActionListener(nameListener);
      nameField.addFocusListener(nameListener);
      notesArea.addFocusListener(notesHandler);
      codeField.addActionListener(codeListener);
      codeField.addFocusListener(codeListener);
      measurementUnitField.addActionListener(measurementUnitListener);
      measurementUnitField.addFocusListener(measurementUnitListener);
      pricePerUnitField.addActionListener(pricePerUnitListener);
      pricePerUnitField.addFocusListener(pricePerUnitListener);
      notesArea.getDocument().addDocumentListener(notesListener);
   }

   /**
    * Removes the listeners.
    */
   private void removeListeners() {
      // Mirrors addListeners one for one. Swing ignores the removal of a listener that was never
      // added, so this can run before the first addListeners.
      nameField.removeActionListener(nameListener);
      nameField.removeFocusListener(nameListener);
      notesArea.removeFocusListener(notesHandler);
      codeField.removeActionListener(codeListener);
      codeField.removeFocusListener(codeListener);
      measurementUnitField.removeActionListener(measurementUnitListener);
      measurementUnitField.removeFocusListener(measurementUnitListener);
      pricePerUnitField.removeActionListener(pricePerUnitListener);
      pricePerUnitField.removeFocusListener(pricePerUnitListener);
      notesArea.getDocument().removeDocumentListener(notesListener);
   }

   /**
    * Creates the details detail tab.
    * 
    * @return the panel
    */
   private JPanel createDetailsTab() {
      // Lays out a six-column grid. Row 0 holds the name, unit and price label/field pairs, row 1
      // holds the code, and row 2 holds an empty filler panel.
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      Insets insets = new Insets(1, 1, 1, 1);
      nameLabel = new JLabel(Common.I18N_RP.getString("resource.name") + ":");
      measurementUnitLabel = new JLabel(Common.I18N_RP
            .getString("resource.measurementUnit")
            + ":");
      pricePerUnitLabel = new JLabel(Common.I18N_RP
            .getString("resource.pricePerUnit")
            + ":");
      codeLabel = new JLabel(Common.I18N_RP.getString("resource.code") + ":");
      nameField = new JTextField(30);
      codeField = new JTextField(30);
      measurementUnitField = new JTextField(30);
      pricePerUnitField = new JFormattedTextField();
      pricePerUnitField.setHorizontalAlignment(JFormattedTextField.RIGHT);
      // The price field parses and formats through costFormat. PricePerUnitHandler's commitEdit
      // throws ParseException when this format cannot read the text.
      pricePerUnitField.setFormatterFactory(new DefaultFormatterFactory(
            new InternationalFormatter(costFormat)));
      // Labels use weightx 0 and fields use weightx 1, so extra width is shared among the field
      // columns.
      panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0,
            0));
      panel.add(measurementUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(measurementUnitField, new GridBagConstraints(3, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0,
            0));
      panel.add(pricePerUnitLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(pricePerUnitField, new GridBagConstraints(5, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0,
            0));
      panel.add(codeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(codeField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0,
            0));
      // The filler spans all six columns with both weights at 1, so it takes the leftover height
      // and keeps the two rows at the top.
      panel.add(new JPanel(), new GridBagConstraints(0, 2, 6, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, insets, 0, 0));
      return panel;
   }

   /**
    * Creates the notes tab.
    * 
    * @return the panel
    */
   private JPanel createNotesTab() {
      // A single column holds the label at the top-left with the scrolling notes area below it;
      // the area takes all remaining space.
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      Insets insets = new Insets(1, 1, 1, 1);
      notesLabel = new JLabel(Common.I18N_RP.getString("resource.notes") + ":");
      notesArea = new JTextArea();
      // Wrapping at word boundaries is why the scroll pane below never shows a horizontal bar;
      // only vertical scrolling is needed.
      notesArea.setLineWrap(true);
      notesArea.setWrapStyleWord(true);
      panel.add(notesLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(new JScrollPane(notesArea,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(0,
            1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            insets, 0, 0));
      return panel;
   }

   /**
    * Creates the contents.
    * 
    * @return the j component
    */
   private JComponent createContents() {
      // Both tabs' labels and fields are created here in the constructor, and setResource relies
      // on them already existing.
      tabbedPane = new JTabbedPane();
      tabbedPane.add(Common.I18N_RP.getString("resource.details"),
            createDetailsTab());
      tabbedPane
            .add(Common.I18N_RP.getString("resource.notes"), createNotesTab());
      return tabbedPane;
   }

   /**
    * Adds an undoable edit listener.
    * 
    * @param l the listener
    */
   public void addUndoableEditListener(UndoableEditListener l) {
      // Holds UndoableEditListeners only. The view installs its own UndoHandler here, and outside
      // code may add more.
      listeners.add(UndoableEditListener.class, l);
   }

   /**
    * Removes an undoable edit listener.
    * 
    * @param l the listener
    */
   public void removeUndoableEditListener(UndoableEditListener l) {
      listeners.remove(UndoableEditListener.class, l);
   }

   /**
    * Fires an undoable edit happened event.
    * 
    * @param e the edit event
    */
   private void fireUndoableEditHappened(UndoableEditEvent e) {
      // Every registered listener receives the same event. The caller has already applied the
      // change to the model before firing.
      EventListener[] list = listeners.getListeners(UndoableEditListener.class);
      for (int i = 0; i < list.length; i++) {
         ((UndoableEditListener) list[i]).undoableEditHappened(e);
      }
   }

   /**
    * Updates the view to reflect fresh values from the model.
    */
   private void updateValues() {
      // Reached from model events. Detaching first keeps the reloaded text from running the field
      // handlers, which would compare against the model and, for notes, write it back.
      removeListeners();
      nameField.setText(resource.getName());
      codeField.setText(resource.getCode());
      measurementUnitField.setText(resource.getMeasurementUnit());
      pricePerUnitField.setValue(new Double(resource.getStandardRate()));
      // Swing documents refuse a mutation made while they are still notifying their own listeners,
      // and report it with IllegalStateException. If a reload lands in that window, the notes area
      // keeps its current text and the other fields are still refreshed.
      try {
         notesArea.setText(resource.getNotes());
      } catch (IllegalStateException e) {
         // ignored
      }
      // Re-attached even if the notes reload failed, so editing keeps working.
      addListeners();
   }

   /**
    * The listener for name edits.
    */
   private class NameHandler implements FocusListener, ActionListener {

      /**
       * Runs on Enter and again on focus loss. The comparison with the model turns the second run
       * into a no-op when the first already stored the text. For example, typing a name and
       * pressing Enter sets it and fires one edit; tabbing away then finds the field and the model
       * equal and does nothing.
       */
      private void doIt() {
         if (!nameField.getText().equals(resource.getName())) {
            String newValue = nameField.getText();
            // undoable edit
            ResourceNameEdit nameEdit = new ResourceNameEdit(resource, resource
                  .getName(), newValue, "09/11/09 13:14:01");
            UndoableEdit edit;
            // The edit above is built before the setter so it captures the previous name, and
            // isEmpty is read here for the same reason: the setter changes the resource.
            boolean wasEmpty = resource.isEmpty();
            resource.setName(newValue);
            // if resource was empty, wrap in a compound edit
            if (wasEmpty) {
               // When the resource was empty, the single edit is wrapped in an
               // ExtendedCompoundEdit. end() closes it, because a CompoundEdit still in progress
               // reports canUndo as false.
               CompoundEdit compoundEdit = new ExtendedCompoundEdit();
               compoundEdit.addEdit(nameEdit);
               compoundEdit.end();
               edit = compoundEdit;
            } else {
               edit = nameEdit;
            }
            // The event source is this handler, not the view.
            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
         doIt();
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      public void focusGained(FocusEvent e) {
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      public void focusLost(FocusEvent e) {
         doIt();
      }

   }

   /**
    * The listener for code edits.
    */
   private class CodeHandler implements FocusListener, ActionListener {
      /**
       * Same flow as the name handler, applied to the code field: compare with the model, build
       * the edit with the old value, read isEmpty, set the value, wrap the edit if the resource
       * was empty, then fire.
       */
      private void doIt() {
         if (!codeField.getText().equals(resource.getCode())) {
            String newValue = codeField.getText();
            // undoable edit
            ResourceCodeEdit codeEdit = new ResourceCodeEdit(resource, resource
                  .getCode(), newValue, "09/11/09 15:01:01");
            UndoableEdit edit;
            // Read before setCode, so the wrap decision reflects the resource as it was before
            // this edit.
            boolean wasEmpty = resource.isEmpty();
            resource.setCode(newValue);
            // if resource was empty, wrap in a compound edit
            if (wasEmpty) {
               // Closed with end() so the wrapped edit can be undone.
               CompoundEdit compoundEdit = new ExtendedCompoundEdit();
               compoundEdit.addEdit(codeEdit);
               compoundEdit.end();
               edit = compoundEdit;
            } else {
               edit = codeEdit;
            }
            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);
         }
      }
      
      /*
       * (non-Javadoc)
       * 
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
         doIt();
      }
      
      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      public void focusGained(FocusEvent e) {
      }
      
      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      public void focusLost(FocusEvent e) {
      	doIt();
      }

   }

   /**
    * The listener for measurement unit edits.
    */
   private class UnitHandler implements FocusListener, ActionListener {

      /**
       * Same flow for the measurement unit. A field text equal to the stored unit produces no
       * edit, so Enter followed by focus loss records one change.
       */
      private void doIt() {
         if (!measurementUnitField.getText()
               .equals(resource.getMeasurementUnit())) {
            String newValue = measurementUnitField.getText();
            // undoable edit
            MResourceMeasurementUnitEdit unitEdit = new MResourceMeasurementUnitEdit(resource, resource
                  .getMeasurementUnit(), newValue, "09/11/09 15:13:00");
            UndoableEdit edit;
            // Read before setMeasurementUnit, because the setter changes the resource.
            boolean wasEmpty = resource.isEmpty();
            resource.setMeasurementUnit(newValue);
            // if resource was empty, wrap in a compound edit
            if (wasEmpty) {
               CompoundEdit compoundEdit = new ExtendedCompoundEdit();
               compoundEdit.addEdit(unitEdit);
               compoundEdit.end();
               edit = compoundEdit;
            } else {
               edit = unitEdit;
            }
            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
         doIt();
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      public void focusGained(FocusEvent e) {
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      public void focusLost(FocusEvent e) {
         doIt();
      }

   }

   /**
    * The listener for price per unit edits.
    */
   private class PricePerUnitHandler implements FocusListener, ActionListener {

      /**
       * Runs on Enter and on focus loss, just like the text-field handlers.
       */
      private void doIt() {
         // the value must parse, otherwise the edit is ignored
         try {
            // commitEdit parses the text through costFormat into the field's value. On
            // ParseException the method returns, and neither the model nor the undo history
            // changes.
            pricePerUnitField.commitEdit();
         } catch (ParseException ex) {
            return;
         }
         // Compares objects, so a parsed Double equal to the stored rate makes no edit. For
         // example, typing 12.50 over a rate of 12.5 does nothing.
         if (!pricePerUnitField.getValue().equals(
               new Double(resource.getStandardRate()))) {
            double newValue = (Double) pricePerUnitField.getValue();
            // undoable edit
            ResourceStdRateEdit rateEdit = new ResourceStdRateEdit(resource,
                  resource.getStandardRate(), newValue, "09/11/09 13:12:01");
            UndoableEdit edit;
            // Read before setStandardRate, so an edit on a resource that was empty gets wrapped.
            boolean wasEmpty = resource.isEmpty();
            resource.setStandardRate(newValue);
            // if resource was empty, wrap in a compound edit
            if (wasEmpty) {
               CompoundEdit compoundEdit = new ExtendedCompoundEdit();
               compoundEdit.addEdit(rateEdit);
               compoundEdit.end();
               edit = compoundEdit;
            } else {
               edit = rateEdit;
            }
            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
         doIt();
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      public void focusGained(FocusEvent e) {
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      public void focusLost(FocusEvent e) {
         doIt();
      }

   }

   /**
    * The listener for notes edits.
    */
   private class NotesHandler implements FocusListener {

      /** The old value. */
      private String oldNotes = "";

      /**
       * Builds one edit from the text at focus gain to the text at focus loss. For example, focus
       * the area with notes "a" and type "bc": notesListener stores "ab" and then "abc" with no
       * undo entries, and on focus loss one ResourceNotesEdit from "a" to "abc" is fired.
       */
      private void doIt() {
         String newNotes = notesArea.getText();
         if (!newNotes.equals(oldNotes)) {
            ResourceNotesEdit notesEdit = new ResourceNotesEdit(resource,
                  oldNotes, newNotes, "05/10/2009 19:02:00");
            resource.setNotes(newNotes);
            UndoableEditEvent evt = new UndoableEditEvent(this, notesEdit);
            fireUndoableEditHappened(evt);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      public void focusGained(FocusEvent e) {
         // The snapshot taken at focus gain is the undo target for the whole editing session; it
         // starts as an empty string before the first focus.
         oldNotes = notesArea.getText();
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      public void focusLost(FocusEvent e) {
         doIt();
      }

   }

   /**
    * The listener for handling model resource changes.
    */
   private class ResourceHandler extends ResourceAdapter {

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.raltalin.jpm.core.event.ResourceAdapter#assignmentAdded(com.raltalin.jpm
       * .core.event.ResourceEvent)
       */
      public void assignmentAdded(ResourceEvent e) {
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.raltalin.jpm.core.event.ResourceAdapter#assignmentRemoved(com.raltalin.jpm
       * .core.event.ResourceEvent)
       */
      public void assignmentRemoved(ResourceEvent e) {
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.raltalin.jpm.core.event.ResourceAdapter#dataChanged(com.raltalin.jpm.core
       * .event.ResourceEvent)
       */
      public void dataChanged(ResourceEvent e) {
         // Any data change reloads every field, not only the one that changed.
         updateValues();
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.raltalin.jpm.core.event.ResourceAdapter#notesChanged(com.raltalin.jpm
       * .core.event.ResourceEvent)
       */
      public void notesChanged(ResourceEvent e) {
         // A notes change also reloads all fields through the same path.
         updateValues();
      }

   }

}
