/*
 * Holds the application's display preferences in one lazily created shared object: toolbar
 * visibility, Gantt label switches with their positions, the date format and the startup action.
 * loadUISettings copies values from the configuration returned by SwingCommon.getConfiguration
 * into the fields, and storeUISettings writes them back, adds window and guide sizes, the
 * recent-files list and print settings, and then persists everything. Until loadUISettings runs,
 * the constructor and field initializers supply the defaults. Most setters only change a field.
 * setDateFormat also notifies registered JApplicationListener objects, and setShowProjectRoot also
 * pushes the change into the open project's tree views.
 */
package com.raltalin.jpm.ui;

import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JCustomMenuBar;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewWBS;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.util.Position;
import com.raltalin.util.SizeXY;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class UIManager
{
	/**
	 * Startup action codes held in startupAction and written to the configuration as plain
	 * numbers; setStartupAction accepts any int and does not check it against these four values.
	 */
	public static final int NEW			= 0;
	public static final int OPEN		= 1;
	public static final int OPEN_LAST	= 2;
	public static final int CONNECT		= 3;
	
	/**
	 * Stays NEW until loadUISettings replaces it with the stored code.
	 */
	private int startupAction= NEW;
	// tool bar/s
	private boolean showMainToolBar;
	/**
	 * These toolbar flags have no initializer; the constructor sets all five to true.
	 */
	private boolean showProjectToolBar;
	private boolean showMailToolBar;
	private boolean showViewToolBar;
	private boolean showButtonToolBar;
	// Gantt
	private boolean showProjectRoot;
	/**
	 * Each position field belongs to the show flag on its left and starts at RIGHT. It is saved as
	 * Position.getValue() text and read back through Position.getPos, so a position without a
	 * stable number cannot round-trip.
	 */
	private boolean showProjectCode;private Position projectCodePos= Position.RIGHT;
	/**
	 * Unlike most Gantt flags, this one and a few others start at true, so they are on before any
	 * configuration has been loaded.
	 */
	private boolean showProjectStart = true;
	private boolean showProjectEstimatedStart = true;
	private boolean showProjectFinish = true;
	private boolean showTaskOutline;
	private boolean showCurrentDate;
	private boolean showFocusPoint= true;
	private boolean showSelection = true;
	private boolean showHorizontalGrid;
	private boolean showVerticalGrid;
	private boolean showNonWorking= true;
	private boolean showTaskId;				private Position taskIdPos= Position.RIGHT;
	private boolean showTaskName;			private Position taskNamePos= Position.RIGHT;
	private boolean showTaskDuration;		private Position taskDurationPos= Position.RIGHT;
	private boolean showTaskWork;			private Position taskWorkPos= Position.RIGHT;
	private boolean showTaskCompletion;		private Position taskCompletionPos= Position.RIGHT;
	private boolean showTaskStart;			private Position taskStartPos= Position.RIGHT;
	private boolean showTaskEnd;			private Position taskEndPos= Position.RIGHT;
	/**
	 * The getter and setter for this flag are named isShowAssignmentName and
	 * setShowAssignmentName, without the trailing s; the configuration key is
	 * GANTT_TASK_RESOURCES.
	 */
	private boolean showAssignmentsName = true;		private Position assignmentNamePos= Position.RIGHT;
	private boolean showAssignmentsCode;	private Position assignmentCodePos= Position.RIGHT;
	// UI
	private String dateFormat;
	// row headers show the task/resource ID instead of the row number
	private boolean showID;
	// an active resource filter is kept when another project is selected
	private boolean filterOnChangeProject;
	// the time scales offer the minutes and seconds zoom levels
	private boolean showSecondsTimescale;
	// the charts draw the project's reschedule date line
	private boolean showRescheduleDate;
	// application listeners
	private EventListenerList listeners;
	// singleton instance
	private static UIManager instance;
	
	/**
	 * Private, so getInstance is the only way to obtain the object. The default date format is the
	 * pattern of the default locale's short date plus short time style. The cast relies on
	 * DateFormat returning a SimpleDateFormat, because only that class exposes toPattern.
	 */
	private UIManager()
	{
		showMainToolBar = true;
		showMailToolBar = true;
		showProjectToolBar = true;
		showViewToolBar = true;
		showButtonToolBar = true;
		listeners = new EventListenerList();
		dateFormat = ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT)).toPattern();
    }
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards. Every caller
	 * therefore reads and changes one shared set of preferences.
	 */
	public static UIManager getInstance()
	{
		if(instance == null)
			instance= new UIManager();
		
		return instance;
	}
	
	/**
	 * The size of the look and feel's label font, in points (12 when none is set).
	 */
	public float getFontSize()
	{
		java.awt.Font font= javax.swing.UIManager.getFont("Label.font");
		// Falls back to 12 points when the look and feel defines no "Label.font"; getSize2D keeps
		// fractional sizes such as 13.5.
		return font == null ? 12.0f : font.getSize2D();
	}

	/**
	 * The factor by which the UI font is larger than the 12 point font the images and the
	 * fixed sizes are made for.
	 */
	public float getFontScale()
	{
		// Divides by the 12 point base. For example, a 15 point label font gives 15 / 12 = 1.25,
		// while the 12 point fallback gives exactly 1.0.
		return getFontSize() / 12.0f;
	}

	public boolean isShowID()
	{
		return showID;
	}

	public boolean isFilterOnChangeProject()
	{
		return filterOnChangeProject;
	}

	public boolean isShowSecondsTimescale()
	{
		return showSecondsTimescale;
	}

	public boolean isShowRescheduleDate()
	{
		return showRescheduleDate;
	}

	public String getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * No check is made for null or for an unchanged value, so setting the same pattern again still
	 * fires a notification.
	 */
	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
		// Listeners are called synchronously after the field is assigned, so a listener that calls
		// getDateFormat already sees the new pattern.
		fireDateFormatChanged(new JApplicationEvent(this));
	}

	/**
	 * Adds the given listener to the listeners list.
	 */
	public void addJApplicationListener(JApplicationListener listener)
	{
		// EventListenerList keeps duplicates, so a listener added twice receives each
		// dateFormatChanged call twice and must be removed twice.
		listeners.add(JApplicationListener.class,listener);
	}

	/**
	 * Removes the given listener from the listeners list.
	 */
	public void removeJApplicationListener(JApplicationListener listener)
	{
		// Removes one registration of the listener; a listener that was never added leaves the
		// list unchanged.
		listeners.remove(JApplicationListener.class,listener);
	}
	
	/**
	 * Notify registered listeners about date format change
	 */
	private void fireDateFormatChanged(JApplicationEvent event)
	{
		// getListeners returns a new array, so a listener that adds or removes listeners inside
		// dateFormatChanged does not disturb this loop.
		EventListener[] registered= listeners.getListeners(JApplicationListener.class);
		for(EventListener listener:registered) 
			((JApplicationListener)listener).dateFormatChanged(event);
	}
	
	public boolean isShowFocusPoint()
	{
		return showFocusPoint;
	}

	/**
	 * Only stores the flag. Nothing is repainted here; the Gantt-related setters below behave the
	 * same way, with setShowProjectRoot as the one exception.
	 */
	public void setShowFocusPoint(boolean showFocusPoint)
	{
		this.showFocusPoint = showFocusPoint;
	}

	public boolean isShowProjectFinish()
	{
		return showProjectFinish;
	}

	public void setShowProjectFinish(boolean showProjectFinish)
	{
		this.showProjectFinish = showProjectFinish;
	}

	public boolean isShowProjectStart()
	{
		return showProjectStart;
	}

	public void setShowProjectStart(boolean showProjectStart)
	{
		this.showProjectStart = showProjectStart;
	}

	public boolean isShowHorizontalGrid()
	{
		return showHorizontalGrid;
	}

	public void setShowHorizontalGrid(boolean showHorizontalGrid)
	{
		this.showHorizontalGrid = showHorizontalGrid;
	}

	public boolean isShowNonWorking()
	{
		return showNonWorking;
	}

	public void setShowNonWorking(boolean showNonWorking)
	{
		this.showNonWorking = showNonWorking;
	}

	public boolean isShowSelection()
	{
		return showSelection;
	}

	public void setShowSelection(boolean showSelection)
	{
		this.showSelection = showSelection;
	}

	public boolean isShowTaskDuration()
	{
		return showTaskDuration;
	}

	public void setShowTaskDuration(boolean showTaskDuration)
	{
		this.showTaskDuration = showTaskDuration;
	}

	public boolean isShowTaskWork()
	{
		return showTaskWork;
	}

	public void setShowTaskWork(boolean showTaskWork)
	{
		this.showTaskWork = showTaskWork;
	}

	public boolean isShowTaskId()
	{
		return showTaskId;
	}

	public void setShowTaskId(boolean showTaskId)
	{
		this.showTaskId = showTaskId;
	}

	public boolean isShowTaskName()
	{
		return showTaskName;
	}

	public void setShowTaskName(boolean showTaskName)
	{
		this.showTaskName = showTaskName;
	}

	public boolean isShowAssignmentName()
	{
		return showAssignmentsName;
	}

	public void setShowAssignmentName(boolean showAssignment)
	{
		this.showAssignmentsName = showAssignment;
	}

	public boolean isShowVerticalGrid()
	{
		return showVerticalGrid;
	}

	public void setShowVerticalGrid(boolean showVerticalGrid)
	{
		this.showVerticalGrid = showVerticalGrid;
	}

	public boolean isShowCurrentDate()
	{
		return showCurrentDate;
	}

	public void setShowCurrentDate(boolean showCurrentDate)
	{
		this.showCurrentDate = showCurrentDate;
	}

	public int getStartupAction()
	{
		return startupAction;
	}

	/**
	 * Any int is stored as given; only NEW, OPEN, OPEN_LAST and CONNECT have names in this class.
	 */
	public void setStartupAction(int startupAction)
	{
		this.startupAction = startupAction;
	}

	/**
	 * Overwrites fields in the order written. If a read throws, the fields already assigned keep
	 * their new values and the rest keep their old ones. Apart from the date format, every key is
	 * read with toString() and no null check, so a null from getValue throws a
	 * NullPointerException.
	 */
	public void loadUISettings()
	{
		ConfigurationBasic configuration= SwingCommon.getConfiguration();

  		// The date format is the only setting that is optional here; when it is absent, the
  		// constructor's locale pattern stays in place.
  		Object value= configuration.getValue(ConfigurationSetting.DATE_FORMAT);
  		if(value != null)
  			dateFormat= value.toString();
  		
  		// startup action
  		startupAction= 
  			Integer.valueOf(configuration.getValue(ConfigurationSetting.STARTUP_ACTION).toString());
  		
		// Boolean.valueOf gives true only for the text "true" in any letter case. Any other stored
		// text, such as "yes" or "1", gives false rather than an error.
		showProjectRoot= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.PROJECT_ROOT).toString());

		showTaskOutline= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.TASK_OUTLINE).toString());
		
		showProjectCode= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.PROJECT_CODE).toString());
		
		showProjectStart= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.PROJECT_START_LINE).toString());
		
		showProjectEstimatedStart= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.PROJECT_ESTIMATED_START_LINE).toString());
		
		showProjectFinish= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.PROJECT_FINISH_LINE).toString());
		
		showCurrentDate= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.CURRENT_LINE).toString());
		
		showFocusPoint= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.FOCUS_POINT).toString());

		showSelection= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_SELECTION).toString());
		
		showHorizontalGrid= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_HORIZONTAL).toString());

		showVerticalGrid= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_VERTICAL).toString());

		showNonWorking= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.CHART_NONWORKING).toString());

		showTaskId= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_ID).toString());

		showTaskName= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_NAME).toString());
		
		showTaskDuration= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_DURATION).toString());
		
		showTaskWork= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_WORK).toString());
		
		showTaskCompletion= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_COMPLETION).toString());
		
		showTaskStart= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_START).toString());
		
		showTaskEnd= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_END).toString());

		showAssignmentsName= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_RESOURCES).toString());
		
		showAssignmentsCode= 
			Boolean.valueOf(configuration.getValue(ConfigurationSetting.GANTT_TASK_RESOURCES_CODE).toString());

		// The stored text is parsed as a decimal int, so text such as "abc" throws
		// NumberFormatException. The number is then mapped back to a Position by Position.getPos,
		// the inverse of the getValue()+"" written in storeUISettings.
		projectCodePos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_PROJECT_CODE_POS).toString()));
		
		taskIdPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_ID_POS).toString()));
		
		taskNamePos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_NAME_POS).toString()));
		
		taskDurationPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_DURATION_POS).toString()));
		
		taskWorkPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_WORK_POS).toString()));
		
		taskCompletionPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_COMPLETION_POS).toString()));
		
		taskStartPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_START_POS).toString()));
		
		taskEndPos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_TASK_END_POS).toString()));
		
		assignmentNamePos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_ASSIGNMENT_NAME_POS).toString()));
		
		assignmentCodePos= 
			Position.getPos(Integer.parseInt(configuration.getValue(ConfigurationSetting.GANTT_ASSIGNMENT_CODE_POS).toString()));
	}

	/**
	 * Collects every preference into the configuration and saves it once, through
	 * configuration.store() at the end. The position getters must not return null here, because
	 * getValue() is called on each one.
	 */
	public void storeUISettings()
	{
		ConfigurationBasic configuration= SwingCommon.getConfiguration();
		JApplication jApplication= SwingCommon.getApplication();
		
		// Assumes the application's menu bar is a JCustomMenuBar; the recent-files list is taken
		// from it.
		configuration.setValue(ConfigurationSetting.MRU_FILES, ((JCustomMenuBar)jApplication.getJMenuBar()).getMRUItems());
		// Marks the configuration as written at least once.
		configuration.setValue(ConfigurationSetting.FIRST_TIME,"false");
		configuration.setValue(ConfigurationSetting.DATE_FORMAT, getDateFormat());
		
		// Because of the singleton, ui is this same object; the reads below therefore return this
		// instance's fields.
		UIManager ui= UIManager.getInstance();
		// Copies both install-date constants from Main into the configuration on every save.
		configuration.setValue(ConfigurationSetting.INSTALL_DATE_TRIAL_VERSION, Main.INSTALL_DATE_TRIAL_VERSION);
		configuration.setValue(ConfigurationSetting.INSTALL_DATE_FULL_VERSION, Main.INSTALL_DATE_FULL_VERSION);
		
		// startup action
		configuration.setValue(ConfigurationSetting.STARTUP_ACTION, ui.getStartupAction());
		
		// Flags are handed over as Boolean values, and positions further down as strings.
		// loadUISettings reads both kinds through toString(), so both round-trip as long as
		// getValue returns the stored object or its text.
		configuration.setValue(ConfigurationSetting.PROJECT_ROOT, ui.isShowProjectRoot());
		configuration.setValue(ConfigurationSetting.TASK_OUTLINE, ui.isShowTaskOutline());
		
		configuration.setValue(ConfigurationSetting.PROJECT_CODE, ui.isShowProjectCode());
		
		configuration.setValue(ConfigurationSetting.PROJECT_START_LINE, ui.isShowProjectStart());
		
		configuration.setValue(ConfigurationSetting.PROJECT_ESTIMATED_START_LINE, ui.isShowProjectEstimatedStart());
		
		configuration.setValue(ConfigurationSetting.PROJECT_FINISH_LINE, ui.isShowProjectFinish());
		
		configuration.setValue(ConfigurationSetting.CURRENT_LINE, ui.isShowCurrentDate());
		
		configuration.setValue(ConfigurationSetting.FOCUS_POINT, ui.isShowFocusPoint());

		configuration.setValue(ConfigurationSetting.GANTT_SELECTION, ui.isShowSelection());
		
		configuration.setValue(ConfigurationSetting.GANTT_HORIZONTAL, ui.isShowHorizontalGrid());

		configuration.setValue(ConfigurationSetting.GANTT_VERTICAL, ui.isShowVerticalGrid());

		configuration.setValue(ConfigurationSetting.CHART_NONWORKING, ui.isShowNonWorking());

		configuration.setValue(ConfigurationSetting.GANTT_TASK_ID, ui.isShowTaskId());

		configuration.setValue(ConfigurationSetting.GANTT_TASK_NAME, ui.isShowTaskName());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_DURATION, ui.isShowTaskDuration());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_WORK, ui.isShowTaskWork());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_COMPLETION, ui.isShowTaskCompletion());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_START, ui.isShowTaskStart());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_END, ui.isShowTaskEnd());

		configuration.setValue(ConfigurationSetting.GANTT_TASK_RESOURCES, ui.isShowAssignmentName());
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_RESOURCES_CODE, ui.isShowAssignmentCode());
		
		// Positions are saved as text. For example, a Position whose getValue() is 2 is stored as
		// "2", and loadUISettings turns it back with Integer.parseInt("2") and Position.getPos(2).
		configuration.setValue(ConfigurationSetting.GANTT_PROJECT_CODE_POS, ui.getProjectCodePos().getValue() + "");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_ID_POS, ui.getTaskIdPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_NAME_POS, ui.getTaskNamePos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_DURATION_POS, ui.getTaskDurationPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_WORK_POS, ui.getTaskWorkPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_COMPLETION_POS, ui.getTaskCompletionPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_START_POS, ui.getTaskStartPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_TASK_END_POS, ui.getTaskEndPos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_ASSIGNMENT_NAME_POS, ui.getAssignmentNamePos().getValue()+"");
		
		configuration.setValue(ConfigurationSetting.GANTT_ASSIGNMENT_CODE_POS, ui.getAssignmentCodePos().getValue()+"");

		// Project Guide/s sizes
		JProject jp= jApplication.getWorkspace().getJProject();
		// Guide sizes, window size and the maximized state are saved only while a project is open.
		// Otherwise, whatever values the configuration already holds for these keys are kept.
		if(jp != null)
		{
			// Width and height are taken from the panels as currently laid out, in pixels.
			SizeXY sz= new SizeXY(jp.getGuidePanel().getWidth(),jp.getGuidePanel().getHeight());
			configuration.setValue(ConfigurationSetting.GUIDE_SIZE,sz);
			
			sz= new SizeXY(jp.getAreaView().getGuideDetailPanel().getWidth(),
				jp.getAreaView().getGuideDetailPanel().getHeight());
			configuration.setValue(ConfigurationSetting.GUIDE_DETAILS_SIZE,sz);
		
			// Application size
			sz= new SizeXY(jApplication.getWidth(),jApplication.getHeight());
			// The frame's current size is saved even when the frame is maximized; the separate
			// maximized flag below records that state.
			configuration.setValue(ConfigurationSetting.APPLICATION_SIZE,sz);
			
			// Populate the maximized
			configuration.setValue(ConfigurationSetting.APPLICATION_MAXIMIZED, 
					(jApplication.getExtendedState() == Frame.MAXIMIZED_BOTH));
		}
		
		// Printout settings
		PrintManager.getInstance().storeSettings();
		
		// Runs after PrintManager.storeSettings, so the print settings written to the
		// configuration are included in this single save.
		configuration.store();
	}

	public boolean isShowProjectRoot()
	{
		return showProjectRoot;
	}

	/**
	 * Besides storing the flag, this pushes it to the open project's five tree views so the root
	 * row appears or disappears at once. When no project is open, only the flag changes.
	 */
	public void setShowProjectRoot(boolean showProjectRoot)
	{
		this.showProjectRoot = showProjectRoot;
		
		// The workspace returns null when no project is open; in that case the loop over the views
		// is skipped.
		JProject jp= SwingCommon.getApplication().getWorkspace().getJProject();
		if(jp != null)
		{
			// Assign/Resources
			((JProjectViewGantt)jp.getAreaView().
				getViewComponent(JAreaView.ASSIGN_RESOURCES)).
				getGantt().
				getTreeTable().
				setRootVisible(showProjectRoot);
			
			// Gantt
			((JProjectViewGantt)jp.getAreaView().
				getViewComponent(JAreaView.GANTT)).
				getGantt().
				getTreeTable().
				setRootVisible(showProjectRoot);
			
			// WBS
			((JProjectViewWBS)jp.getAreaView().
				getViewComponent(JAreaView.PROJECT_WBS)).
				getWbs().
				setRootVisible(showProjectRoot);
			
			// Task sheet
			((JProjectViewTaskSheet)jp.getAreaView().
				getViewComponent(JAreaView.TASK_SHEET)).
				getTaskSheet().
				getTreeTable().
				setRootVisible(showProjectRoot);
			
			// Project update
			((JProjectViewGantt)jp.getAreaView().
				getViewComponent(JAreaView.PROJECT_UPDATE)).
				getGantt().
				getTreeTable().
				setRootVisible(showProjectRoot);
		}
	}

	/**
	 * Read by storeUISettings and written by loadUISettings under the PROJECT_CODE key.
	 */
	public boolean isShowProjectCode()
	{
		return showProjectCode;
	}

	/**
	 * Only stores the flag; setProjectCodePos controls where the code is drawn.
	 */
	public void setShowProjectCode(boolean showProjectCode)
	{
		this.showProjectCode = showProjectCode;
	}

	public boolean isShowButtonToolBar()
	{
		return showButtonToolBar;
	}

	/**
	 * Toolbar setters only record the choice. Nothing shown here adds or removes the bars.
	 */
	public void setShowButtonToolBar(boolean showButtonToolBar)
	{
		this.showButtonToolBar = showButtonToolBar;
	}

	public boolean isShowMainToolBar()
	{
		return showMainToolBar;
	}

	public void setShowMainToolBar(boolean showMainToolBar)
	{
		this.showMainToolBar = showMainToolBar;
	}

	public boolean isShowProjectToolBar()
	{
		return showProjectToolBar;
	}

	public void setShowProjectToolBar(boolean showProjectToolBar)
	{
		this.showProjectToolBar = showProjectToolBar;
	}

	public boolean isShowViewToolBar()
	{
		return showViewToolBar;
	}

	public void setShowViewToolBar(boolean showViewToolBar)
	{
		this.showViewToolBar = showViewToolBar;
	}

	public boolean isShowMailToolBar()
	{
		return showMailToolBar;
	}

	public void setShowMailToolBar(boolean showMailToolBar)
	{
		this.showMailToolBar = showMailToolBar;
	}

	public boolean isShowTaskCompletion()
	{
		return showTaskCompletion;
	}

	public void setShowTaskCompletion(boolean showTaskCompletion)
	{
		this.showTaskCompletion = showTaskCompletion;
	}

	public boolean isShowTaskEnd()
	{
		return showTaskEnd;
	}

	public void setShowTaskEnd(boolean showTaskEnd)
	{
		this.showTaskEnd = showTaskEnd;
	}

	public boolean isShowTaskStart()
	{
		return showTaskStart;
	}

	public void setShowTaskStart(boolean showTaskStart)
	{
		this.showTaskStart = showTaskStart;
	}

	public boolean isShowTaskOutline()
	{
		return showTaskOutline;
	}

	public void setShowTaskOutline(boolean showTaskOutline)
	{
		this.showTaskOutline = showTaskOutline;
	}

	/**
	 * Returns the field showAssignmentsCode; the accessor names drop its s.
	 */
	public boolean isShowAssignmentCode()
	{
		return showAssignmentsCode;
	}

	public void setShowAssignmentCode(boolean showAssignmentCode)
	{
		this.showAssignmentsCode = showAssignmentCode;
	}

	public boolean isShowProjectEstimatedStart()
	{
		return showProjectEstimatedStart;
	}

	public void setShowProjectEstimatedStart(boolean showProjectEstimatedStart)
	{
		this.showProjectEstimatedStart = showProjectEstimatedStart;
	}

	public Position getProjectCodePos()
	{
		return projectCodePos;
	}

	/**
	 * Must not be null, because storeUISettings calls getValue() on the result of
	 * getProjectCodePos.
	 */
	public void setProjectCodePos(Position projectCodePos)
	{
		this.projectCodePos = projectCodePos;
	}

	public Position getTaskIdPos()
	{
		return taskIdPos;
	}

	/**
	 * Must not be null; storeUISettings saves the number from getTaskIdPos().getValue() as text.
	 */
	public void setTaskIdPos(Position taskIdPos)
	{
		this.taskIdPos = taskIdPos;
	}

	public Position getTaskNamePos()
	{
		return taskNamePos;
	}

	public void setTaskNamePos(Position taskNamePos)
	{
		this.taskNamePos = taskNamePos;
	}

	public Position getTaskDurationPos()
	{
		return taskDurationPos;
	}

	public void setTaskDurationPos(Position taskDurationPos)
	{
		this.taskDurationPos = taskDurationPos;
	}

	public Position getTaskWorkPos()
	{
		return taskWorkPos;
	}

	public void setTaskWorkPos(Position taskWorkPos)
	{
		this.taskWorkPos = taskWorkPos;
	}

	public Position getTaskCompletionPos()
	{
		return taskCompletionPos;
	}

	/**
	 * Same rule as the other position setters: a null value makes storeUISettings throw when it
	 * saves GANTT_TASK_COMPLETION_POS.
	 */
	public void setTaskCompletionPos(Position taskCompletionPos)
	{
		this.taskCompletionPos = taskCompletionPos;
	}

	public Position getTaskStartPos()
	{
		return taskStartPos;
	}

	public void setTaskStartPos(Position taskStartPos)
	{
		this.taskStartPos = taskStartPos;
	}

	public Position getTaskEndPos()
	{
		return taskEndPos;
	}

	public void setTaskEndPos(Position taskEndPos)
	{
		this.taskEndPos = taskEndPos;
	}

	public Position getAssignmentNamePos()
	{
		return assignmentNamePos;
	}

	/**
	 * Position of the assignment name label, restored from GANTT_ASSIGNMENT_NAME_POS by
	 * loadUISettings.
	 */
	public void setAssignmentNamePos(Position assignmentNamePos)
	{
		this.assignmentNamePos = assignmentNamePos;
	}

	public Position getAssignmentCodePos()
	{
		return assignmentCodePos;
	}

	/**
	 * The last position written and read in both storeUISettings and loadUISettings; it must not
	 * be null when settings are saved.
	 */
	public void setAssignmentCodePos(Position assignmentCodePos)
	{
		this.assignmentCodePos = assignmentCodePos;
	}

}
