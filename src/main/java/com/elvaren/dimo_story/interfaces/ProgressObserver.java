package com.elvaren.dimo_story.interfaces;

/**
 * 进度读取结果。
 *
 */
public interface ProgressObserver {

	/**
	 * 进度变化。
	 * @param max
	 *            进度最大值
	 * @param progress
	 *            当前进度
     */
   public void notifyChange(long max ,long progress);

	/**
	 * 开始和 结束。
	 * @param isStart
	 */
	void startObserve(boolean isStart);


}
