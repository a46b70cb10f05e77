package com.telvivan;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class holds all notifications that have to be sent to the Web Service
 */
final class NotificationQueue {

	private Thread thread = null;
	private Object threadLock = new Object();
	private Object storageLock = new Object();      //lock used for storing notifications to SharedPreferences

	/**
	 * Saves a list of notifications into the SharedPreferences
	 *
	 * @param notifications Notification list to be saved in SharedPreferences
	 */

	private void saveNotifications(List<Reportable> notifications) {
		// Both loadNotifications and saveNotifications take this lock, so a full read or a full
		// rewrite of the stored list is never interleaved with another.
		synchronized (storageLock) {
			JSONArray notificationsListJson = new JSONArray();

			// A null list is stored as an empty JSON array, which clears the queue.
			if (notifications != null) {
				for (Reportable toNotify : notifications) {
					notificationsListJson.put(toNotify.toJson());
				}
			}

			SharedPreferences.Editor editor = Exchanger.getInstance().getPreferences().edit();
			editor.putString("notifs_list", notificationsListJson.toString());
			// commit writes synchronously, so the list is on disk before the lock is released.
			editor.commit();
		}
	}

	/**
	 * Is current instance of NotificationQueue has any pending notifications waiting to be sent
	 *
	 * @return boolean of user's SharedPreferences notifications queue has pending notifications
	 */
	private boolean hasPendingNotifications() {
		// Holding threadLock keeps the check consistent with addNotification and with the sending
		// loop.
		synchronized (threadLock) {
			List<Reportable> myList = this.loadNotifications();
			return !myList.isEmpty();
		}
	}

	/**
	 * Checks whether a notification is too old, based on the configured period of time
	 *
	 * @param reportable Notification to be checked
	 */
	private boolean isExpired(Reportable reportable) {
		// The age is only compared once the notification itself reports it is expired.
		if (reportable.isExpired()) {
			long currentTime = System.currentTimeMillis();
			long notifyTime = reportable.getCreationTime();
			long myPeriod = Config.getLong("install_check_period");
			// Example: period 3600000, created 4000000 ms ago gives 3600000 - 4000000 <= 0, so it
			// is too old. A period of 0 or less means nothing ever ages out.
			if ((myPeriod > 0) && (myPeriod - (currentTime - notifyTime) <= 0)) {
				Logger.logDebugOnly(NotificationQueue.class.toString(), "This notification " + reportable.describe()
						+ " is too old");
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts new notifications sending thread only if thread  isn't already running
	 */
	private void ensureThreadRunning() {
		// Callers hold threadLock, so two callers cannot both see a dead thread and start two
		// senders.
		if (thread == null || !thread.isAlive()) {
			thread = new NotificationThread();
			thread.start();
		}
	}

	/**
	 * Sends a request to the Web Service and handles the errors
	 *
	 * @param notification Notification object to be sent and notified
	 */

	private boolean sendNotification(Reportable notification) {
		boolean success = true;
		List<NameValuePair> nameValuePairs = notification.toNameValuePairs();

		try {
			// markNotified is only reached when the request does not throw, so a failed request
			// leaves the state unchanged.
			ApiClient.getInstance().requestJson(Config.getPath(notification.getType()), nameValuePairs);

			// Update notification state
			notification.markNotified();
		} catch (StatusException e) {
			Logger.logException(NotificationQueue.class.toString(), "", e);
			success = false;
		}
		return success;
	}

	/**
	 * Returns a List of notifications saved in user's SharedPreferences
	 */
	private List<Reportable> loadNotifications() {
		synchronized (storageLock) {
			List<Reportable> notificationsList = new ArrayList<Reportable>();

			// A missing key yields an empty string, which gives an empty list.
			String json = Exchanger.getInstance().getPreferences().getString("notifs_list", "");
			if (json.length() > 0) {
				JSONArray notificationsListJson;

				try {
					notificationsListJson = new JSONArray(json);

					for (int i = 0; i < notificationsListJson.length(); i++) {
						Reportable notification;

						// Each entry is tried as a PromotedApp first, then as a stored Impression.
						// Entries that match neither are dropped.
						notification = PromotedApp.fromJson(notificationsListJson.getJSONObject(i));
						if (notification == null) {
							notification = Impression.fromStoredJson(notificationsListJson.getJSONObject(i));
						}

						if (notification != null) {
							notificationsList.add(notification);
						}
					}
				}
				catch (JSONException e) {
					Logger.logException(NotificationQueue.class.toString(), "Failed to decode stored JSON Object", e);
				}
			}

			return notificationsList;
		}
	}

	/**
	 * Helper method used for sending notifications to the Web Service
	 */
	private void processNotifications() {
		List<Reportable> notifications = this.loadNotifications();
		boolean success;

		// Those pending notification that we can't successfully send
		List<Reportable> pendingNotifications = new ArrayList<Reportable>();

		if ((notifications != null) && (!notifications.isEmpty())) {
			Logger.logDebugOnly(NotificationQueue.class.toString(), "********* There are " + notifications.size() + " notifications to send *********");

			for (Reportable notification : notifications) {
				Logger.logDebugOnly(NotificationQueue.class.toString(), "---> Try to notify : " + notification.describe());
				// Expired notifications are not added to the pending list, so the save below
				// removes them from storage.
				if (!this.isExpired(notification)) {
					success = true;
					// Keep sending while the notification is pending and the last request succeeded
					while (success && notification.isPending()) {
						success = this.sendNotification(notification);
					}

					if (notification.isNotNotified()) {
						pendingNotifications.add(notification);
						Logger.logDebugOnly(NotificationQueue.class.toString(), "-x- Notification failed : " + notification.describe());
					} else {
						Logger.logDebugOnly(NotificationQueue.class.toString(), "-o- Notification succeed : " + notification.describe());
					}
				}
			}

			// Keep only the notifications that could not be sent
			this.saveNotifications(pendingNotifications);
		}
	}

	/**
	 * Starts the notifications thread if it isn't running and notifications are pending
	 */
	synchronized protected void startIfPending() {
		synchronized (threadLock) {
			// This pre-check avoids reading storage when a sender thread is already alive.
			if ((thread == null || !thread.isAlive())) {
				if (this.hasPendingNotifications()) {
					this.ensureThreadRunning();
				}
			}
		}
	}

	/**
	 * Inserts a notification into the NotificationQueue list
	 *
	 * @param toAdd Notification object to be saved inside notification queue
	 */

	protected void addNotification(Reportable toAdd) {
		synchronized (threadLock) {
			List<Reportable> list = this.loadNotifications();
			// At most one older duplicate is replaced. The new notification always goes to the end
			// of the list.
			for (int i=0;i<list.size();i++){
				if (toAdd.isDuplicateOf(list.get(i))){
				    Logger.logDebugOnly(NotificationQueue.class.toString(), "This notification is already in notifications list so we remove the old one to add the new one");
					list.remove(i);
					break;
				}
			}
			list.add(toAdd);
			this.saveNotifications(list);
            // A sender is started, or kept, after every addition.
            this.ensureThreadRunning();
		}
	}

	/**
	 * Defines thread class responsible for sending notifications to the Web Service
	 */
	final class NotificationThread extends Thread {
		@Override
		public void run() {
			// The sender runs just below normal priority.
			setPriority(Thread.NORM_PRIORITY - 1);

			long sleep = Config.getLong("check_loop_interval");

			// An interval of 0 disables the loop entirely, and stored notifications then stay
			// unsent.
			if (sleep != 0) {
				boolean finish = false;
				while (!finish) {
					// The lock is released during the sleep so that additions are not blocked.
					synchronized (threadLock) {
						processNotifications();
					}

					try {
						Logger.logDebugOnly(NotificationQueue.class.toString(), "********* Sleeping " + sleep + " ms *********");
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						Logger.logException(NotificationQueue.class.toString(), "Exception in notification thread why waiting for next loop", e);
					}

					synchronized (threadLock) {
						// The thread ends only once storage is empty. Any failed or pending
						// entries keep it looping at the configured interval.
						if (!hasPendingNotifications()) {
							finish = true;
							// A notification added from now on starts a new sender
							thread = null;
							Logger.logDebugOnly(NotificationQueue.class.toString(), "Will finish : No more to notify");
						} else {
							Logger.logDebugOnly(NotificationQueue.class.toString(), "Will continue : Still to notify");
						}
					}
				}
			} else {
				Logger.logError("No network");
				Logger.logErrorWithTag(NotificationQueue.class.toString(), "Notification thread can't be started because sleep time is set to 0");
			}
		}
	}
}
