/*
 * Declares an empty package-private class that has no members or behaviour.
 */
package com.raltalin.jpm.ui.component.task;

class JTaskColorsViewClosure {
}
