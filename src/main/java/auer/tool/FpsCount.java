/*
 * Counts setTimeNow calls per 1000 accumulated time units and exposes the last completed window's
 * count through getFpsCount; the first call only sets the baseline, adding zero elapsed time.
 */
package auer.tool;

public class FpsCount {
	private final int unit = 1000;
	private long startTime=0;
	private long endTime=0;
	private long tmpTime=0;

	private int fpsCount=0;
	private int tmpFpsCount = 0;

	public FpsCount() {
		super();
	}

	public void setTimeNow(long timeNow) {
		if (startTime == 0) {
			startTime=timeNow;
		} else {
			startTime = endTime;
		}
		endTime = timeNow;
		//計算差
		tmpTime += endTime - startTime;
		// Overshoot past 1000 carries into the next window, and the call that crosses the
		// threshold is not counted.
		if (tmpTime >= unit) {
			tmpTime -= unit;
			fpsCount = tmpFpsCount;
			tmpFpsCount = 0;
		} else {
			tmpFpsCount++;
		}
	}
	
	public int getFpsCount(){
		return fpsCount;
	}
	
}
