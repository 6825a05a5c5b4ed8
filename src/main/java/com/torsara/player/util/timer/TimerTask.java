/*
 * Holds the settings and run state of one recurring timer. It keeps its type, a start delay, and
 * an interval read from configuration under the class's simple name. It also holds the Runnable
 * and Future that TimerExecutor schedules and cancels. checkHealth treats an active timer as
 * healthy only while the time since lastCompletion stays under the interval plus five seconds of
 * padding, and treats an inactive timer as healthy. stopTask cancels the Future and clears active,
 * which turns the health check off until the timer is scheduled again.
 */
package com.torsara.player.util.timer;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.configuration.Configuration;
import com.squareup.otto.Bus;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class TimerTask {
	
	/**
	 * Seconds before the first run when no delay is given.
	 */
	private static final long DEFAULT_DELAY_IN_SECONDS = 2;

	private final TimerExecutor.PlayerTimers _timerType;
	private final long _intervalInSeconds;
	private final long _delayInSeconds;
	protected final Bus _bus;
	protected final ILog _log;
	/**
	 * Milliseconds since the epoch, 0 until set. At 0, checkHealth fails for an active timer, and
	 * TimerExecutor then does not restart it.
	 */
	protected long lastCompletion;
	protected long lastAttempt;
	protected boolean active;
	protected Future schedule; 
	/**
	 * Passed to scheduleAtFixedRate for both the delay and the interval.
	 */
	protected TimeUnit intervalUnit = TimeUnit.SECONDS;
	protected Runnable task;
	
	public TimerTask(TimerExecutor.PlayerTimers timerType, Configuration config, Bus bus, ILog log) {
		this (timerType, DEFAULT_DELAY_IN_SECONDS, config, bus, log);
	}
	
	public TimerTask(TimerExecutor.PlayerTimers timerType, long delayInSeconds, Configuration config, Bus bus, ILog log) {
		String className = getClass().getSimpleName();
		_timerType = timerType;
		// For example, an ImpressionTimer reads its interval from the key "ImpressionTimer".
		_intervalInSeconds = config.getLong(className);
		_delayInSeconds = delayInSeconds;
		_bus = bus;
		_log = log.getSubLog(className);
	}
	
	/**
	 * With a 60 s interval the tolerance is 60 * 1000 + 5000 = 65000 ms, so a timer whose last
	 * completion was 70 s ago is unhealthy.
	 */
	public boolean checkHealth() {
		if(active) {	
			long now = new DateTime().getMillis();
			long padding = 5000;
			boolean healthy = (now - lastCompletion < (_intervalInSeconds * 1000 + padding));
			if (!healthy) {
				_log.warn("Timer " + getClass().getSimpleName() + " is not healthy, last attempt: " +
					(System.currentTimeMillis() - lastAttempt));
				_log.debug("Time since last completion: " + (now - lastCompletion) +
				" is greater than than tolerance: " + ((_intervalInSeconds * 1000 + padding)));
				return false;
			}
			else {
				_log.debug("Timer " + getClass().getSimpleName() + ": healthy");
				return true;
			}
		}
		else {
			return true;
		}
	}
	
	/**
	 * Clears the Future so getSchedule returns null until the timer is rescheduled. Exceptions are
	 * logged rather than thrown, so restartTimer still reschedules.
	 */
	public void stopTask(){
		try {
			_log.warn("Stopping timer.");
			if(schedule != null) {
				schedule.cancel(true);
				schedule = null;
			}
			active = false;
		}
		catch(Exception e) {
			_log.error("Encountered exception while stopping timer task for timer " + this.getClass().getSimpleName());
			_log.exception(e, "stopTask");
		}

	}
	
	public TimerExecutor.PlayerTimers getTimerType(){
		return _timerType;	
	}
	
	public long getLastAttempt(){
		return lastAttempt;
	}
	
	public long getDelay() {
		return _delayInSeconds;
	}
	
	public Future getSchedule() {
		return schedule;
	}

	public void setSchedule(Future schedule) {
		this.schedule = schedule;
	}

	public long getInterval() {
		return _intervalInSeconds;
	}

	public TimeUnit getIntervalUnit() {
		return intervalUnit;
	}

	public void setIntervalUnit(TimeUnit intervalUnit) {
		this.intervalUnit = intervalUnit;
	}

	public long getLastCompletion() {
		return lastCompletion;
	}

	public void setLastCompletion(long lastCompletion) {
		this.lastCompletion = lastCompletion;
	}

	public Runnable getTask() {
		return task;
	}

	public void setTask(Runnable task) {
		this.task = task;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
