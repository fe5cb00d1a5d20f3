package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeEvent;
import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;
import com.brarilio.client.exceptions.VetoException;

/**
 * Wrapper class that can work with real columns of record or list.
 *
 * @see com.brarilio.client.api.recordlist.IMutableColumns,
 * @see com.brarilio.client.api.recordlist.IRecord,
 * @see com.brarilio.client.api.recordlist.IRecordList
 */
class GroupMutableColumns extends AbstractMutableColumns implements IMutableColumns, ColumnsChangeListener {

  private IMutableColumns columns = new MutableColumns();
  private IMutableColumns sourceColumns;
  private String group;

  /**
   * Builds a view over the source columns whose names start with the group prefix, exposing them
   * with that prefix removed; each view index is mapped to the source index.
   */
  public GroupMutableColumns(IMutableColumns columns, String group) {
    sourceColumns = columns;
    // A non-empty group becomes a prefix ending in a dot, so group "part" strips "part." and
    // "part.id" shows as "id"; an empty group strips nothing.
    this.group = "".equals(group) ? "" : group + ".";
    int[] is = ((IMutableColumnsManager)columns).getCloumnIndicesByGroup(group);
    int length = is.length;
    // A group with no matching columns is rejected; an empty view is never built.
    if (length < 1)
      throw new UnsupportedOperationException("No such group found in record list.");
    try {
      for (int i = 0; i < length; ++i) {
        IMutableColumn column = columns.get(is[i]);
        String displayName = column.getDisplayName();
        this.columns.addColumn(column.getName().substring(this.group.length()), column.getType())
            .setDisplayName(displayName.startsWith(this.group) ? displayName.substring(this.group.length()) : displayName);
        // Records view position i against source position is[i]; the record wrappers use this
        // mapping for value access.
        setTrueIndexOfColumn(i, is[i]);
      }
    }
    catch (Exception ex) {
      // Any failure while copying columns is rethrown unchecked, keeping only the message.
      throw new UnsupportedOperationException(ex.getMessage());
    }
    // The listener is registered once the view is built, so a constructor that throws leaves
    // nothing attached to the source.
    sourceColumns.addColumnsChangeListener(this);
  }

  /**
   * The view's column set follows the source only; direct adds, removes and clears always throw.
   */
  public IMutableColumn addColumn(String name, Class clazz) throws MutableColumnsException, VetoException   {
    throw new UnsupportedOperationException("Cann't make 'add' operation on \"Groupped\" object.");
  }

  public void clear() {
    throw new UnsupportedOperationException("Cann't make 'clear' operation on \"Groupped\" object.");
  }

  /**
   * Returns a copy of the stripped columns only, not a grouped view.
   */
  public Object clone()   {
    return columns.clone();
  }

  protected IMutableColumns getGroupedColumns() {
    return columns;
  }

  /** Compare columns objects. Another grouped columns object is compared by its grouped columns.
   * @param obj another columns object.
   * @return 0 if the columns are equal.
   */
  public int compareTo(Object obj)   {
    // Two grouped views compare by their stripped columns, not by their sources.
    if (obj instanceof GroupMutableColumns)  {
      return columns.compareTo(((GroupMutableColumns)obj).getGroupedColumns());
    }
    else   {
      return columns.compareTo(obj);
    }
  }

  public IMutableColumn get(int index)   {
    return columns.get(index);
  }

  public int[] getCloumnIndices(String[] names) {
    return columns.getCloumnIndices (names);
  }

  public IColumns getColumns() {
    return super.getColumns(this);
  }

  public int indexOf(String name)   {
    return columns.indexOf(name);
  }

  public void removeColumn(int index) throws VetoException
  {
    throw new UnsupportedOperationException("Cann't make 'remove' operation on \"Groupped\" object.");
  }

  public int size()   {
    return columns.size();
  }

  /**
   * Mirrors a column added to the source, provided its name carries the group prefix.
   */
  public void afterAdd(ColumnsChangeEvent mutableColumnsChangeEvent) {
    // Own events are muted while mirroring so the copy is not reported again; they come back on
    // before an exception thrown below leaves.
    columns.enableMutableColumnsEvents(false);
    final IMutableColumns sourceColumns = (IMutableColumns)mutableColumnsChangeEvent.getSource();
    // Only events from the wrapped source are applied.
    if (sourceColumns.compareTo(this.sourceColumns) == 0)   {
      try   {
        final IMutableColumn changedColumn = (IMutableColumn)mutableColumnsChangeEvent.getColumnChanged();
        // A summary event carries no column and is not mirrored; the display name loses the
        // prefix only where it has it, and the new view column maps to its source column.
        if (changedColumn != null && changedColumn.getName().startsWith(group)) {
          String displayName = changedColumn.getDisplayName();
          columns.addColumn(changedColumn.getName().substring(group.length()), changedColumn.getType())
          .setDisplayName(displayName.startsWith(group) ? displayName.substring(group.length()) : displayName);
          setTrueIndexOfColumn(columns.size() - 1, this.sourceColumns.indexOf(changedColumn.getName()));
        }
      }
      catch (Exception e)   {
        columns.enableMutableColumnsEvents(true);
        throw new UnsupportedOperationException(e.getMessage());
      }
    }
    columns.enableMutableColumnsEvents(true);
  }

  /**
   * Mirrors a removal from the source by looking up the stripped name in the view.
   */
  public void afterRemove(ColumnsChangeEvent mutableColumnsChangeEvent) {
    columns.enableMutableColumnsEvents(false);
    final IMutableColumns sourceColumns = (IMutableColumns)mutableColumnsChangeEvent.getSource();
    if (sourceColumns.compareTo(this.sourceColumns) == 0)   {
      final IMutableColumn changedColumn = (IMutableColumn)mutableColumnsChangeEvent.getColumnChanged();
      if (changedColumn != null && changedColumn.getName().startsWith(group)) {
        columns.removeColumn(columns.indexOf(changedColumn.getName().substring(group.length())));
      }
      // Source positions after the removed column have moved, so each view column maps again to
      // the source column of its own name, and the slot a removed view column leaves is freed.
      for (int i = 0; i < columns.size(); ++i)
        setTrueIndexOfColumn(i, this.sourceColumns.indexOf(group + columns.get(i).getName()));
      setTrueIndexOfColumn(columns.size(), -1);
    }
    columns.enableMutableColumnsEvents(true);
  }

  public void beforeAdd(ColumnsChangeEvent mutableColumnsChangeEvent) {
  }
  public void beforeRemove(ColumnsChangeEvent mutableColumnsChangeEvent) {
  }
}
