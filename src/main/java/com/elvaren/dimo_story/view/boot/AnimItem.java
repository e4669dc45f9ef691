/*
 * Holds one animation frame's drawable resource id and how long to wait, in milliseconds, before
 * it is shown.
 */
package com.elvaren.dimo_story.view.boot;

public class AnimItem {
	private int animResId;
	private long dura;

	public int getAnimResId()
	{
		return animResId;
	}

	public void setAnimResId(int animResId)
	{
		this.animResId = animResId;
	}

	public long getDura()
	{
		return dura;
	}

	/**
	 * The boxed Long is unboxed into the field, so passing null throws a NullPointerException.
	 */
	public void setDura(Long dura)
	{
		this.dura = dura;
	}
}
