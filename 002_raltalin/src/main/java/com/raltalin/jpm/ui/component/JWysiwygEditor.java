/*
 * An HTML editor built on the SHEF HTMLEditorPane, with two additions: a save shortcut and a
 * toolbar button that appends a dated paragraph. The constructor binds Ctrl+S, or Command+S on
 * macOS, in the WYSIWYG editor to an action that moves focus to the workspace and then runs the
 * application's FILE_SAVE action. createFormatToolBar adds a third, non-floating bar to the
 * inherited format toolbar to hold the date action. The date action handles both the source and
 * WYSIWYG modes. Each mode moves the caret to the end, inserts a paragraph with the bold date
 * followed by a dash, and leaves the caret after the dash.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;
import net.atlanticbb.tantlinger.ui.text.actions.HTMLTextEditAction;

import org.bushe.swing.action.ActionList;

/**
 * Subclasses the SHEF {@link HTMLEditorPane}.
 */
public class JWysiwygEditor extends HTMLEditorPane {

	private static final long serialVersionUID = 1L;

	public JWysiwygEditor( float scale ) {

		super( scale );

		// set preferred size for this component 
		setPreferredSize( new Dimension( 300, 300 ) );
		
		// add moded key bindings for save operation
		KeyStroke keyStroke;
		if ( SystemUtilities.isOSMac( ) )
			keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.META_DOWN_MASK );
		else
			keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK );
		// The default input map applies only while wysEditor has focus, so the shortcut does
		// nothing elsewhere in the pane.
		wysEditor.getInputMap( ).put( keyStroke, "save" );
		wysEditor.getActionMap( ).put( "save", new AbstractAction( ) {

			public void actionPerformed( ActionEvent evt ) {

				// invokeLater queues the save behind events already posted, including those from
				// the focus change. The save action receives a null event, so it must not read it.
				SwingCommon.getApplication( ).getWorkspace( ).grabFocus( );
				SwingUtilities.invokeLater( new Runnable( ) {

					public void run( ) {

						ActionManager.getActionManager( ).getAction( ActionID.FILE_SAVE ).actionPerformed( null );
					}
				} );
			}
		} );

	}

	@Override
	protected void createFormatToolBar( ActionList blockActs, ActionList fontSizeActs ) {
		super.createFormatToolBar( blockActs, fontSizeActs );

		
		// This bar is nested inside the inherited formatToolBar, after the bars the superclass
		// builds.
		JToolBar formatToolBar3 = new JToolBar( );
		formatToolBar3.setFloatable( false );
		formatToolBar3.setFocusable( false );
		formatToolBar.add( formatToolBar3 );

		formatToolBar3.addSeparator( );

		Action act = new HTMLDateAction( );
		// The action is kept in the inherited actionList alongside the built-in editing actions,
		// as well as being placed on the bar.
		actionList.add( act );
		addToToolBar( formatToolBar3, act );
	
		
	}
	
	
	private class HTMLDateAction extends HTMLTextEditAction {

		private static final long serialVersionUID = 1L;

		public HTMLDateAction() {

			super( I18nTexts.I18N_RP.getString( "chart.currentDate" ) );

			// ImageIcon needs the resource to exist; a missing file makes getResource return null,
			// and construction then fails.
			putValue( SMALL_ICON, new ImageIcon( getClass( ).getResource( "/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName( "calendar_guide.png" ) ) ) );
			putValue( SHORT_DESCRIPTION, 	getValue( Action.NAME ) );
			
			
		}

		protected void sourceEditPerformed(ActionEvent e, JEditorPane editor) {
			
			editor.grabFocus(  );
					
			// The pattern comes from the user's UI setting; an invalid pattern makes
			// SimpleDateFormat throw.
			DateFormat df = new SimpleDateFormat( UIManager.getInstance( ).getDateFormat( ) );
			String text = df.format( new Date( ) );
			
			// put the caret at end 
			int length = 0;
			try {
				// A BadLocationException is ignored and leaves length at 0, so the caret then goes
				// to the start of the document.
				length = editor.getDocument( ).getText( 0, editor.getDocument( ).getLength( ) ).length( );
			} catch ( BadLocationException e1 ) {
			}
	    
			editor.setCaretPosition( length );
			// With no selection at the end, this appends the markup.
			editor.replaceSelection( "<p><b>" +  text + "</b> -&nbsp;</p>\n" );
			// Moving back 5 skips the newline and "</p>", which puts the caret right after
			// "-&nbsp;".
			editor.setCaretPosition( editor.getCaretPosition( ) - 5 );
			
		}
		
		/**
		 * Inserts custom text
		 */
		protected void wysiwygEditPerformed(ActionEvent e, JEditorPane editor) {
			
			
			editor.grabFocus(  );
					
			DateFormat df = new SimpleDateFormat( UIManager.getInstance( ).getDateFormat( ) );
			String text = df.format( new Date( ) );
			
			// The trailing &nbsp; keeps a space after the dash, so the user can type straight
			// after "date - ".
			String htmlText = "<p><b>" +  text + "</b> -&nbsp;</p>";
			
			// put the caret after the current text 
			int length = 0;
			try {
				length = editor.getDocument( ).getText( 0, editor.getDocument( ).getLength( ) ).length( );
			} catch ( BadLocationException e1 ) {
			}
			
			editor.setCaretPosition( length );
			
			javax.swing.Action insertAction = new HTMLEditorKit.InsertHTMLTextAction( "insertDate",
			  htmlText, HTML.Tag.BODY, HTML.Tag.P );
			insertAction.actionPerformed( e );
		  
			
			// The extra 3 covers the space, the dash and the non-breaking space after the date, so
			// a 10-character date moves the caret 13 positions.
			editor.setCaretPosition( editor.getCaretPosition( ) + text.length( ) + 3 );
		}
		
		@Override
		public int getEditMode() {
		  // Delegates unchanged to the superclass mode.
		  return super.getEditMode( );
		}
	}
	
}
