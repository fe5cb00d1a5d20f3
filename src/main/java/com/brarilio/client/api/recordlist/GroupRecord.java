/*
 * Reads one source record through a column set whose IMutableColumnsManager side maps each view
 * index to a source index, so values come from the mapped source columns. The constructor
 * registers this view with the source as a record change listener.
 */
package com.brarilio.client.api.recordlist;

/**
 * Wrapper class that can work with real columns of record or list.
 *
 * @see com.brarilio.client.api.recordlist.IColumns,
 * @see com.brarilio.client.api.recordlist.IRecord,
 * @see com.brarilio.client.api.recordlist.IRecordList
 */
class GroupRecord extends AbstractRecord implements IRecord {
  private IColumns columns;
  private IRecord source;
  private IRecord readOnly = null;
  private String group = "";

  /** Construct instance for custom record implementation. */
  public GroupRecord(IRecord src, IColumns cols, String group) {
    source = src;
    columns = cols;
    this.group = group;
    source.addRecordChangeListener(this);
  }

  public Object clone() {
    return source.clone();
  }

  /**
   * The given columns are not used; the result is the source's own clone.
   */
  public Object clone(IColumns cols) {
    return source.clone();
  }

  protected IRecord getSource() {
    return source;
  }

  public int compareTo(Object obj)   {
    if (obj instanceof GroupRecord)  {
      return source.compareTo(((GroupRecord)obj).getSource());
    }
    else   {
      return source.compareTo(obj);
    }
  }


  public IColumns getColumns() {
    return columns;
  }

  public Object getValue(int index) {
    return source.getValue(((IMutableColumnsManager)columns).getIndexOfColumn(index));
  }
  /**
   * An unknown name gives null here instead of passing a negative index to getValue.
   */
  public Object getValueByName(String columnName) {
    int col = columns.indexOf(columnName);
    if (col < 0)   {
      return null;
    }
    return getValue(col);
  }
}
