/*
 * Redo menu action for the selected project document: it replays the next edit from that
 * document's UndoManager and keeps its enabled state and label in step with that manager. update()
 * reads the stack, actionPerformed redoes and then refreshes both this action and the undo action,
 * and a document-manager listener refreshes the state on every selection change.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

public class ActionEditRedo extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionEditRedo() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.redo"));
    // The tooltip is HTML so the macOS shortcut hint can use a character entity; the hint text
    // matches the accelerator set below.
    String desc = "<html>" + I18nTexts.I18N_ACTIONS.getString("edit.redo.tooltip");
    if (SystemUtilities.isOSMac()) {
      desc = desc + " (&#8984;Y)";
    } else {
      desc = desc + " (Ctrl-Y)";
    }
    desc = desc + "</html>";
    putValue(SHORT_DESCRIPTION, desc);
    putValue(MNEMONIC_KEY, KeyEvent.VK_R);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_Y, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
    }
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/redo.png")));
  }

   
  /**
   * Relies on update() having disabled the action while no document is selected.
   */
  public void actionPerformed(ActionEvent e) {
    CompanyDocument currentProjectDocument = (CompanyDocument) SwingCommon.getProjectDocumentManager()
                                                                              .getSelectedDocument();
    try {
      currentProjectDocument.getUndoManager().redo();
    } catch (CannotRedoException exception) {
      LOGGER.logException("Error:", exception);
      exception.printStackTrace();
    }

    // Redo moves an edit back onto the undo side, so both actions must be refreshed; the cast
    // assumes ActionManager maps EDIT_UNDO to an ActionEditUndo.
    update();
    ActionManager actions = ActionManager.getActionManager();
    ActionEditUndo undo = (ActionEditUndo) actions.getAction(ActionID.EDIT_UNDO);
    undo.update();
  }

   
  /**
   * Enabled only when a document is selected and its UndoManager can redo; the label then becomes
   * the manager's redo presentation name, otherwise the plain localized text.
   */
  public void update() {
    CompanyDocument document = (CompanyDocument) SwingCommon.getProjectDocumentManager()
                                                                  .getSelectedDocument();
    if (document == null) {
      setEnabled(false);
      putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.redo"));
    } else {
      UndoManager undoManager = document.getUndoManager();
      if (undoManager.canRedo()) {
        setEnabled(true);
        putValue(NAME, undoManager.getRedoPresentationName());
      } else {
        setEnabled(false);
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.redo"));
      }
    }
  }

   
  public void registerAsDocumentManagerListener(DocumentManager documentManager) {
    documentManager.addDocumentManagerListener(new DocumentManagerHandler());
  }

   
  class DocumentManagerHandler extends DocumentManagerAdapter {

     
    public void documentSelectionChanged(DocumentManagerEvent event) {
      update();
    }
  }
}
