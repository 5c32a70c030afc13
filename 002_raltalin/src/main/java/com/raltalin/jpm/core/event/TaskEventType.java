/*
 * Kinds of task change events, grouped by subject: child structure, ordering and indentation,
 * dependencies, assignments, risks, links, task attributes and project attributes.
 */
package com.raltalin.jpm.core.event;

import java.io.Serializable;

/**
 * 
 * Tipo de eventos de TaskManager
 *
 */
@SuppressWarnings("serial")
public enum TaskEventType implements Serializable {
	sessionExpired,
	childAdded,
	/**
	 * Child removal spans four adjacent constants (header, will-remove, removed, footer), and
	 * move-up and indent have header/footer pairs; inserting a constant shifts every later
	 * ordinal.
	 */
	childRemoveHeader,
	childWillRemove,
	childRemoved,
	childRemoveFooter,
	taskMoveUpHeader,
	taskMoveUpFooter,
	taskIndentHeader,
	taskIndentFooter,
	successorAdded,
	successorRemoved,
	predecessorAdded,
	predecessorRemoved,
	assignmentAdded,
	assignmentRemoved,
	riskAdded,
	riskRemoved,
	linkAdded,
	linkRemoved,
	taskTypeChanged,
	dataWillChange,
	dataChanged,
	nameChanged,
	unitChanged,
	conflictChanged,
	splittedChanged,
	changingNameChanged,
	baselineChanged, 
	notesChanged, 
	fixedCostChanged, 
	accrualChanged, 
	forcedWorkingChanged, 
	fixedUnitsChanged,
	currencyChanged,
	projectWillChange,
	projectChanged,
	projectAssumptionsChanged,
	projectConstraintsChanged,
	projectDescriptionChanged, 
	dependencyTypeChanged,
	riskDataChanged;
}
