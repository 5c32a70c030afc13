/*
 * Shows a modal welcome dialog that offers new, open, open-last and server-connect choices. Each
 * button hides the dialog, runs its action and records the choice as the UIManager startup action
 * (UIManager.NEW, 1, 2 or 3). The startup action stored earlier picks the default button, so Enter
 * repeats that choice. In viewer mode the new button is hidden and closing the window only hides
 * the dialog; otherwise closing acts like clicking new. The server panel appears only when the
 * build flag allows server connection.
 */
package com.raltalin.jpm.ui.component;

import static com.raltalin.jpm.common.gwt.BuildFlags.getProductName;
import static com.raltalin.jpm.SwingCommon.getConfiguration;
import static com.raltalin.jpm.SwingCommon.getProjectDocumentManager;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_ACTIONS;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_MESSAGES;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_RP;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class JStartupDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private JLabel   welcomeLabel;
  private JButton  newButton;
  private JButton  openButton;
  private JButton  openLastButton;
  private JButton  connectServerButton;
  private JCheckBox checkBox;
  private boolean  isViewer;

  /**
   * The second argument becomes isViewer, which hides the new button and changes what closing the
   * window does.
   */
  public JStartupDialog(Frame frame, boolean decide) {
    super(frame, getProductName() + " " + I18N_RP.getString("other.welcome"), true);
    this.isViewer = decide;
    setResizable(false);
    setSize(500, 150);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContent(), BorderLayout.CENTER);

    // Closing is handled by the listener: outside viewer mode doClick runs the new button's
    // listener, which hides the dialog and records NEW.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        if (isViewer == false) {
          newButton.doClick();
        }
        setVisible(false);
      }
    });

    UIManager uiManager = UIManager.getInstance();
    // This must follow createContent, which sets the button fields. Example: a stored value of 2
    // makes open-last the default button. Values outside 0 to 3 leave no default button.
    if (uiManager.getStartupAction() == 0) {
      getRootPane().setDefaultButton(this.newButton);
    }
    else if (uiManager.getStartupAction() == 1) {
      getRootPane().setDefaultButton(this.openButton);
    }
    else if (uiManager.getStartupAction() == 2) {
      getRootPane().setDefaultButton(this.openLastButton);
    }
    else if (uiManager.getStartupAction() == 3) {
      getRootPane().setDefaultButton(this.connectServerButton);
    }
    // pack replaces the size set above with the layout's preferred size.
    pack();
  }

  private JPanel createContent() {
    JPanel panel = new JPanel(new GridBagLayout());
    JPanel filePanel = new JPanel(new GridBagLayout());
    // The file panel gets a titled border only when the server panel is shown beside it.
    if (BuildFlags.SERVER_CONNECT_CAPABLE) {
      filePanel.setBorder(BorderFactory.createTitledBorder(I18N_ACTIONS.getString("file")));
    }
    JPanel serverPanel = new JPanel(new GridBagLayout());
    serverPanel.setBorder(BorderFactory.createTitledBorder(I18N_ACTIONS.getString("server")));

    Insets insets = new Insets(4, 4, 4, 4);
    Insets smallInsets = new Insets(1, 1, 1, 1);

    this.welcomeLabel = new JLabel(I18N_RP.getString("other.pleaseSelectYourAction") + ":");

    ActionManager actionManager = ActionManager.getActionManager();
    // The icon is the SMALL_ICON value of the registered FILE_NEW action.
    this.newButton = new JButton(I18N_ACTIONS.getString("file.new"), (Icon) actionManager.getAction(ActionID.FILE_NEW).getValue(Action.SMALL_ICON));
    this.newButton.setVisible(!this.isViewer);
    this.newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        UIManager.getInstance().setStartupAction(UIManager.NEW);
      }
    });

    this.openButton = new JButton(I18N_ACTIONS.getString("file.open") + "...", (Icon) actionManager.getAction(ActionID.FILE_OPEN).getValue(Action.SMALL_ICON));
    this.openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The dialog is hidden before the open action runs. The event copies the click's ID, uses
        // the listener as its source and an empty command.
        setVisible(false);
        // ask action to open
        ActionManager.getActionManager().getAction(ActionID.FILE_OPEN).actionPerformed(new ActionEvent(this, e.getID(), ""));
        UIManager.getInstance().setStartupAction(1);
      }
    });

    this.openLastButton = new JButton(I18N_ACTIONS.getString("openLast"));

    // The most-recent-files list is read once, so the button's enabled state is fixed when the
    // dialog is built. An empty list disables it, which means the listener only runs with at least
    // one entry.
    final List<String> files = (List<String>) getConfiguration().getValue(ConfigurationSetting.MRU_FILES);
    this.openLastButton.setEnabled(files.size() != 0);

    this.openLastButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        // ask action to open the last
        String fileName = files.get(0).toString();

        File f = new File(fileName);
        // A missing file only shows an error with its name and records no startup action.
        if (f.exists()) {
          try {
            getProjectDocumentManager().open(f);
          }
          catch (DocumentException ex) {
            LOGGER.logException("Error:", ex);
            JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(), I18N_MESSAGES.getString("file.failedToOpen"), JOptionPane.ERROR_MESSAGE);
          }

          // The file's parent directory becomes the current directory; for example
          // "/data/plan.jpm" gives "/data".
          getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
          UIManager.getInstance().setStartupAction(2);

        }
        else {
          JOptionPane.showMessageDialog(null,
              MessageFormat.format(I18N_MESSAGES.getString("fileDoesNotExist"), new Object[] { fileName }),
              I18N_MESSAGES.getString("file.failedToOpen"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    this.connectServerButton = new JButton(I18N_ACTIONS.getString("server.latest") + "...");
    this.connectServerButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // As with open, the dialog is hidden before the server-connect action runs.
        setVisible(false);
        // ask action to connect to the server
        ActionManager.getActionManager().getAction(ActionID.SERVER_CONNECT).actionPerformed(new ActionEvent(this, e.getID(), ""));
        UIManager.getInstance().setStartupAction(3);
      }
    });

    // Only selection is handled: checking writes false to STARTUP_WELCOME, and unchecking again
    // does not write true back.
    this.checkBox = new JCheckBox(I18N_RP.getString("other.doNotShowAgain"));
    this.checkBox.setSelected(false);
    this.checkBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          getConfiguration().setValue(ConfigurationSetting.STARTUP_WELCOME, false);
        }
      }
    });

    // Row 0 is the prompt across two columns, row 1 is the file panel with the server panel to its
    // right, and row 2 is the check box across both columns.
    panel.add(welcomeLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    filePanel.add(newButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, smallInsets, 0, 0));
    filePanel.add(openButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, smallInsets, 0, 0));
    filePanel.add(openLastButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, smallInsets, 0, 0));

    serverPanel.add(connectServerButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, smallInsets, 0, 0));
    panel.add(filePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    if (BuildFlags.SERVER_CONNECT_CAPABLE) {
      panel.add(serverPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    }

    panel.add(checkBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

    return panel;
  }

}
