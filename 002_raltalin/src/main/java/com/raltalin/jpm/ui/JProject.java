/*
 * Builds and runs the main project panel: a header of toolbars across the top, a split pane
 * holding the guide beside the area view, and a narrow strip of guide shortcuts that stands in for
 * the guide while it is hidden. setProject binds a Company to the panel: it shows or hides the
 * project controls, attaches company and task listeners, installs a fresh undo handler and passes
 * the company on to the area view. Switching and creating projects go through setCurrentProject
 * and the insert action, which report undoable edits to registered UndoableEditListeners. The
 * editable project combo box is rebuilt by updateProjectsCombo whenever the current project
 * changes or a project is added or removed. Guide visibility and width are saved in the client
 * configuration and read back at start-up.
 */
package com.raltalin.jpm.ui;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.mail.EmailManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JEmailNotificationDialog;
import com.raltalin.jpm.ui.component.JGuide;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.event.JAreaViewEvent;
import com.raltalin.jpm.ui.component.event.JAreaViewListener;
import com.raltalin.jpm.ui.component.util.ComboBoxCompletion;
import com.raltalin.jpm.undo.CompanyCurrentProjectEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ProjectInsertEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.SizeXY;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Top-level Swing panel for one open company; it must be constructed before setProject, because
 * setProject uses the combo box, buttons and area view that the constructor builds.
 */
public class JProject extends JPanel {

    /**
     * Serialization version for the Swing panel; the panel holds no state meant to be persisted
     * this way.
     */
    private static final long serialVersionUID = 1L;

    private JAreaView areaView;
    private JGuide guidePanel;
    private JPanel showGuidePanel;
    private JPanel headerPanel;
    private JSplitPane splitPane;
    private JToggleButton wbsButton;
    private JToggleButton ganttButton;
    private JToggleButton taskSheetButton;
    private JToggleButton resourceButton;
    private JToggleButton clientButton;
    private JToggleButton resourceSheetButton;
    private JToggleButton epsButton;
    private JSeparator portfolioSeparator;
    private JLabel projectLabel;
    private JComboBox projectsCombo;
    private JButton insertButton;
    private JToolBar viewToolbar;
    private Action insertAction;
    private JToolBar mainToolbar;
    private JToolBar buttonToolbar;
    private JToolBar projectsToolbar;
    private JToolBar mailToolBar;

    /**
     * The company bound by setProject; it stays null until then, so the insert action, mail button
     * and project handlers all rely on setProject having run first.
     */
    private Company company;
    /**
     * One shared instance is attached to the combo box and its editor as action, key and focus
     * listener, so updateProjectsCombo can detach and re-attach exactly this object.
     */
    private ProjectHandler projectsHandler;
    /**
     * Type-ahead helper on the editable project combo box; its model and listeners are replaced on
     * every refill of the combo box.
     */
    private ComboBoxCompletion automaticCompletion;
    /**
     * Holds the UndoableEditListeners that receive project-insert, constraint and current-project
     * edits.
     */
    private EventListenerList listeners;
    /**
     * A single TaskHandler registered on every project task in the tree, so adding and removing
     * listeners needs only this one reference.
     */
    private TaskListener taskHandler;
    /**
     * Replaced on every setProject call so edits always go to the undo manager of the company now
     * shown.
     */
    private UndoHandler undoHandler;

    /**
     * Number put in the name of the next project created by the insert action and then
     * incremented; setProject overwrites the initial 2 with the size of the company's project
     * list, so with three projects the next one is named with 3 and the one after with 4.
     */
    private int projectNo = 2;

    /**
     * The listener list and the task handler are created before createContents so every field the
     * later event paths use exists once the panel is built.
     */
    public JProject() {
        this.listeners = new EventListenerList();
        this.taskHandler = new TaskHandler();
        this.createContents();
    }

    /**
     * Shows/hides the guide panel.
     */
    public void toggleGuide() {
        // The current visibility decides the direction: the guide is flipped and the shortcut
        // strip takes the opposite state, so exactly one of the two is shown.
        boolean visible = this.guidePanel.isVisible();
        this.guidePanel.setVisible(!visible);
        this.showGuidePanel.setVisible(visible);
        ConfigurationBasic configuration = SwingCommon.getConfiguration();
        // The new visibility is written at once, so the next start-up reads the state the user
        // left.
        configuration.setValue(ConfigurationSetting.GUIDE_VISIBLE, Boolean.valueOf(!visible));
        // When showing the guide, its width comes from the saved GUIDE_SIZE, or 200 by 50 if no
        // SizeXY was saved; a saved width of 240 puts the split divider at 240 pixels.
        if (!visible) {
            SizeXY guideSize = new SizeXY(200, 50);
            if (SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_SIZE) instanceof SizeXY) {
                guideSize = (SizeXY) SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_SIZE);
            }
            Dimension size = new Dimension(guideSize.getWidth(), guideSize.getHeight());
            this.setSize(size);
            this.splitPane.setDividerLocation(size.width);
        } else {
            // When hiding, the guide's current width and height are saved first, so showing it
            // again restores the same divider position.
            SizeXY guideSize = new SizeXY(this.getGuidePanel().getWidth(), this.getGuidePanel().getHeight());
            configuration.setValue(ConfigurationSetting.GUIDE_SIZE, guideSize);
        }
    }

    /**
     * Deselect view buttons (Gantt, resource, etc)
     */
    public void deselectViewButtons() {
        // Clears all seven view toggles, including the client and portfolio buttons that are not
        // placed in the toolbar when BuildFlags.MULTIPROJECT is false.
        this.wbsButton.setSelected(false);
        this.ganttButton.setSelected(false);
        this.taskSheetButton.setSelected(false);
        this.resourceButton.setSelected(false);
        this.clientButton.setSelected(false);
        this.resourceSheetButton.setSelected(false);
        this.epsButton.setSelected(false);
    }

    /**
     * Builds the strip of view toggle buttons; each button takes its behaviour from the shared
     * ActionManager action, and the text and icon set afterwards replace what the action supplied.
     */
    private JToolBar createButtonPanel() {
        // Negative top and bottom insets and a negative icon-text gap pack the label tightly under
        // the icon, so the tall buttons fit in the header row.
        Insets buttonMargin = new Insets(-4, 0, -3, 2);
        int buttonIconTextGap = -5;

        JToolBar gridPanel = new JToolBar();
        gridPanel.setFloatable(false);
        gridPanel.setRollover(true);
        // A GridLayout with no arguments lays its components out in one row with one equal-width
        // column each, so all view buttons get the same width.
        GridLayout buttonLayout = new GridLayout();
        gridPanel.setLayout(buttonLayout);

        URL wbsImage = getClass().getResource("/com/raltalin/jpm/ui/images/wbs.png");
        ActionManager actionManager = ActionManager.getActionManager();
        this.wbsButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_WBS));
        this.wbsButton.setText(I18nTexts.I18N_ACTIONS.getString("view.wbs.button"));
        this.wbsButton.setIcon(new ImageIcon(wbsImage));
        this.wbsButton.setSelected(false);
        this.wbsButton.setMargin(buttonMargin);
        this.wbsButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.wbs.tooltip"));
        this.wbsButton.setIconTextGap(buttonIconTextGap);
        this.wbsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.wbsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // Look-and-feel client property asking for a tab-like toolbar button; look-and-feels that
        // do not know it ignore it.
        this.wbsButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        URL ganttImage = getClass().getResource("/com/raltalin/jpm/ui/images/gantt.png");
        this.ganttButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_GANTT));
        this.ganttButton.setText(I18nTexts.I18N_ACTIONS.getString("view.gantt.button"));
        this.ganttButton.setIcon(new ImageIcon(ganttImage));
        this.ganttButton.setSelected(false);
        this.ganttButton.setMargin(buttonMargin);
        this.ganttButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.gantt.tooltip"));
        this.ganttButton.setIconTextGap(buttonIconTextGap);
        this.ganttButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.ganttButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.ganttButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        URL taskSheetImage = getClass().getResource("/com/raltalin/jpm/ui/images/task_sheet.png");
        this.taskSheetButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_TASK_SHEET));
        this.taskSheetButton.setText(I18nTexts.I18N_ACTIONS.getString("view.taskSheet.button"));
        this.taskSheetButton.setIcon(new ImageIcon(taskSheetImage));
        this.taskSheetButton.setSelected(false);
        this.taskSheetButton.setMargin(buttonMargin);
        this.taskSheetButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.taskSheet.tooltip"));
        this.taskSheetButton.setIconTextGap(buttonIconTextGap);
        this.taskSheetButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.taskSheetButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.taskSheetButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        URL resourceImage = getClass().getResource("/com/raltalin/jpm/ui/images/human.png");
        this.resourceButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_RESOURCES));
        this.resourceButton.setText(I18nTexts.I18N_ACTIONS.getString("view.resources.button"));
        this.resourceButton.setIcon(new ImageIcon(resourceImage));
        this.resourceButton.setSelected(false);
        this.resourceButton.setMargin(buttonMargin);
        this.resourceButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.resources.tooltip"));
        this.resourceButton.setIconTextGap(buttonIconTextGap);
        this.resourceButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.resourceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.resourceButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        URL clientImage = getClass().getResource("/com/raltalin/jpm/ui/images/clients.png");
        this.clientButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_CLIENTS));
        this.clientButton.setText(I18nTexts.I18N_ACTIONS.getString("view.clients.button"));
        this.clientButton.setIcon(new ImageIcon(clientImage));
        this.clientButton.setSelected(false);
        this.clientButton.setMargin(buttonMargin);
        this.clientButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.clients.tooltip"));
        this.clientButton.setIconTextGap(buttonIconTextGap);
        this.clientButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.clientButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.clientButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        URL resourceSheetImage = getClass().getResource("/com/raltalin/jpm/ui/images/res_sheet.png");
        this.resourceSheetButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_RESOURCE_SHEET));
        this.resourceSheetButton.setText(I18nTexts.I18N_ACTIONS.getString("view.resourceSheet.button"));
        this.resourceSheetButton.setIcon(new ImageIcon(resourceSheetImage));
        this.resourceSheetButton.setSelected(false);
        this.resourceSheetButton.setMargin(buttonMargin);
        this.resourceSheetButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.resourceSheet.tooltip"));
        this.resourceSheetButton.setIconTextGap(buttonIconTextGap);
        this.resourceSheetButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.resourceSheetButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.resourceSheetButton.putClientProperty("Quaqua.Button.style", "toolBarTab");

        // Order in the grid is WBS, Gantt, resources, task sheet, resource sheet, then clients;
        // the clients view is offered only in multi-project builds.
        gridPanel.add(this.wbsButton);
        gridPanel.add(this.ganttButton);
        gridPanel.add(this.resourceButton);
        gridPanel.add(this.taskSheetButton);
        gridPanel.add(this.resourceSheetButton);
        if (BuildFlags.MULTIPROJECT) {
            gridPanel.add(this.clientButton);
        }
        
        // The portfolio button gets its own one-cell toolbar so it can be set apart from the other
        // views by a separator.
        JToolBar epsPanel = new JToolBar();
        epsPanel.setFloatable(false);
        epsPanel.setRollover(true);
        GridLayout epsLayout = new GridLayout();
        epsPanel.setLayout(epsLayout);
        
        this.epsButton = new JToggleButton(actionManager.getAction(ActionID.VIEW_EPS));
        URL epsImage = getClass().getResource("/com/raltalin/jpm/ui/images/projectPortfolio.png");
        this.epsButton.setText(I18nTexts.I18N_ACTIONS.getString("view.projectPortfolio.button"));
        this.epsButton.setIcon(new ImageIcon(epsImage));
        this.epsButton.setSelected(false);
        this.epsButton.setMargin(buttonMargin);
        this.epsButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.projectPortfolio.tooltip"));
        this.epsButton.setIconTextGap(buttonIconTextGap);
        this.epsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.epsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.epsButton.putClientProperty("Quaqua.Button.style", "toolBarTab");
        // Not focusable, so clicking the portfolio view does not pull keyboard focus away from the
        // current editor.
        this.epsButton.setFocusable(false);
        epsPanel.add(this.epsButton);
        
        JToolBar buttonsPanel = new JToolBar();
        buttonsPanel.setFloatable(false);
        buttonsPanel.setRollover(true);
        this.portfolioSeparator = new JToolBar.Separator();
        // The portfolio button and its separator are added to the left of the view grid only in
        // multi-project builds; they are still created so setProject can toggle their visibility
        // without null checks.
        if (BuildFlags.MULTIPROJECT) {
            buttonsPanel.add(epsPanel);
            buttonsPanel.add(this.portfolioSeparator);
        }
        buttonsPanel.add(gridPanel);
        return buttonsPanel;
    }

    private JGuide createGuide() {
        return new JGuide(this);
    }

    /**
     * Assembles the panel: header at NORTH, the hidden-guide strip at WEST and the split pane in
     * CENTER; each build step advances the start-up splash screen, by 25 steps in total.
     */
    private void createContents() {
        this.setLayout(new BorderLayout());

        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        if (SystemUtilities.isOSMac()) {
            this.splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
        }
        // A one-pixel divider keeps the split between guide and area view thin.
        this.splitPane.setDividerSize(1);

        // The guide and area view are created before the header, and both receive this panel.
        guidePanel = this.createGuide();
        Main.getInstance();
        Main.splashScreen.increaseStep(10);
        this.areaView = new JAreaView(this);
        Main.getInstance();
        Main.splashScreen.increaseStep(5);
        this.splitPane.add(this.guidePanel);
        this.splitPane.add(this.areaView);
        this.headerPanel = this.createHeader();
        Main.getInstance();
        Main.splashScreen.increaseStep(5);
        this.showGuidePanel = createShowGuidePanel();
        Main.getInstance();
        Main.splashScreen.increaseStep(5);
        // The shortcut strip starts hidden because the guide starts visible; toggleGuide below
        // reverses both if the configuration says so.
        this.showGuidePanel.setVisible(false);

        this.add(this.headerPanel, BorderLayout.NORTH);
        this.add(this.showGuidePanel, BorderLayout.WEST);
        this.add(this.splitPane, BorderLayout.CENTER);
        
        // The guide size is read before the optional toggle and given to the guide panel, so
        // hiding it at start keeps (and saves) the saved width instead of the unlaid-out 0.
        SizeXY guideSize = new SizeXY(200, 50);
        if (SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_SIZE) instanceof SizeXY) {
            guideSize = (SizeXY) SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_SIZE);
        }
        Dimension size = new Dimension(guideSize.getWidth(), guideSize.getHeight());
        this.guidePanel.setSize(size);

        // The saved value is read through its text, so only text equal to true, ignoring case,
        // keeps the guide shown; any other text hides it through toggleGuide.
        if (!Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_VISIBLE).toString()).booleanValue()) {
            this.toggleGuide();
        }

        // The panel size and divider are set last from the same size, so with a shown guide the
        // divider sits at the saved width.
        this.setSize(size);
        this.splitPane.setDividerLocation(size.width);
    }

    /**
     * Widens the popup of the combo box so that the longest item text fits.
     * Nothing is done unless the first accessible child of the combo box UI
     * is a popup menu.
     *
     * @param comboBox JComboBox where popup should be adjusted
     * @param fontMetrics FontMetrics
     *
     * @see JComboBox
     * @see javax.swing.plaf.basic.BasicComboBoxUI
     * @see javax.swing.plaf.basic.BasicComboPopup
     */
    public static void adjustPopupWidth(JComboBox comboBox, FontMetrics fontMetrics) {
        // An empty combo box leaves the popup as it is.
        if (comboBox.getItemCount() == 0) {
            return;
        }
        Accessible a = comboBox.getUI().getAccessibleChild(comboBox, 0);
        if (!(a instanceof JPopupMenu)) {
            return;
        }
        int textWidth;
        // The popup is never narrower than the combo box itself
        int widthMax = comboBox.getPreferredSize().width;
        // Null items are skipped; every other item is measured by its toString text in the given
        // font.
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i) != null) {
                textWidth = fontMetrics.stringWidth(comboBox.getItemAt(i).toString());
                if (widthMax < textWidth) {
                    widthMax = textWidth;
                }
            }
        }

        JPopupMenu popupMenu = (JPopupMenu) a;
        // The popup's first child is taken to be the scroll pane that holds the list; its
        // preferred and maximum width are both set.
        JScrollPane scrollPane = (JScrollPane) popupMenu.getComponent(0);
        Dimension size = scrollPane.getPreferredSize();
        // The extra 20 pixels leave room for the scroll bar and padding; with a combo box 150 wide
        // and a longest item of 180 pixels the popup becomes 200 wide.
        size.width = widthMax + 20;
        scrollPane.setPreferredSize(size);
        scrollPane.setMaximumSize(size);
    }

    /**
     * Builds the file and edit toolbar; viewer builds drop New, Save, Undo, Redo and the separator
     * after Undo and Redo, keeping only Open and the print actions.
     */
    private JToolBar createMainToolBar() {
        JToolBar toolBar = new JToolBar("Main toolbar");
        toolBar.setFloatable(false);
        // Rollover is switched off on Mac and on everywhere else.
        if (SystemUtilities.isOSMac()) {
            toolBar.setRollover(false);
        } else {
            toolBar.setRollover(true);
        }
        // Not focusable, so toolbar clicks leave focus in the views.
        toolBar.setFocusable(false);
        ActionManager actionManager = ActionManager.getActionManager();
        if (!BuildFlags.VIEWER) {
            toolBar.add(actionManager.getAction(ActionID.FILE_NEW));
        }
        toolBar.add(actionManager.getAction(ActionID.FILE_OPEN));
        if (!BuildFlags.VIEWER) {
            toolBar.add(actionManager.getAction(ActionID.FILE_SAVE));
        }
        toolBar.addSeparator();
        toolBar.add(actionManager.getAction(ActionID.FILE_PRINT));
        toolBar.add(actionManager.getAction(ActionID.FILE_PRINT_PREVIEW));
        toolBar.addSeparator();
        if (!BuildFlags.VIEWER) {
            toolBar.add(actionManager.getAction(ActionID.EDIT_UNDO));
            toolBar.add(actionManager.getAction(ActionID.EDIT_REDO));
            toolBar.addSeparator();
        }
        return toolBar;
    }
    
    /**
     * Starts empty; updateToolbar later swaps it for the toolbar of the view being shown.
     */
    private JToolBar createSecondaryToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        return toolBar;
    }

    /**
     * Builds the narrow strip shown while the guide is hidden: a button that shows the guide again
     * and shortcut buttons that select guide pages.
     */
    private JPanel createShowGuidePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(0, 0, 0, 0);

        JButton showGuideButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/show_guide.png")));
        showGuideButton.setMargin(new Insets(-1, -1, -2, -2));
        showGuideButton.setContentAreaFilled(false);
        showGuideButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("view.guide.tooltip"));
        showGuideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Calls toggleGuide, which shows the guide, hides this strip and restores the
                // saved divider position.
                toggleGuide();
            }
        });
        JButton infoButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info_guide.png")));
        infoButton.setContentAreaFilled(false);
        infoButton.setToolTipText(I18nTexts.I18N_RP.getString("guide.info"));
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The shortcuts select rows 1 to 5 of the guide tree (info, notes and links,
                // calendar, assumptions and constraints, risks), so they depend on the guide tree
                // keeping that row order.
                guidePanel.getTree().setSelectionRow(1);
            }
        });
        JButton notesButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/notes_guide.png")));
        notesButton.setContentAreaFilled(false);
        notesButton.setToolTipText(I18nTexts.I18N_RP.getString("guide.notesAndLinks"));
        notesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                guidePanel.getTree().setSelectionRow(2);
            }
        });
        JButton calendarButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/calendar_guide.png")));
        calendarButton.setContentAreaFilled(false);
        calendarButton.setToolTipText(I18nTexts.I18N_RP.getString("guide.calendar"));
        calendarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                guidePanel.getTree().setSelectionRow(3);
            }
        });
        JButton assumptionsButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/assumptions_guide.png")));
        assumptionsButton.setContentAreaFilled(false);
        assumptionsButton.setToolTipText(I18nTexts.I18N_RP.getString("guide.assumptionsAndConstraints"));
        assumptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                guidePanel.getTree().setSelectionRow(4);
            }
        });
        JButton risksButton = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/risks_guide.png")));
        risksButton.setContentAreaFilled(false);
        risksButton.setToolTipText(I18nTexts.I18N_RP.getString("guide.risks"));
        risksButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                guidePanel.getTree().setSelectionRow(5);
            }
        });
        JToolBar guides = new JToolBar(JToolBar.VERTICAL);
        guides.setFloatable(false);
        guides.setRollover(true);
        guides.add(infoButton);
        guides.add(notesButton);
        guides.add(calendarButton);
        guides.add(assumptionsButton);
        guides.add(risksButton);

        // One column: the show button, an 8-pixel gap, then the shortcut toolbar.
        panel.add(showGuideButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(Box.createVerticalStrut(8), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(guides, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        // This empty panel is the only cell with a vertical weight, so it takes all spare height
        // and keeps the buttons at the top.
        panel.add(new JPanel(), new GridBagConstraints(0, 3, 1, 1, 0, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        return panel;
    }

    /**
     * Builds the project selector: label, editable combo box with type-ahead, and a button that
     * creates a new project.
     */
    private JToolBar createProjectsPanel() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(0, 0, 0, 0);

        projectLabel = new JLabel(" " + I18nTexts.I18N_RP.getString("other.currentProject") + ": ");

        projectsHandler = new ProjectHandler();
        projectsCombo = new JComboBox();
        // The popup is widened each time it opens, so it fits the project names the combo box
        // holds at that moment.
        projectsCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JProject.adjustPopupWidth(projectsCombo, projectsCombo.getFontMetrics(projectsCombo.getFont()));
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        // Editable so the type-ahead completion can work on typed text; ProjectHandler decides
        // what Enter, Escape and focus loss do with it.
        projectsCombo.setEditable(true);
        this.automaticCompletion = new ComboBoxCompletion(projectsCombo);

        // The height is taken from the preferred height of a throwaway button, so the combo box
        // lines up with the toolbar buttons; the width is fixed at 150.
        projectsCombo.setPreferredSize(new Dimension(150, new JButton("something").getPreferredSize().height));
        projectsCombo.setRenderer(new CustomComboboxRendeder(projectsCombo));

        // Creates a project under the root task and records everything in one compound edit, so a
        // single undo removes the project and its constraint together.
        insertAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("new")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The name uses projectNo and then increments it, so repeated inserts give rising
                // numbers even if earlier projects were renamed.
                Task task = new Task(company.getIdGenerator().getNewId(), I18nTexts.I18N_RP.getString("project") + " " + (projectNo++), company.getTimeZone());
                // The new project shares the root task's calendar.
                task.setCalendar(company.getRootTask().getCalendar());
                // The compound edit is created before any change so it can capture the state to
                // reschedule on undo.
                ExtendedCompoundEdit undoableEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(company.getRootTask());
                // The insert position is read before addChild, so it is the index just past the
                // last existing project.
                undoableEdit.addEdit(new ProjectInsertEdit(company.getRootTask(), task, company.getRootTask().getProjectChildNumber(), "02-10-2009 12:44:02"));
                company.getRootTask().addChild(task, false);
                // When a user is logged in, that user becomes the project manager; without a
                // session the project has no manager.
                User user = SessionManager.getInstance().getUser();
                if (user != null) {
                    task.assignProjectManager(user);
                }
                
                // new project starts no earlier than the start of today
                Calendar cal = Calendar.getInstance(task.getCompany().getTimeZone());
                // The calendar is first set to the start of today in the company time zone and
                // then handed to the used calendar's getFirstTime; the time it then holds becomes
                // the start-no-earlier-than date.
                cal.setTimeInMillis(CalendarManager.getDayStartTime(cal));
                task.getUsedCalendar().getFirstTime(cal, true, Long.MAX_VALUE);
                SNET constraint = new SNET(cal.getTime());
                // The edit captures the old constraint before setConstraint replaces it, so undo
                // can put that constraint back.
                TaskConstraintEdit constraintEdit = new TaskConstraintEdit(task, task.getConstraint(), constraint, "09/11/09 12:37:02");
                task.setConstraint(constraint);
                undoableEdit.addEdit(constraintEdit);
                
                // The compound edit is closed before it is reported, so listeners receive a
                // finished edit.
                undoableEdit.end();
                UndoableEditEvent undoEvent = new UndoableEditEvent(this, undoableEdit);
                fireUndoableEditHappened(undoEvent);
                // Rescheduling runs after the edit is reported, and setCurrentProject then reports
                // its own switch edit, so undoing first returns to the previous project.
                TaskPlanner.rescheduleTree(company.getRootTask());
                setCurrentProject(task);
                // show the guide's info page
                guidePanel.getTree().setSelectionRow(1);
            }
        };
        insertButton = new JButton(insertAction);
        // Not focusable, so pressing it does not take focus from the combo editor and trigger
        // ProjectHandler.focusLost.
        insertButton.setFocusable(false);
        insertButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("new.tooltip"));

        panel.add(projectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(projectsCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, insets, 0, 0));
        // Viewer builds never place the insert button, while updateProjectsCombo also disables it
        // for them.
        if (!BuildFlags.VIEWER) {
            panel.add(insertButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, insets, 0, 0));
        }
        
        toolBar.add(panel);

        return toolBar;
    }

    /**
     * A view toolbar is added only when it has buttons; it spans the second header row under the
     * other toolbars, and its visibility follows the UI setting.
     */
    private void setViewToolbar(JPanel panel, JToolBar toolBar) {
        if (toolBar.getComponentCount() > 0) {
            panel.add(toolBar, new GridBagConstraints(0, 1, 10, 1, 0, 0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            toolBar.setVisible(UIManager.getInstance().isShowViewToolBar());
        }
    }

    /**
     * Lays out the header grid: row 0 holds the main, project and mail toolbars, a stretching
     * spacer and the view buttons; row 1 holds the current view's toolbar.
     */
    private JPanel createHeader() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(0, 0, 0, 0);

        this.mainToolbar = this.createMainToolBar();
        this.viewToolbar = this.createSecondaryToolBar();
        this.buttonToolbar = this.createButtonPanel();
        this.projectsToolbar = this.createProjectsPanel();

        // Each toolbar's visibility is taken from the UI settings at build time.
        UIManager uiManager = UIManager.getInstance();
        panel.add(this.mainToolbar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        this.mainToolbar.setVisible(uiManager.isShowMainToolBar());
        
        // The project selector is placed only in multi-project builds, though it is always built
        // because setProject and updateProjectsCombo use its parts.
        if (BuildFlags.MULTIPROJECT) {
            panel.add(this.projectsToolbar, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
            this.projectsToolbar.setVisible(uiManager.isShowProjectToolBar());
        }

        JButton sendPlaning = new JButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/emailAssignments.png")));
        sendPlaning.setToolTipText(I18nTexts.I18N_ACTIONS.getString("emailAssignments.tooltip"));
        sendPlaning.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EmailManager emailManager = EmailManager.getInstance();
                emailManager.loadSettings();
                // When the mail server needs authentication and the user name is still the
                // placeholder value, a warning is shown; the dialog still opens afterwards.
                if (emailManager.isMailAuthentication() && emailManager.getMailUsername().equals("sender@mail.example")) {
                    JOptionPane.showMessageDialog(JProject.this, I18nTexts.I18N_MESSAGES.getString("email.serverPropertiesNotSet.message"), I18nTexts.I18N_MESSAGES.getString("email.serverPropertiesNotSet.title"), JOptionPane.WARNING_MESSAGE);
                }
                // The notification dialog is built for the company's current task, so the company
                // must already be set.
                JEmailNotificationDialog dialog = new JEmailNotificationDialog(company.getCurrentTask());
                dialog.pack();
                dialog.setLocationRelativeTo(SwingCommon.getApplication());
                dialog.setVisible(true);
            }
        });

        mailToolBar = new JToolBar();
        mailToolBar.setFloatable(false);
        mailToolBar.addSeparator();
        mailToolBar.add(sendPlaning);
        mailToolBar.setVisible(uiManager.isShowMailToolBar());
        panel.add(mailToolBar, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        mailToolBar.setVisible(uiManager.isShowMailToolBar());
        
        this.setViewToolbar(panel, this.viewToolbar);

        // Spacer panel
        panel.add(new JPanel(), new GridBagConstraints(4, 0, 1, 2, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(this.buttonToolbar, new GridBagConstraints(5, 0, 1, 2, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.buttonToolbar.setVisible(uiManager.isShowButtonToolBar());

        return panel;
    }

    /**
     * Registers the shared task handler on the task and, recursively, on every project child below
     * it.
     */
    private void addTasksListeners(Task task) {
        task.addTaskListener(this.taskHandler);
        for (int i = 0; i < task.getProjectChildNumber(); i++) {
            this.addTasksListeners(task.getProjectChildAt(i));
        }
    }

    /**
     * Mirror of addTasksListeners: removes the shared handler from the task and every project
     * child below it.
     */
    private void removeTasksListeners(Task task) {
        task.removeTaskListener(this.taskHandler);
        for (int i = 0; i < task.getProjectChildNumber(); i++) {
            this.removeTasksListeners(task.getProjectChildAt(i));
        }
    }
    
    /**
     * Switches the company's current project and reports the switch as an undoable edit; a null
     * task is ignored.
     */
    public void setCurrentProject(Task task) {
        if (task != null) {
            // Custom field names and UI settings of the old project are reset and stored before
            // the switch, so they are not carried into the new project.
            this.company.getFieldManager().resetCustomNames();
            UIManager.getInstance().storeUISettings();
            // undoable edit for the project switch
            CompanyCurrentProjectEdit undoableEdit = new CompanyCurrentProjectEdit(this.company, this.company.getCurrentTask(), task, "15/04/10 17:38:02");
            task.getCompany().setCurrentTask(task);
            // The combo box text is bold when the all-projects entry is selected and plain for a
            // single project.
            if (task.getName().equals(I18nTexts.I18N_RP.getString("other.allProjects"))) {
                this.projectsCombo.setFont(projectsCombo.getFont().deriveFont(Font.BOLD));
            } else {
                this.projectsCombo.setFont(projectsCombo.getFont().deriveFont(Font.PLAIN));
            }
            this.fireUndoableEditHappened(new UndoableEditEvent(this, undoableEdit));
            // Custom names for the new project are applied later on the event thread; the loaded
            // flag is cleared while they are set and restored in finally, even if setting them
            // throws.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        JProject.this.company.setLoaded(false);
                        JProject.this.company.getFieldManager().setCustomNames();
                    } finally {
                        JProject.this.company.setLoaded(true);
                    }
                }
            });
        }
    }

    /**
     * Binds a company and its undo manager to the panel; it needs the panel to be inside a
     * top-level window already, because it reads that window's visibility.
     */
    public void setProject(Company company, UndoManager undoManager) {
        this.company = company;
        // All project controls are first made visible, so a company that needs them after one that
        // hid them shows them again.
        this.projectLabel.setVisible(true);
        this.projectsCombo.setVisible(true);
        this.insertButton.setVisible(true);
        this.epsButton.setVisible(true);
        this.portfolioSeparator.setVisible(true);
        // A multi-project value of 1 always hides the project controls; 0 hides them unless the
        // root task is the all-projects entry; any other value leaves them shown.
        if (company.getMultiProject() == 1) {
            this.projectLabel.setVisible(false);
            this.projectsCombo.setVisible(false);
            this.insertButton.setVisible(false);
            this.epsButton.setVisible(false);
            this.portfolioSeparator.setVisible(false);
        } else if (company.getMultiProject() == 0) {
            if (!company.getRootTask().getName().equals(I18nTexts.I18N_RP.getString("other.allProjects"))) {
                this.projectLabel.setVisible(false);
                this.projectsCombo.setVisible(false);
                this.insertButton.setVisible(false);
                this.epsButton.setVisible(false);
                this.portfolioSeparator.setVisible(false);
            }
        }

        // set project no to the number of the current projects
        this.projectNo = company.getRootTask().getProjectTaskList().size();

        // change project combo information if change current project
        company.addCompanyListener(new CompanyAdapter() {
            // Any change of the current project refills the combo box with that project selected.
            public void currentProjectChanged(CompanyEvent event) {
                JProject.this.updateProjectsCombo(event.getProject());
            }
        });
        // Task events for projects
        this.addTasksListeners(company.getRootTask());
        // The area-view listener is attached when the window is first shown, and the component
        // listener then removes itself so this runs once.
        Container topAncestor = this.getTopLevelAncestor();
        boolean waitForVisible = !topAncestor.isVisible();
        if (waitForVisible) {
            topAncestor.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent event) {
                    areaView.addJAreaViewListener(new JAreaViewHandler());
                    topAncestor.removeComponentListener(this);
                }
            });
        }
        if (company != null) {
            // The previous undo handler is detached before a new one is made for this undo
            // manager, so edits reach only the current manager.
            this.removeUndoableEditListener(this.undoHandler);
            this.undoHandler = new UndoHandler(undoManager);
            this.addUndoableEditListener(this.undoHandler);
            this.areaView.setProject(company, undoManager);
            // Fills the combo box with the company's projects and selects its current task.
            this.updateProjectsCombo(company.getCurrentTask());
            // Deferred to the event thread so UI settings load after the current event; if no view
            // is open yet, the guide's info page is selected.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadUISettings();
                    JProject project = SwingCommon.getApplication().getWorkspace().getJProject();
                    JAreaView areaView = project.getAreaView();
                    if (areaView.getCurrentViewName() == null) {
                        project.getGuidePanel().getTree().setSelectionRow(1);
                    }
                    try {
                        JProject.this.company.setLoaded(false);
                        JProject.this.company.getFieldManager().setCustomNames();
                    } finally {
                        JProject.this.company.setLoaded(true);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the combo box model from the company's project list, sorted by name, and selects
     * the given task.
     */
    private void updateProjectsCombo(Task task) {
        // detach listeners while the combo box is refilled
        this.projectsCombo.getEditor().getEditorComponent().removeKeyListener(this.projectsHandler);
        this.projectsCombo.getEditor().getEditorComponent().removeFocusListener(this.projectsHandler);
        // All handlers are detached first so that setting the model and selection does not fire
        // ProjectHandler, which would switch projects or restore the text while the list is being
        // rebuilt.
        this.projectsCombo.removeActionListener(this.projectsHandler);
        this.automaticCompletion.removeListeners();
        List<Task> projectsList = task.getCompany().getRootTask().getProjectTaskList();
        // Nulls sort first, then names compare ignoring case, so Alpha comes before beta.
        Collections.sort(projectsList, new Comparator<Task>() {
            public int compare(Task task1, Task task2) {
                if (task1 == null) {
                    if (task2 == null) {
                        return 0;
                    }
                    return -1;
                }
                if (task2 == null) {
                    return 1;
                }
                return task1.getName().compareToIgnoreCase(task2.getName());
            }
        });
        User user = SessionManager.getInstance().getUser();
        // enable or disable adding projects
        this.insertButton.setEnabled(!BuildFlags.VIEWER && Right.canAddProjects(user));
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(projectsList.toArray());
        this.automaticCompletion.setModel(comboBoxModel);
        this.projectsCombo.setSelectedItem(task);
        ((JTextField) this.projectsCombo.getEditor().getEditorComponent()).setCaretPosition(0);
        // Completion listeners go back on before the project handlers, the reverse of the order in
        // which they were removed.
        this.automaticCompletion.addListeners();
        this.projectsCombo.getEditor().getEditorComponent().addKeyListener(this.projectsHandler);
        this.projectsCombo.getEditor().getEditorComponent().addFocusListener(this.projectsHandler);
        this.projectsCombo.addActionListener(this.projectsHandler);
    }

    public JAreaView getAreaView() {
        return this.areaView;
    }

    /**
     * Replaces the view toolbar row with the toolbar of the newly shown view; an empty one is not
     * added.
     */
    public void updateToolbar(JProjectView view) {
        this.headerPanel.remove(this.viewToolbar);
        this.viewToolbar = view.getToolBar();
        this.setViewToolbar(this.headerPanel, this.viewToolbar);
        // Validate and repaint so the header lays out again with the new toolbar.
        this.validate();
        this.repaint();
    }

    public JGuide getGuidePanel() {
        return this.guidePanel;
    }

    public JToggleButton getGanttButton() {
        return this.ganttButton;
    }

    public JToggleButton getResourceButton() {
        return this.resourceButton;
    }

    public JToggleButton getClientButton() {
        return this.clientButton;
    }
    
    public JToggleButton getResourceSheetButton() {
        return this.resourceSheetButton;
    }

    public JToggleButton getTaskSheetButton() {
        return this.taskSheetButton;
    }

    public JToggleButton getWbsButton() {
        return this.wbsButton;
    }
    
    public JToggleButton getEPSButton() {
        return this.epsButton;
    }

    /**
     * Listeners added here receive every edit from project insertion, constraint change and
     * project switching.
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        this.listeners.add(UndoableEditListener.class, l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        this.listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * getListeners returns a new array, so listeners added or removed while an edit is dispatched
     * do not change the current loop.
     */
    private void fireUndoableEditHappened(UndoableEditEvent undoEvent) {
        EventListener listeners[] = this.listeners.getListeners(UndoableEditListener.class);
        for (EventListener listener : listeners) {
            UndoableEditListener l = (UndoableEditListener) listener;
            l.undoableEditHappened(undoEvent);
        }
    }

    /**
     * Number the next inserted project will carry in its name.
     */
    public int getProjectNo() {
        return this.projectNo;
    }

    /**
     * Overrides the counter; the next insert uses this value and then increments it.
     */
    public void setProjectNo(int projectNo) {
        this.projectNo = projectNo;
    }

    public Company getCompany() {
        return this.company;
    }

    public JToolBar getViewToolbar() {
        return this.viewToolbar;
    }

    public JToolBar getButtonToolbar() {
        return this.buttonToolbar;
    }

    public JToolBar getProjectsToolbar() {
        return this.projectsToolbar;
    }

    public JToolBar getMainToolbar() {
        return this.mainToolbar;
    }

    public JToolBar getMailToolBar() {
        return this.mailToolBar;
    }
    
    /**
     * Reacts to the project combo box: mouse picks and Enter switch projects, and Escape, focus
     * loss or an unmatched Enter put the current project back.
     */
    private class ProjectHandler extends KeyAdapter implements ActionListener, FocusListener {

        /**
         * Action events with any other modifier value do nothing here; keyboard choices are
         * confirmed through Enter in keyPressed.
         */
        public void actionPerformed(ActionEvent e) {
            // modifier 16 is the first mouse button: item picked with the mouse
            if (e.getModifiers() == 16) {
                setCurrentProject((Task) ((JComboBox) e.getSource()).getSelectedItem());
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {
            int key = e.getKeyCode();
            if (key == KeyEvent.VK_ENTER && projectsCombo.getSelectedItem() == null) {
                // No project matches the typed text: the current project is shown again, so the
                // text does not stay in the combo as its selected item.
                this.cancel();
            } else if (key == KeyEvent.VK_ENTER) {
                setCurrentProject((Task) projectsCombo.getSelectedItem());
            } else if (key == KeyEvent.VK_ESCAPE) {
                this.cancel();
            }
        }

        /**
         * The current project is restored with the whole project list, and the selection is
         * collapsed with the caret at the start.
         */
        private void cancel() {
            // Rebuilding the combo box puts the current project back as the selection and restores
            // the editor text.
            updateProjectsCombo(company.getCurrentTask());
            JTextComponent editor = (JTextComponent) projectsCombo.getEditor().getEditorComponent();
            editor.setSelectionStart(editor.getText().length());
            editor.setSelectionEnd(editor.getText().length());
            editor.setCaretPosition(0);
        }

        public void focusGained(FocusEvent e) {
        }

        /**
         * Leaving the editor always reverts to the current project, so typed text that was never
         * confirmed is dropped.
         */
        public void focusLost(FocusEvent e) {
            this.cancel();
        }
    }

    /**
     * Renders each project entry, optionally with its outline number, and shows the root task in
     * bold.
     */
    class CustomComboboxRendeder extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        private Font initialFont;

        public CustomComboboxRendeder(JComboBox comboBox) {
            // The font is captured once at construction, so the bold or plain font that
            // setCurrentProject gives the combo box itself does not affect the list entries.
            this.initialFont = comboBox.getFont();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Every combo box item is expected to be a Task.
            Task task = (Task) value;
            Component comp;
            // With task outlines turned on, the entry reads as the outline number, a space and the
            // name; otherwise the default rendering of the Task is used.
            if (UIManager.getInstance().isShowTaskOutline()) {
                comp = super.getListCellRendererComponent(list, "" + task.getOutlineNumber() + " " + task.getName(), index, isSelected, cellHasFocus);
            } else {
                comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
            if (task.getCompany().getRootTask().equals(task)) {
                comp.setFont(this.initialFont.deriveFont(Font.BOLD));
            } else {
                comp.setFont(this.initialFont);
            }
            return comp;
        }
    }

    /**
     * Keeps the header's view toolbar in step with the view shown in the area view.
     */
    class JAreaViewHandler implements JAreaViewListener {

        public void projectViewChanged(JAreaViewEvent event) {
            JProjectView view = event.getProjectView();
            JProject.this.updateToolbar(view);
        }
    }

    /**
     * Registered on every project task; keeps the combo box text and list in step with renames,
     * additions and removals of projects.
     */
    class TaskHandler extends TaskAdapter {

        /**
         * When the selected project is being renamed, the editor text follows the name at once and
         * the caret goes back to the start.
         */
        public void changingNameChanged(TaskEvent event) {
            Task task = (Task) event.getSource();
            if (projectsCombo.getSelectedItem().equals(task)) {
                JTextField editor = (JTextField) projectsCombo.getEditor().getEditorComponent();
                editor.setText(task.getName());
                editor.setCaretPosition(0);
                projectsCombo.repaint();
            }
        }

        /**
         * Same refresh as changingNameChanged, run once the name change is complete.
         */
        public void nameChanged(TaskEvent event) {
            Task task = (Task) event.getSource();
            if (projectsCombo.getSelectedItem().equals(task)) {
                JTextField editor = (JTextField) projectsCombo.getEditor().getEditorComponent();
                editor.setText(task.getName());
                editor.setCaretPosition(0);
                projectsCombo.repaint();
            }
        }

        /**
         * Only project children matter: the new project and its sub-projects get the task handler
         * before the list is rebuilt.
         */
        public void childAdded(TaskEvent event) {
            Task task = event.getTask();
            // update projects combo if any project was added
            if (task.isProject()) {
                addTasksListeners(task);
                updateProjectsCombo(company.getCurrentTask());
            }
        }

        /**
         * Listeners come off before the removal, while the project's children can still be walked.
         */
        public void childWillRemove(TaskEvent event) {
            Task task = event.getTask();
            // stop listening to a project that is about to be removed
            if (task.isProject()) {
                removeTasksListeners(task);
            }
        }

        /**
         * Non-project children are ignored.
         */
        public void childRemoved(TaskEvent event) {
            Task task = event.getTask();
            // update projects combo; fall back to the root task if the selected project was removed
            if (task.isProject()) {
                // If the project being removed was selected, the company's current project falls
                // back to the root task, which refills the combo and the views; otherwise the
                // current task stays selected.
                if (projectsCombo.getSelectedItem().equals(task)) {
                    company.setCurrentTask(company.getRootTask());
                } else {
                    updateProjectsCombo(company.getCurrentTask());
                }
            }
        }
    }
}
