package com.raltalin.jpm.common.gwt.IDsGenerator;

import java.io.Serializable;

/**
 * Interface for all IDGenerators.
 */
public interface IDGenerator extends Serializable {

  /** Value to be returned when no valid ID exists. */
  public static final long INVALID_ID = Long.MIN_VALUE;

  /**
   * Generates a new ID.
   * 
   * @return generated id.
   */
  public long getNewId();

  /**
   * Sets the last id, so that following ids are generated after it.
   * 
   * @param id
   */
  public void setLastId(long id);

  /**
   * Returns the last id found.
   * 
   * @return id
   */
  public long getLastId();

}
