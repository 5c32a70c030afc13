/*
 * Dialog for adding or editing a project link that points either to a typed URL or to a document
 * picked from a table, with two radio buttons choosing which input is active. createComponents
 * builds the radios, the table and the listeners that turn the OK button on or off from the state
 * of the active input. createLayout places them and clicks the radio matching the edited link's
 * type, which runs that radio's listener to set the starting state. okAction reads the selected
 * input, changes the Link or the project, and sends the change as one undoable edit through the
 * links table's fireUndoableEditHappened.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.LinkType;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.DocumentsTableModel;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.LinkDescriptionEdit;
import com.raltalin.jpm.undo.LinkInsertEdit;
import com.raltalin.jpm.undo.LinkNameEdit;
import com.raltalin.jpm.undo.LinkTypeEdit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.undo.CompoundEdit;

/**
 * Componente usato nell'inserzione e nell'editazione di un link di un progetto del Compito
 */
public class JDocumentEditorDialog extends JLinkEditorDialog {

    private static final long serialVersionUID = 1L;
    private JRadioButton urlRadioButton;
    private JRadioButton docRadioButton;
    /**
     * Single-selection document list; its selection drives the OK button while the document radio
     * is chosen.
     */
    private JDocumentsTable documentsTable;
    private JScrollPane documentsScrollPane;

    /**
     * Costruttore
     * @param projectOwner Progetto del link
     * @param documents Lista dei documenti da visualizzare nella tabella
     * @param link Link da editare o <code>null</code> se inserisce
     * @param linksTable tabella contenente la lista dei link del progetto
     */
    public JDocumentEditorDialog(Task projectOwner, List<Document> documents, Link link, JProjectLinksTable linksTable) {
        super(projectOwner, link, linksTable);
        setTitle(I18nTexts.I18N_RP.getString("document.title"));
        // documentsTable is built in createComponents, so that method must already have run by
        // this line; the model given here replaces the empty DocumentsTableModel that the
        // no-argument JDocumentsTable constructor installs.
        documentsTable.setModel(new DocumentsTableModel(documents));
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The dialog starts with the link field read-only and browse and OK disabled, until a
        // radio click sets the real mode.
        linkField.setEditable(false);
        browseButton.setEnabled(false);
        okButton.setEnabled(false);
        urlRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("link"));
        urlRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                linkField.setEditable(true);
                browseButton.setEnabled(true);
                // Clearing the selection fires the selection listener below, which disables OK, so
                // OK stays off in URL mode until the link field's text changes.
                documentsTable.clearSelection();
                documentsTable.getTableHeader().setEnabled(false);
                documentsTable.setEnabled(false);
            }
        });
        docRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("document"));
        docRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                linkField.setEditable(false);
                browseButton.setEnabled(false);
                // Back in document mode OK reflects whether a row is selected; a selection cleared
                // by an earlier switch to URL mode leaves it disabled.
                okButton.setEnabled(documentsTable.getSelectedRow() != -1);
                documentsTable.getTableHeader().setEnabled(true);
                documentsTable.setEnabled(true);
            }
        });
        /* crea un ButtonGroup per i due radio button */
        ButtonGroup group = new ButtonGroup();
        // The group keeps the two radios mutually exclusive, so exactly one mode is active after
        // the first click.
        group.add(urlRadioButton);
        group.add(docRadioButton);

        documentsTable = new JDocumentsTable();
        // The table starts disabled along with its header; the radio listeners toggle both.
        documentsTable.getTableHeader().setEnabled(false);
        documentsTable.setEnabled(false);
        /* aggiunge un ListSelectionListener per la tabella */
        documentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                // getSelectedRow returns -1 when no row is selected, which disables OK.
                if (documentsTable.getSelectedRow() != -1) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
        /*
         * le celle vengono disegnate disabilitate quando la tabella
         * non e' abilitata
         */
        documentsTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The enabled flag is set before the superclass call so the label it configures
                // paints greyed while the table is disabled; a null table counts as enabled.
                setEnabled(table == null || table.isEnabled());
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                return this;
            }
        });
        documentsScrollPane = new JScrollPane(documentsTable);
        // Preferred viewport of 300 by 200 pixels for the document list.
        documentsScrollPane.setPreferredSize(new Dimension(300, 200));
        /* aggiunge un DocumentListener sul documento del campo link */
        linkField.getDocument().addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent event) {
                // All three callbacks apply the same rule: OK is enabled only while the link text
                // is non-empty, so deleting the last character disables it.
                if (linkField.getText().equals("")) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            public void insertUpdate(DocumentEvent event) {
                if (linkField.getText().equals("")) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            public void changedUpdate(DocumentEvent event) {
                if (linkField.getText().equals("")) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Crea il layout del dialog
     * @return il layout del dialog
     */
    protected JPanel createLayout() {
        // Components are created here so every field used below exists before it is added to the
        // panel.
        createComponents();
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        // Grid rows: 0 message across three columns; 1 URL radio, link field taking the spare
        // width, browse; 2 document radio; 3 table across all columns; 4 and 5 description label
        // and area; 6 OK and Cancel in columns 1 and 2.
        panel.add(messageLabel, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(urlRadioButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(linkField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(docRadioButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(documentsScrollPane, new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(descriptionLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(new JScrollPane(descriptionArea), new GridBagConstraints(0, 5, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(okButton, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(cancelButton, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        // doClick runs the radio's action listener, not only its selection, so the field, browse
        // button and table get the right enabled state; new links and non-document links start in
        // URL mode.
        if (link != null) {
            if (link.getType().equals(LinkType.SERVER_DOCUMENT)) {
                docRadioButton.doClick();
            } else {
                urlRadioButton.doClick();
            }
        } else {
            urlRadioButton.doClick();
        }
        return panel;
    }

    /**
     * Azioni eseguite quando viene premutto su "Ok"
     */
    protected void okAction() {
        // URL mode; otherwise a document row is used.
        if (urlRadioButton.isSelected()) {
            String linkName = linkField.getText();
            if (linkName.toLowerCase().startsWith("www.")) {
                linkName = "http://" + linkName;
            }
            if (link == null) {
                /* un nuovo link viene inserito */
                Link link = new Link(project.getCompany().getIdGenerator().getNewId(), linkName, LinkType.URL, project, null, null);
                // The index is read before addLink, so the insert edit records the end-of-list
                // position the link is about to take.
                int index = project.getLinksNumber();
                LinkInsertEdit edit = new LinkInsertEdit(project, link, index, "03/05/2012 17:04:00");
                link.setDescription(descriptionArea.getText());
                project.addLink(link);
                UndoableEditEvent event = new UndoableEditEvent(this, edit);
                // The project is already changed when the event fires; the listeners of the links
                // table receive an edit describing a change already made.
                linksTable.fireUndoableEditHappened(event);
            } else {
                /* viene editato un link esistente */
                String oldName = link.getName();
                String oldDescription = link.getDescription();
                CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                /* controlla se sono cambiati Nome */
                if (!oldName.equals(linkName)) {
                    LinkNameEdit edit = new LinkNameEdit(link, oldName, linkName, "04/05/2012 10:43:00");
                    link.setName(linkName);
                    compoundEdit.addEdit(edit);
                }
                /* controlla se e' cambiata La Descrizione */
                if (!oldDescription.equals(descriptionArea.getText())) {
                    LinkDescriptionEdit edit = new LinkDescriptionEdit(link, oldDescription, descriptionArea.getText(), "04/05/2012 10:44:00");
                    link.setDescription(descriptionArea.getText());
                    compoundEdit.addEdit(edit);
                }
                /*
                 * se il vecchio link era un SERVER_DOCUMENT ne cambia il tipo
                 * in URL
                 */
                if (link.getType().equals(LinkType.SERVER_DOCUMENT)) {
                    // Turning a document link into a URL records its previous owner and document
                    // id so undo can restore them.
                    LinkTypeEdit edit = new LinkTypeEdit(link, link.getType(), link.getOwnerUserId(), link.getDocumentUniqueId(), LinkType.URL, null, null, "04/05/2012 15:04:00");
                    link.setType(LinkType.URL);
                    compoundEdit.addEdit(edit);
                }
                // end closes the compound edit; a Swing CompoundEdit cannot be undone while still
                // in progress. It is fired even when nothing changed, then holding no edits.
                compoundEdit.end();
                UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                linksTable.fireUndoableEditHappened(event);
            }
        } else {
            // Sorting is off in JDocumentsTable, so the selected view row is passed straight to
            // the model as its row index.
            Document doc = ((DocumentsTableModel) documentsTable.getModel()).getDocument(documentsTable.getSelectedRow());
            Long ownerUserId = doc.getOwnerUniqueId();
            if (link == null) {
                /* un nuovo link viene inserito */
                Link link = new Link(project.getCompany().getIdGenerator().getNewId(), doc.getName(), LinkType.SERVER_DOCUMENT, project, ownerUserId, doc.getUniqueId());
                int index = project.getLinksNumber();
                LinkInsertEdit edit = new LinkInsertEdit(project, link, index, "03/05/2012 09:53:00");
                link.setDescription(descriptionArea.getText());
                project.addLink(link);
                UndoableEditEvent event = new UndoableEditEvent(this, edit);
                linksTable.fireUndoableEditHappened(event);
            } else {
                /* viene editato un link esistente */
                String oldName = link.getName();
                String oldDescription = link.getDescription();
                CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                /* controlla se sono cambiati Nome */
                if (!oldName.equals(doc.getName())) {
                    LinkNameEdit edit = new LinkNameEdit(link, oldName, doc.getName(), "04/05/2012 15:55:00");
                    link.setName(doc.getName());
                    compoundEdit.addEdit(edit);
                }
                /* controlla se e' cambiata La Descrizione */
                if (!oldDescription.equals(descriptionArea.getText())) {
                    LinkDescriptionEdit edit = new LinkDescriptionEdit(link, oldDescription, descriptionArea.getText(), "05/10/2009 12:17:00");
                    link.setDescription(descriptionArea.getText());
                    compoundEdit.addEdit(edit);
                }
                /*
                 * se il vecchio link era un URL ne cambia il tipo in
                 * SERVER_DOCUMENT
                 */
                if (link.getType().equals(LinkType.URL)) {
                    LinkTypeEdit edit = new LinkTypeEdit(link, link.getType(), null, null, LinkType.SERVER_DOCUMENT, ownerUserId, doc.getUniqueId(), "04/05/2012 15:04:00");
                    link.setType(LinkType.SERVER_DOCUMENT, ownerUserId);
                    link.setDocumentUniqueId(doc.getUniqueId());
                    compoundEdit.addEdit(edit);
                } else if (!Objects.equals(link.getOwnerUserId(), ownerUserId) || !Objects.equals(link.getDocumentUniqueId(), doc.getUniqueId())) {
                    LinkTypeEdit edit = new LinkTypeEdit(link, link.getType(), link.getOwnerUserId(), link.getDocumentUniqueId(), LinkType.SERVER_DOCUMENT, ownerUserId, doc.getUniqueId(), "04/05/2012 15:04:00");
                    link.setType(LinkType.SERVER_DOCUMENT, ownerUserId);
                    link.setDocumentUniqueId(doc.getUniqueId());
                    compoundEdit.addEdit(edit);
                }
                compoundEdit.end();
                UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                linksTable.fireUndoableEditHappened(event);
            }
        }
        // Every path hides the dialog after its edit has been sent.
        setVisible(false);
    }
}
