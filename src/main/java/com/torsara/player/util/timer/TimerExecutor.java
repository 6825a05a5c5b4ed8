/*
 * Runs the player's timers on one shared pool of ten threads: recurring TimerTask objects run at a
 * fixed rate, and one-off TempTimer runs fire once after a delay. Recurring timers are kept in a
 * copy-on-write list, registered on the event bus when scheduled, and can be stopped and
 * rescheduled one at a time by their PlayerTimers type. One-off tasks are kept by name in a map
 * guarded by its own monitor, so a name whose run is still pending is not scheduled twice.
 * checkHealth walks the recurring list and restarts unhealthy timers, and the two report methods
 * render the same state as columns. stopTimers cancels everything, shuts the pool down and clears
 * its field, so all scheduling must happen before it.
 */
package com.torsara.player.util.timer;

import com.torsara.common.logging.ILog;
import com.torsara.player.service.IService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.shell.command.ColumnResponse;
import com.torsara.player.util.timer.task.AndroidHeartbeatTimer;
import com.torsara.player.util.timer.task.HealthCheckTimer;
import com.torsara.player.util.timer.task.HeartbeatTimer;
import com.torsara.player.util.timer.task.ImpressionTimer;
import com.torsara.player.util.timer.task.MaintenanceTimer;
import com.squareup.otto.Bus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.Duration;

@Singleton
public class TimerExecutor implements IService {
	
	/**
	 * restartTimer matches a registered timer by these values; a value with no timer in the list
	 * makes it return false.
	 */
	public enum PlayerTimers {
		IMPRESSION,
		HEALTH_CHECK,
		PUBLISH_METRICS,
		ANDROID_HEARTBEAT,
		HEARTBEAT,
		MAINTENANCE
	}
	
	/**
	 * Not final because stopTimers sets it to null after shutting the pool down.
	 */
	private ScheduledExecutorService scheduleTaskExecutor;
	/**
	 * Copy-on-write lets checkHealth keep iterating a snapshot while restartTimer removes and
	 * re-adds an entry inside that loop, without a ConcurrentModificationException.
	 */
	private final List<TimerTask> timerTasks;
	private final ILog _log;
	private final Bus _bus;
	private final ImpressionTimer _impressionTimer;
	private final HealthCheckTimer _healthCheckTimer;
	private final AndroidHeartbeatTimer _androidHeartbeatTimer;
	private final HeartbeatTimer _serverHeartbeatTimer;
	private final MaintenanceTimer _maintenanceTimer;
	/**
	 * Keyed by TempTimer name. Every access synchronizes on the map itself.
	 */
	private final Map<String, DelayedTask> _onetimeTasks;

	@Inject
	public TimerExecutor(HeartbeatTimer heartbeatTimer,
		MaintenanceTimer maintenanceTimer,
		Configuration config, Bus bus, ILog log) {
			
		_bus = bus;
		_log = log.getSubLog(this);
		// Ten threads shared by recurring and one-off tasks, named by TimerThreadFactory.
		scheduleTaskExecutor = Executors.newScheduledThreadPool(10,	new TimerThreadFactory());
		timerTasks = new CopyOnWriteArrayList<TimerTask>();
		_onetimeTasks =  new HashMap<>();
		
		// These three timers are built here from the configuration, while the server heartbeat and
		// maintenance timers come in by injection.
		_impressionTimer = new ImpressionTimer(config, bus, log);
		_healthCheckTimer = new HealthCheckTimer(config, bus, log);
		_androidHeartbeatTimer = new AndroidHeartbeatTimer(config, bus, log);
		_serverHeartbeatTimer = heartbeatTimer;
		_maintenanceTimer = maintenanceTimer;
	}
	
	/**
	 * Starts the four regular timers. The Android heartbeat timer starts separately through
	 * startAndroidHeartbeatTimer.
	 */
	public void startTimers() {
		_log.debug("Starting timers.");
		scheduleTimer(_impressionTimer);
		scheduleTimer(_healthCheckTimer);
		scheduleTimer(_serverHeartbeatTimer);
		scheduleTimer(_maintenanceTimer);
	}
	
	public void startAndroidHeartbeatTimer() {
		scheduleTimer(_androidHeartbeatTimer);
	}
	
	/**
	 * Schedules the task, stores its Future so stopTask and stopTimers can cancel it, then marks
	 * it active so its health is checked, subscribes it to the bus and appends it to the list.
	 */
	private void scheduleTimer(TimerTask timerTask){
		Runnable task = timerTask.getTask();
		long delay = timerTask.getDelay();
		long interval = timerTask.getInterval();
		TimeUnit intervalUnit = timerTask.getIntervalUnit();
		
		_log.debug("Scheduling %s timer for %s seconds from now to be executed every %s seconds.",
			timerTask.toString(), String.valueOf(delay), String.valueOf(interval));
		
		// The task's unit applies to both the delay and the interval. At a fixed rate, runs never
		// overlap, and one that throws suppresses all later runs.
		timerTask.setSchedule(scheduleTaskExecutor.scheduleAtFixedRate(task, delay, interval, intervalUnit));
		timerTask.setActive(true);
		_bus.register(timerTask);
		timerTasks.add(timerTask);
	}
	
	/**
	 * A name with a pending run is skipped. A name whose earlier run finished, or was never
	 * scheduled, gets a fresh entry that replaces the old one.
	 */
	public void scheduleNewTimer(TempTimer timer, Duration delay) {
		synchronized (_onetimeTasks) {
			String taskName = timer.getName();
			DelayedTask task = _onetimeTasks.get(taskName);

			if (task != null && task.isDone()) {
				// A finished task may be scheduled again; its entry gets replaced below.
				task = null;
			}
			
			if (task != null) {
				_log.debug("Task '%s' is already scheduled.", taskName);
			} else {
				task = new DelayedTask(delay, timer);
				// getStandardSeconds truncates, so a delay of 1500 ms is scheduled as 1 s and one
				// under 1000 ms runs at once.
				long delayInSeconds = task.getDelayInSeconds();
				_log.debug("Scheduling task '%s' for %ss from now.", taskName, Long.toString(delayInSeconds));
				Future schedule = scheduleTaskExecutor.schedule(timer, task.getDelayInSeconds(), TimeUnit.SECONDS);
				task.setSchedule(schedule);
				_onetimeTasks.put(taskName, task);
			}
		}
	}
	
	/**
	 * Stops the timer of this type and schedules it again with the same delay and interval.
	 * Returns false when no timer of this type is registered.
	 */
	public boolean restartTimer(PlayerTimers timerType) {
		boolean restartedTimer = false;
		for(int i = 0; i < timerTasks.size(); i++){
			TimerTask timerTask = timerTasks.get(i);
			if(timerTask.getTimerType() == timerType){
				_log.info("Found timer we want to restart. Stopping " + timerType);
				// stopTask cancels the Future with interrupt and clears active. scheduleTimer then
				// gives the same object a new Future and sets active again, while lastCompletion
				// keeps its old value.
				timerTask.stopTask();
				timerTasks.remove(i);
				_log.info("Timer " + timerType + " stopped, restarting.");
				scheduleTimer(timerTask);
				restartedTimer = true;
				// scheduleTimer appends the task again, so the loop stops here rather than meet it
				// a second time.
				break;
			}
		}
		return restartedTimer;
	}
		
	public void stopTimers() {
		_log.debug("Stopping timers.");
		
		for(TimerTask timerTask : timerTasks) {
			timerTask.getSchedule().cancel(true);
		}
		
		synchronized (_onetimeTasks) {
			for (DelayedTask task : _onetimeTasks.values()) {
				_log.debug("Canceling task '%s'.", task.getName());	
				task.cancel();
			}
		}
		
		// The null check lets a second stopTimers call skip the shutdown. The list and map keep
		// their entries.
		if (scheduleTaskExecutor != null) {
			scheduleTaskExecutor.shutdownNow();
			scheduleTaskExecutor = null;
		}		
	}

	/**
	 * Pairs a one-off timer with its requested delay and the Future from the pool, so
	 * scheduleNewTimer can tell whether a run is still pending.
	 */
	private class DelayedTask {
		private final Duration _delay;
		private final TempTimer _task;
		private Future _schedule;
	
		public DelayedTask(Duration delay, TempTimer task) {
			_delay = delay;
			_task = task;
		}
		
		public String getName() {
			return _task.getName();
		}
		
		public long getDelayInSeconds() {
			return _delay.getStandardSeconds();
		}
		
		public TempTimer getTask() {
			return _task;
		}
		
		public void setSchedule(Future schedule) {
			_schedule = schedule;
		}
		
		public boolean isDone() {
			// An entry with no Future counts as done, so scheduleNewTimer may replace it.
			return _schedule != null ? _schedule.isDone() : true;
		}
		
		/**
		 * Cancels with interrupt. It does nothing if no Future was ever set.
		 */
		public void cancel() {
			if (_schedule != null) {
				_schedule.cancel(true);
			}
		}
	}

	@Override
	public boolean checkHealth() {
		boolean timerTasksHealthy = true;
		for(TimerTask timerTask : timerTasks) {
			if(!timerTask.checkHealth() ){
				timerTasksHealthy = false;
				if(timerTask.getLastCompletion() > 0){
					_log.warn("Timer " + timerTask + " is not healthy, restarting.");
					restartTimer(timerTask.getTimerType());
				}
			}
		}
		_log.debug("Timer tasks: " + timerTasksHealthy);
		return timerTasksHealthy;
	}
	
	public Collection<String> getReport() {
		ColumnResponse response = new ColumnResponse();
		response.setHeader("Timer Name", "Interval", "Last Attempt", "Last Completion", "Healthy");
		
		// Becomes false if any timer fails its check, and is shown in the footer.
		boolean healthy = true;
		for(TimerTask timerTask : timerTasks) {
			if(!timerTask.checkHealth()) {
				healthy = false;
			}
			response.addRow(timerTask.getClass().getSimpleName(), timerTask.getInterval(), timerTask.getLastAttempt(),
				timerTask.getLastCompletion(), timerTask.checkHealth());
		}
		
		response.setFooter("", "", "", "All Healthy:", healthy);
		return response.getResponse();
	}

	public Collection<String> getTempTimerReport() {
		boolean healthy = true;
		DateTime now = new DateTime();
		ColumnResponse response = new ColumnResponse();
		response.setHeader("Timer Name", "Created", "Delay", "Expired");
		
		synchronized (_onetimeTasks) {
			int taskCount = _onetimeTasks.size();
			if (taskCount > 0) {
				for (DelayedTask task : _onetimeTasks.values()) {
					// Narrowed to int because plusSeconds takes an int.
					int delayInSeconds = (int)task.getDelayInSeconds();
					TempTimer tempTimer = task.getTask();
					// For example, created at 10:00:00 with a 30 s delay and checked at 10:00:45
					// gives expired. Nothing here removes entries, so a task that already ran
					// keeps listing as expired and turns healthy false.
					boolean expired = tempTimer.created.plusSeconds(delayInSeconds).isBefore(now);
					if (expired) {
						healthy = false;
					}
					response.addRow(tempTimer.getName(), tempTimer.created, delayInSeconds, expired);
				}
			} else {
				// A blank row keeps the table shape when there are no one-off tasks.
				response.addRow("", "", "", "");
			}
			response.setFooter("One time task count:", taskCount, "All Healthy:", healthy);
		}
		return response.getResponse();
	}
}
