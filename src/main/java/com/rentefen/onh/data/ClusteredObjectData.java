/*
 * Wraps one ONHData with its index and a count of how many items it stands for. The count starts
 * at 1 and rises by one per addItem. The group flag starts false and changes only through
 * setIsGroup, never from the count.
 */
package com.rentefen.onh.data;

public class ClusteredObjectData {
	
	private Integer _numItems;
	private ONHData _data;
	private Boolean _isGroup;
	private Integer _index;
	 
	public ClusteredObjectData(int index, ONHData data){
		_index = index;
		_data = data;
		_isGroup = false; 
		_numItems = 1;
	}
	
	public void addItem(){
		_numItems++;
	}
	
	public void setIsGroup(Boolean value){
		_isGroup = value;
	}
	
	public Boolean getIsGroup(){
		return _isGroup;
	}
	
	public ONHData getData(){
		return _data;
	}
	
	public Integer getNumItems(){
		return _numItems;
	}
	
	public Integer getIndex(){
		return _index;
	}
}
