package com.brarilio.client.api.recordlist;

/**
 * Title: Callback used to add a record to a result list via its add() method.
 */

interface AddToList {
  /**
   * Adds the record to the list.
   * @param record IMutableRecord
   */
  public void add(IMutableRecord record);
}
