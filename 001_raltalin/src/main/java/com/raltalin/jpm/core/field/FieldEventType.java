/*
 * Kinds of field event; FieldManager fires only dataChanged.
 */
package com.raltalin.jpm.core.field;

import java.io.Serializable;

public enum FieldEventType implements Serializable {
	sessionExpired, dataChanged
}
