package com.NorneTro.CyberMDM.data;

/**
 * 任务监听回调接口，开始，结束时的必须实现
 *
 */
public interface TaskListener {

	/**
	 * 完成任务总结
	 * 
	 * @param taskType
	 * @param result
	 *            ：任务完成后的结果，会返回任务处理的结果 任务完成时，这个回调函数会在主UI线程上执行，所以可以直接和UI交互 需要通过判断参数中的type：TaskType
	 *            来判断是对该回调函数分情况处理
	 */
	public void taskFinished(TaskType taskType, Object result);

	/**
	 * 开始任务，用户提示，设置一些进行操作前的数据准备 会在主线程中直接运行
	 */
	public void taskStarted(TaskType taskType);
}
