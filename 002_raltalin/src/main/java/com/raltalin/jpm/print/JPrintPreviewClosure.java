/*
 * Declares an empty package-private class with no members.
 */
package com.raltalin.jpm.print;

class JPrintPreviewClosure {
}
