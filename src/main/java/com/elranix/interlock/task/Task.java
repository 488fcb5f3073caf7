package com.elranix.interlock.task;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.sog.client.config.GlamConfig;

/**
 * abstract base class for ITask implementations
 * @see com.elranix.interlock.task.ITask
 */
public abstract class Task implements ITask {
	/**
	 * Must not be zero, or needsToRun() throws ArithmeticException.
	 */
	protected int timeout = 10; // timeout in multiples of ticks
	protected int tick = 0;

	protected InterlockConfig interlockConfig;
	protected GlamConfig glamConfig;

	public Task(InterlockConfig config) {
		interlockConfig = config;
	}

	/**
	 * sets the timeout in multiples of ticks
	 * @param timeout the timeout in multiples of ticks
	 */
	public void setRunTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * increments tick-counter
	 */
	public void tick() {
		tick++;
	}

	/**
	 * indicates if this task needs to run, i.e. the tick-counter is a multiple of timeout.
	 * @return true if the task needs to be run
	 */
	public boolean needsToRun() {
		// The tick counter starts at 0, so this is true before the first tick(). With timeout 10
		// it is true again at ticks 10, 20, and so on.
		return tick % timeout == 0;
	}
	

	public InterlockConfig getInterlockConfig() {
		return interlockConfig;
	}

	public GlamConfig getGlamConfig() {
		return glamConfig;
	}
	
	/**
	 * sets the glam config
	 * @param config the glam config
	 */
	public void setGlamConfig(GlamConfig config) {
		// Until this is called, getGlamConfig() returns null.
		glamConfig = config;
	}
}
