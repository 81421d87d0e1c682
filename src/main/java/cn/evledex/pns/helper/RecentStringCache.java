/*
 * Holds the last capacity strings in a ring: once the array is full, add overwrites the oldest
 * slot, and contains checks every slot with equals.
 */
package cn.evledex.pns.helper;

/**
 * 最近添加值的缓存,缓存的个数由capacity定
 */
public class RecentStringCache {
	private String[] items;
	/**
	 * 当前缓存的内容的index
	 */
	private int cursor;
	/**
	 * 缓存的容量
	 */
	private int capacity;

	public RecentStringCache(int capacity) {
		this.capacity = capacity;
		this.cursor = 0;
		items = new String[capacity];
	}
	
	/**
	 * 检查是否包含已经插入的item了
	 */
	public boolean contains(String item){
		boolean result = false;
		if(item!=null){
			for(String i : items){
				if(item.equals(i)){
					result = true;
					break;
				}		
			}
		}
		return result;
	}
	
	/**
	 * 添加缓存数据
	 */
	public void add(String item) {
		// capacity must be at least 1. With capacity 3, the fourth add wraps the cursor to 0 and
		// replaces the first item.
		if (cursor >= capacity) {
			cursor = 0;
		}
		items[cursor++] = item;
	}
}
