package com.brarilio.client.api.recordlist;

/**
 * Maps logical column positions to their positions in the base record list.
 */
interface IMutableColumnsManager {
	public int getIndexOfColumn(int index);
	public int getTrueIndexOfColumn(int index);

	/**
	 * Method is used to keep mapping between
	 * logical indices and indices in base recordlist.
	 * 
	 * @param i Logical index. Specifies location in current MutableIColumns collection.
	 * @param index Specifies true location (index) in base IRecordList.
	 */
	public void setTrueIndexOfColumn(int i,int index);	
	
	/**
	 * Returns base indices of the columns that belong to the named group.
	 */
	public int[] getCloumnIndicesByGroup(String groupName);	
}
