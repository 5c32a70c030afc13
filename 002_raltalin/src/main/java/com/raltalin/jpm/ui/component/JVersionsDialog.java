/*
 * Lets the user pick one server-stored version from a single-selection table, then hands it back
 * through getSelectedVersion after the modal dialog closes. The OK button stays disabled until a
 * row is selected. OK stores the matching list entry and hides the dialog, while Cancel hides it
 * without storing anything. The user column turns ids into names with a remote server call for
 * each painted cell, and the date column uses the application's date format.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog fuer Versionsanzeige
 * 
 */
public class JVersionsDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Backing list shared with the table model; row indexes from the table are used directly as
     * indexes into it.
     */
    private List<ServerVersion> versions;
    /**
     * Stays null until OK is pressed, so callers see null after Cancel or after the window is
     * closed.
     */
    private ServerVersion selectedVersion;
    private JTable table;
    private JButton okButton;

    /**
     * Konstruktor
     * 
     * @param frame
     *            the parent frame
     * @param title
     *            dialog title
     * @param versions
     *            List of versions
     */
    public JVersionsDialog(final Frame frame, final String title, final List<ServerVersion> versions) {
        super(frame, title, true);
        this.versions = versions;
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.createContent(), BorderLayout.CENTER);
        this.pack();
        // The fixed size replaces the packed size; pack still runs first so the component tree is
        // laid out and made displayable.
        this.setSize(800, 350);
        this.setLocationRelativeTo(frame);
    }

    /**
     * Erzeugt den Inhalt des Dialoges
     * 
     * @return JPanel
     */
    private JPanel createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);

        this.table = new JTable(new VersionTableModel(this.versions));
        if (SystemUtilities.isOSMac()) {
            // On macOS a look-and-feel client property gives striped rows, and only vertical grid
            // lines are drawn.
            this.table.putClientProperty("Quaqua.Table.style", "striped");
            this.table.setShowHorizontalLines(false);
            this.table.setShowVerticalLines(true);
        }
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(final ListSelectionEvent event) {
                // Waiting until the selection stops adjusting avoids toggling OK during a drag; OK
                // is enabled only while a row is selected.
                if (!event.getValueIsAdjusting()) {
                    JVersionsDialog.this.okButton.setEnabled(JVersionsDialog.this.table.getSelectedRow() != -1);
                }
            }
        });
        // Widens the comment column; the other columns keep the table's default widths.
        this.table.getColumn(VersionTableModel.COMMENT).setPreferredWidth(350);
        this.table.getColumn(VersionTableModel.USER).setCellRenderer(new DefaultTableCellRenderer() {

            private static final long serialVersionUID = 1L;
            // Flag kept per renderer instance, so the load-error dialog appears once for this
            // column rather than on every repaint.
            private boolean loadErrorShown;

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object object, final boolean isSelected,
                    final boolean hasFocus, final int row, final int column) {
                RemoteClientFactory factory;
                try {
                    // The remote client is loaded by class name and is created again for every
                    // cell that is painted. A load failure shows an error dialog once and then
                    // renders the raw user id.
                    factory = (RemoteClientFactory) Class.forName("com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer")
                            .newInstance();
                } catch (Throwable e) {
                    LOGGER.logException("Error:", e);
                    if (!this.loadErrorShown) {
                        this.loadErrorShown = true;
                        JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.toString(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
                }
                JpmServer server = factory.createJmpServer();

                // The column value must be a Long user id; it is looked up with the current
                // session id each time the cell is painted.
                long userId = (Long) object;
                User user;
                try {
                    user = server.getUser(userId, SessionManager.getInstance().getSessionId());
                } catch (Exception e) {
                    // When the lookup fails, the cell is rendered with a null value, which the
                    // default renderer shows as empty text.
                    return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
                }
                // Missing name parts become empty strings around one space, so a user with only a
                // first name shows as that name followed by a space.
                return super.getTableCellRendererComponent(table, (user.getFirstName() != null ? user.getFirstName() : "") + " "
                        + (user.getLastName() != null ? user.getLastName() : ""), isSelected, hasFocus, row, column);
            }
        });
        this.table.getColumn(VersionTableModel.DATE).setCellRenderer(new DefaultTableCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                    final int row, final int column) {
                // A new formatter is built for each cell from the current date format setting, so
                // a changed format shows on the next repaint; null dates go straight to the
                // default renderer.
                if (value != null) {
                    String str = value != null ? new SimpleDateFormat(UIManager.getInstance().getDateFormat()).format((Date) value) : null;
                    return super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        panel.add(new JLabel("Please select the version you want to view:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, insets, 0, 0));

        // Only the scroll pane has weight 1 in both directions, so it takes all extra space when
        // the dialog is resized.
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        return panel;

    }

    /**
     * Erzeugt das Buttonspanel
     * 
     * @return JPanel
     */
    private JPanel createButtonsPanel() {
        JPanel panel = new JPanel(new GridLayout());
        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                JVersionsDialog.this.setVisible(false);
            }
        });
        this.okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        // Disabled at start because okAction needs a selected row; the selection listener enables
        // it.
        this.okButton.setEnabled(false);
        this.okButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                JVersionsDialog.this.okAction();
            }
        });
        // Enter activates OK, but only while OK is enabled.
        this.getRootPane().setDefaultButton(this.okButton);
        panel.add(this.okButton);
        panel.add(cancelButton);
        return panel;
    }

    /**
     * Aktion ok gedrueckt
     */
    protected void okAction() {
        // The view row is used directly as the list index, which holds because no row sorter is
        // installed on this table.
        this.selectedVersion = this.versions.get(this.table.getSelectedRow());
        this.setVisible(false);
    }

    /**
     * @return the selectedVersion
     */
    public ServerVersion getSelectedVersion() {
        // Returns null unless OK was pressed.
        return this.selectedVersion;
    }
}
