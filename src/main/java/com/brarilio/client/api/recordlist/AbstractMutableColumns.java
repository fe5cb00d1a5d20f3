package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeEvent;
import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * This is a template for <code>MutableColumns</code> classes
 * implementation.</p>
 * This class provide <code>PropertyChangeListener.class,
 * ColumnsChangeListener.class</code> event handling
 * mechanism.</p>
 * And implements <code>IMutableColumnsManager</code> interface.</p>
 * The <code>MutableColumns</code> must only be sure to extend
 * this class and implement the following method:<br>
 * Class MutableColumns extends AbstractMutableColumns {}
 *
 * @see com.brarilio.client.api.recordlist.events
 * @see com.brarilio.client.api.recordlist.IColumns
 * @see com.brarilio.client.api.recordlist.IMutableColumnsManager
 * @see com.brarilio.client.api.recordlist.MutableColumns
 * @see com.brarilio.client.api.recordlist.IMutableColumns
 */
public abstract class AbstractMutableColumns
        implements PropertyChangeListener, IMutableColumnsManager{

    /** Read only columns set. */
    private IColumns readOnly = null;

    /** Default capacity of this Columns instance. The
     * storage capacity of this vector object.
     */
    protected int defaultCapacity = 10;

    /** Events mode for the mutable columns {@see #enableMutableColumnsEvents}. */
    protected boolean enableEventsMode = true;

    /**
     * Maps column positions to true indices of columns; free slots hold -1.
     */
    private int[] manager;

    /** Number of true indices handed out so far; a new column takes the next one. */
    private int slots = 0;

    /**
     * If <code>PropertyChangeEvent</code> was fired when
     * <code>columnsEvents = false</code> this variable is
     * <code>true</code>.
     *
     */
    protected boolean wasPropertyChanged = false;

    /**
     * If <code>AddColumn</code> was fired when
     * <code>columnsEvents = false</code> this variable is
     * <code>true</code>.
     *
     */
    protected boolean wasColumnAdded = false;

    /**
     * If <code>RemoveColumn</code> was fired when
     * <code>columnsEvents = false</code> this variable is
     * <code>true</code>.
     *
     */
    protected boolean wasColumnRemoved = false;

    /**
     * Vector containing <code>ColumnsChangeListener</code>s we will notify.
     */
    transient private Vector columnsChangeListeners;

    /**
     * Vector containing <code>PropertyChangeListener</code>s we will notify.
     */
    transient private Vector propertyChangeListeners;

    /**
     * Gets the indices of the columns whose names start with
     * <code>groupID + "."</code>.
     *
     * @param groupID group name prefix.
     * @return int[] indices of the matching columns.
     */
    public int[] getCloumnIndicesByGroup(String groupID) {
        // Indices fills from the front; j counts the matches found so far and is never larger than
        // size().
        int j = 0;
        int indices[] = new int[size()];
        for (int i = 0; (i < size()) && (j<indices.length); i++)
            if (get(i).getName().startsWith(groupID + "."))
                indices[j++] = i;
        // If every column matched, the full array is returned without copying; otherwise it is cut
        // to j entries, for example 3 matches out of 5 gives a length-3 array.
        if (j==indices.length) return indices;
        else {
            int ret[] = new int[j];
            for (int i = 0; i < j; i++)
                ret[i] = indices[i];
            return ret;
        }
    }

    public int size() {
        // This class reports no columns, so methods that loop on size() do nothing unless a
        // subclass overrides it.
        return 0;
    }

    /**<p>
     * Sends a <code>PropertyChangeEvent</code> to all registered
     * <code>PropertyChangeListeners</code> registered on handler.
     *
     * @param   evt PropertyChangeEvent to send.
     */
    protected void firePropertyChange(PropertyChangeEvent evt) {
        if (propertyChangeListeners != null) {
            Vector listeners = propertyChangeListeners;
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((PropertyChangeListener) listeners.elementAt(i)).propertyChange(evt);
            }
        }
    }

    /**<p>
     * Adds a <code>PropertyChangeListener</code> to the handler.<p>
     * This listener will receive all events fired by handler
     * which are instances of <code>PropertyChangeEvent</code>.<p>
     *
     * @param   listener Receiver interested on events fired by the handler.
     *
     * @see removePropertyChangeListener
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
        Vector v = propertyChangeListeners == null ? new Vector(2) : (Vector) propertyChangeListeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            propertyChangeListeners = v;
        }
    }

    /**<p>
     * Removes a <code>PropertyChangeListener</code> from the handler's list.</p>
     *
     * @param   listener    Receiver no longer interested on events fired by the handler.
     */
    synchronized public void removePropertyChangeListener(PropertyChangeListener listener){
        if (propertyChangeListeners != null && propertyChangeListeners.contains(listener)) {
            Vector v = (Vector) propertyChangeListeners.clone();
            v.removeElement(listener);
            propertyChangeListeners = v;
        }
    }

    /**
     * Adds a <code>ColumnsChangeListener</code> to MutableColumns.
     * This listener will receive all events fired by MutableColumns
     * which are instances of <code>ColumnsChangeEvent</code>.</p>
     *
     * @param listener  Receiver interested on events
     *                      fired by the MutableColumns.
     * @see removeColumnsChangeListener
     */
    synchronized public void addColumnsChangeListener(ColumnsChangeListener listener) {
        Vector v = columnsChangeListeners == null ? new Vector(2) : (Vector) columnsChangeListeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            columnsChangeListeners = v;
        }
    }

    /**
     * Removes a <code>ColumnsChangeListener</code> from the MutableColumns.
     *
     * @param listener  Receiver no longer interested on events
     *                      fired by the MutableColumns.
     */
    synchronized public void removeColumnsChangeListener(ColumnsChangeListener listener) {
        if (columnsChangeListeners != null && columnsChangeListeners.contains(listener)) {
            Vector v = (Vector) columnsChangeListeners.clone();
            v.removeElement(listener);
            columnsChangeListeners = v;
        }
    }

    /**
     * Sends an <code>afterAdd</code> event to listeners added with addColumnsChangeListener(),
     * command.</p>
     *
     * @param evt  ColumnsChangeEvent detailing the change.
     * @see #beforeAdd
     */
    protected void fireAfterAdd(ColumnsChangeEvent evt) {
        if (columnsChangeListeners != null) {
            Vector listeners = columnsChangeListeners;
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ColumnsChangeListener) listeners.elementAt(i)).afterAdd(evt);
            }
        }
    }

    /**
     * Sends an <code>afterRemove</code> event to listeners added with addColumnsChangeListener(),
     * command.</p>
     *
     * @param evt  ColumnsChangeEvent detailing the change.
     * @see #beforeRemove
     */
    protected void fireAfterRemove(ColumnsChangeEvent evt) {
        if (columnsChangeListeners != null) {
            Vector listeners = columnsChangeListeners;
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ColumnsChangeListener) listeners.elementAt(i)).afterRemove(evt);
            }
        }
    }

    /**
     * Sends an <code>beforeAdd</code> event to listeners added with addColumnsChangeListener(),
     * command.</p>
     *
     * @param evt  ColumnsChangeEvent detailing the change.
     * @return true if the event wasn't consumed, false otherwise
     * @see #afterAdd
     */
    protected boolean fireBeforeAdd(ColumnsChangeEvent evt) {
        if (columnsChangeListeners != null) {
            Vector listeners = columnsChangeListeners;
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ColumnsChangeListener) listeners.elementAt(i)).beforeAdd(evt);
                if (evt.isStopped()) return false;
            }
        }
        return true;
    }

    /**
     * Sends an <code>beforeRemove</code> event to listeners added with addColumnsChangeListener(),
     * command.</p>
     *
     * @param evt  ColumnsChangeEvent detailing the change.
     * @return true if the event wasn't consumed, false otherwise
     * @see #afterRemove
     */
    protected boolean fireBeforeRemove(ColumnsChangeEvent evt) {
        if (columnsChangeListeners != null) {
            Vector listeners = columnsChangeListeners;
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                ((ColumnsChangeListener) listeners.elementAt(i)).beforeRemove(evt);
                if (evt.isStopped()) return false;
            }
        }
        return true;
    }

    /**
     * <p>
     * Sets the events mode for the mutable columns.</p>
     * <code>true</code> - events generated by the columns
     *                     will be passed to the mutable
     *              columns.</p>
     * <code>false</code> - events generated by the columns
     *                     will not be passed to the mutable
     *             columns.</p>
     * @param isEnableEventsMode <code>true</code> or <code>false</code>.
     */
   public void enableMutableColumnsEvents(boolean isEnableEventsMode) {
       // Nothing happens when the mode does not change, so the remembered flags survive a repeated
       // call with the same value.
       if (enableEventsMode != isEnableEventsMode) {
           if (isEnableEventsMode) {
               // Changes suppressed while events were off are replayed as one summary event each,
               // with a null column, or for properties these columns as source and no name.
               if (wasColumnAdded)
                   fireAfterAdd(new ColumnsChangeEvent(this, null));
               if (wasColumnRemoved)
                   fireAfterRemove(new ColumnsChangeEvent(this, null));
               if (wasPropertyChanged)
                   firePropertyChange(new PropertyChangeEvent(this, null, null, null));
           }
           wasColumnAdded = false;
           wasColumnRemoved = false;
           wasPropertyChanged = false;
           // The mode is set last so the replay above still runs under the old mode.
           enableEventsMode = isEnableEventsMode;
       }
   }

   /**
    * <p>Default constructor to create an empty class-specific instance.
    * Creates a MutableColumns with a storage capacity of 10.
    */
   public AbstractMutableColumns() {
       // With no argument the position table starts with 10 free slots.
       this(10);
   }

   /**
    * <p>Creates a MutableColumns with the specified storage capacity.
    * @param capacity int - the current storage capacity of this MutableColumns
    * set (number of available positions).
    */
   public AbstractMutableColumns(int capacity) {
       defaultCapacity = capacity;
       // Every slot starts at -1, meaning free; a capacity of 0 is allowed, and the table grows
       // when the first column is added.
       manager = new int[capacity];
       for (int i = 0; i < capacity; i++)
           manager[i] = -1;
   }

    /**
     * Passes the event to the property change listeners, or remembers it
     * when events are disabled.
     *
     * @param evt PropertyChangeEvent
     */
   public void propertyChange(PropertyChangeEvent evt) {
       // The event is passed on unchanged, unlike the column classes, which swap in the read-only
       // column as source.
       if (enableEventsMode) firePropertyChange(evt);
       else wasPropertyChanged = true;
   }

   /**
    * Gets the true MutableColumn of a certain position.
    *
    * @param int columnIndex
    * @see IColumns#getColumn
    * @return IMutableColumn
    */
   public IMutableColumn get(int columnIndex) {
       return null;
   }

   /**
    * Gets true index of a certain column index.
    *
    * @param int columnIndex.</p>
    */
   public int getIndexOfColumn(int columnIndex) {
      // A position at or beyond the table length throws ArrayIndexOutOfBoundsException; a free
      // slot returns -1.
      return manager[columnIndex];
   }

   /**
    * Gets true index of a certain model index (find of a manager array).
    *
    * @param int modelIndex.</p>
    */
    public int getTrueIndexOfColumn(int modelIndex) {
        // Reverse lookup by linear scan: returns the first position holding modelIndex, or -1 if
        // none does.
        int trueIndex = -1;
        for (int i = 0; i < manager.length; ++i)
            if (manager[i] == modelIndex) {
                trueIndex = i;
                break;
            }
        return trueIndex;
    }

    /**
     * Sets true index of a certain column index.
     *
     * @param int columnIndex.</p>
     */
    public void setTrueIndexOfColumn(int columnIndex, int trueColumnIndex) {
        // The table grows as addColumnToManager does when the position lies beyond it.
        while (columnIndex >= manager.length)
            incManager(-1);
        manager[columnIndex] = trueColumnIndex;
        if (trueColumnIndex >= slots) slots = trueColumnIndex + 1;
    }

    /** Returns the read-only columns set, created on first call.
     *
     * @return IColumns read-only view of the given columns.
     */
    protected IColumns getColumns(IMutableColumns from) {
        // The read-only view is made once and cached, so later calls return it even when another
        // source is passed.
        if (readOnly == null) readOnly = new Columns(from);
        return readOnly;
    }

    /**
     * Adds new <code>MutableColumn</code> to the <code>manager</code> of class.
     * @param index int
     */
    protected void addColumnToManager(int index) {
        // The table grows by defaultCapacity as often as needed, for example capacity 10 and index
        // 25 grows to 20 and then 30.
        while (index >= manager.length)
            incManager(-1);
        // A free slot takes the column in place; an occupied one shifts the later slots right to
        // make room. Either way the column gets a true index that no column has had, so it
        // never reads values left by a removed one.
        if (manager[index] == -1) manager[index] = slots++;
        else insertColumnToManager(slots++,index);
    }

    /** Increases length of the <code>manager</code>. */
    private void incManager(int newCapacity) {
        // -1 means grow by defaultCapacity, or by one slot when that is 0; any other value is taken
        // as the exact new length.
        if (newCapacity==-1) newCapacity = manager.length + (defaultCapacity > 0 ? defaultCapacity : 1);
        int oldValue[] = manager;
        manager = new int[newCapacity];
        int curLength = oldValue.length;
        // Old entries are copied to the same positions and new slots are marked free with -1.
        for (int i = 0; i < newCapacity; i++)
            if (i < curLength) manager[i] = oldValue[i];
            else manager[i] = -1;
    }

    /** Insert column into <code>manager</code>. */
    private void insertColumnToManager(int trueIndex, int position) {
        int newLength = size();
        // The table grows while the column count reaches or passes its length, so at least one
        // free slot remains at the end for the shift.
        while (newLength >= manager.length)
            incManager(-1);
        // The shift moves entries right from the end, so the last entry is dropped if the table is
        // full.
        for (int i = manager.length-1; i > position; i--)
            manager[i] = manager[i-1];
        manager[position] = trueIndex;
    }

    /** Removes a <code>MutableColumn</code> from the <code>manager</code> of class. */
    protected void removeColumnFromManager(int index) {
        // Entries after index move left by one; the last slot keeps its old value and is not reset
        // to -1.
        for (int i = index; i < manager.length-1; i++)
            manager[i] = manager[i+1];
    }

}
