/*
 * Kinds of ResourceEvent change; six constants share names with ResourceListener methods, while
 * sessionExpired, resourceAdded, resourceRemoved and positionChanged have no ResourceListener
 * counterpart.
 */
package com.raltalin.jpm.core.event;

import java.io.Serializable;

/**
 * 
 * Tipo de evento de ResourceManager
 * 
 */
@SuppressWarnings("serial")
public enum ResourceEventType implements Serializable {
															sessionExpired, 
															dataChanged, 
															assignmentAdded, 
															assignmentRemoved,
															rateAdded, 
															rateRemoved, 
															notesChanged,
															resourceAdded,
															resourceRemoved,
															positionChanged
}
