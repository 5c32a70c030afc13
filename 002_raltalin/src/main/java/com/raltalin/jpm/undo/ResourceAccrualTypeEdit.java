/*
 * Reverses or reapplies a change to a resource's accrual, stored as nullable character codes
 * rather than Accrual values. undo and redo run the superclass state check first. They then map
 * the old or new code through getAccrual before setting it on the resource. The serializable form
 * keeps only the new code and the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.undo.serial.SerialResourceAccrualTypeEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceAccrualTypeEdit extends AbstractUndoableEdit implements
    SerializableEditCreator
{

  private static final long serialVersionUID = 1L;

  private Resource resource;

  private Character oldResType, newResType;

  private String id;

  public ResourceAccrualTypeEdit( Resource resource, Character oldResType,
      Character newResType, String id )
  {
    this.resource = resource;
    this.oldResType = oldResType;
    this.newResType = newResType;
    this.id = id;
    LOGGER.log( "Action: " + id
        + " - resource accrual type changed - resource: " + resource.getName()
        + " - old: " + oldResType + " new value: " + newResType );
  }

  public SerializableEdit createSerializableEdit()
  {
    return new SerialResourceAccrualTypeEdit( resource, newResType, id );
  }


  public void undo() throws CannotUndoException
  {
    super.undo();
    resource.setAccrual( getAccrual( oldResType ) );
  }


  public void redo() throws CannotRedoException
  {
    super.redo();
    resource.setAccrual( getAccrual( newResType ) );
  }


  /**
   * The accrual of a type code as the project files write it: 's' start, 'e' end, any other
   * prorated; no code gives no accrual.
   */
  public static Accrual getAccrual( Character type )
  {
    if ( type == null )
      return null;
    // These comparisons unbox the Character, so they must run after the null test. A null code
    // therefore returns null instead of throwing, and that null is passed on to setAccrual.
    return type == 's' ? Accrual.START : type == 'e' ? Accrual.END : Accrual.PRORATED;
  }
}
