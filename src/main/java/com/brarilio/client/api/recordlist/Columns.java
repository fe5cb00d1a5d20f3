/*
 * Columns is a read-only view over an IMutableColumns parent: size, lookups and index mapping are
 * all answered by the parent, and the constructor registers this view as a columns-change and
 * property-change listener on it. clone wraps the result of parent.clone() in a new view.
 */
package com.brarilio.client.api.recordlist;

class Columns extends AbstractColumns implements IColumns, IMutableColumnsManager {
  
  public Object clone() {
    return new Columns((IMutableColumns)parent.clone());
  }

  private boolean columnsEvents = true;
  
  private IMutableColumns parent;
    
  /**
   * Each new Columns, including each clone, adds itself as a listener on its own parent.
   */
  public Columns(IMutableColumns columns) {
    this.parent = columns;
    this.parent.addColumnsChangeListener(this);
    this.parent.addPropertyChangeListener(this);
  }
  
  public int compareTo(Object obj) {
    // obj must be a Columns; as IColumns documents, the sizes come first, then the comparison
    // is between the wrapped parents.
    if (size() != ((Columns)obj).size()) return size() < ((Columns)obj).size() ? -1 : 1;
    return this.parent.compareTo(((Columns)obj).getParentColumns()); 
  }
  
  public IColumn get(int columnIndex) {
    // The parent column's own read-only view, made once, so repeated calls register nothing new.
    return parent.get(columnIndex).getColumn();
  }

  public int[] getCloumnIndices(String[] columnNames) {
    return this.parent.getCloumnIndices(columnNames);
  }

  /**
   * The cast throws ClassCastException if the parent does not implement IMutableColumnsManager;
   * the same holds for the index methods below.
   */
  public int[] getCloumnIndicesByGroup(String group) {
    return ((IMutableColumnsManager)this.parent).getCloumnIndicesByGroup(group);
  }

  public int getIndexOfColumn(int columnIndex) {
    return ((IMutableColumnsManager)this.parent).getIndexOfColumn(columnIndex);
  }

  public int getTrueIndexOfColumn(int columnIndex) {
    return ((IMutableColumnsManager)this.parent).getTrueIndexOfColumn(columnIndex);
  }

  /**
   * This writes to the parent's mapping, so every view over the same parent sees the new index.
   */
  public void setTrueIndexOfColumn(int columnIndex, int index) {
    ((IMutableColumnsManager)this.parent).setTrueIndexOfColumn(columnIndex,index);
  }

  public int size() {
    return parent.size();
  }

  public int indexOf(String columnName) {
    return this.parent.indexOf(columnName);
  }
  
  private IMutableColumns getParentColumns() {
    return this.parent;
  }
}
