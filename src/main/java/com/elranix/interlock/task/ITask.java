/*
 * Contract for tasks: run() may throw IOException, with timing hooks setRunTimeout, tick and
 * needsToRun, plus Interlock and GLAM config accessors.
 */
package com.elranix.interlock.task;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.sog.client.config.GlamConfig;

import java.io.IOException;

public interface ITask {
	void run() throws IOException;
	void setRunTimeout(int timeout);
	void tick();
	boolean needsToRun();
	InterlockConfig getInterlockConfig();
	GlamConfig getGlamConfig();
	void setGlamConfig(GlamConfig glamConfig);
}
