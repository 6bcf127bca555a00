/*
 * Holds one pending AsyncTask app-wide; setTask replaces it and returns the holder for chaining.
 */
package com.selmevan.findersuper.results;

import android.os.AsyncTask;

public final class TaskHolder{
	private static TaskHolder instance=new TaskHolder();
	private AsyncTask<Object,Object,Boolean> task=null;
	
	private TaskHolder()
	{}
	
	public static TaskHolder getInstance()
	{
		return instance;
	}
	
	public TaskHolder setTask(AsyncTask<Object,Object,Boolean> task)
	{
		this.task=task;
		return this;
	}
	
	public AsyncTask<Object,Object,Boolean> getTask()
	{
		return task;
	}
	
	public TaskHolder execute()
	{
		if(task!=null)
		{
			// Clearing after the start makes a second execute() do nothing until setTask is called
			// again.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task=null;
		}
		
		return this;
	}
}
