/*
 * Shows auto-tagging progress in a single status bar notification and replaces it with a
 * dismissible completion notice. Every post and cancel uses the same id, 10010, so each update
 * replaces the previous notification instead of adding another. Progress notifications are
 * ongoing, so the user cannot swipe them away. notifyComplete cancels the ongoing notification and
 * posts one that clears itself when tapped. Tapping either kind opens MainActivity with the
 * tabstatus extra set.
 */
package com.talnevik.app.android.DroID3Tagger.autotag;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talnevik.R;
import com.talnevik.app.android.DroID3Tagger.DroID3Tagger;
import com.talnevik.app.android.DroID3Tagger.gui.activity.MainActivity;

public class ATNotificationManager {

	private final DroID3Tagger app;
	private final NotificationManager nm;

	public ATNotificationManager(DroID3Tagger _app) {
		this.app = _app;
		// getSystemService may return null, so every use of nm checks it first.
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void updateNotification(String status, String fileName) {
		// The file name comes first; for example, "song.mp3" and "Tagging" give "song.mp3
		// Tagging".
		notificationsLayout(fileName + " " + status);
	}

	private void notificationsLayout(String notificationTxt) {
		notificationsLayout(notificationTxt, true);
	}

	private void notificationsLayout(String notificationTxt, boolean onGoing) {

		// The ticker text is the same for progress and completion notices.
		Notification notification = new Notification(R.drawable.icon_small,
				"DroID3Tagger AutoTagging Started", System.currentTimeMillis());
		
		if(onGoing){
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
		remoteViews.setImageViewResource(R.id.image, R.drawable.icon);
		remoteViews.setTextViewText(R.id.text, notificationTxt);

		notification.contentView = remoteViews;

		Intent notificationIntent = new Intent(app, MainActivity.class);
		notificationIntent.putExtra("tabstatus", true);
		// With request code and flags both 0, a matching existing PendingIntent is returned rather
		// than a new one being built.
		notification.contentIntent = PendingIntent.getActivity(app, 0, notificationIntent, 0);
		
		try{
			if(nm != null){
				nm.notify(10010, notification);
			}
		} catch (Exception e){
			// A failed post is dropped without error, so the caller carries on.
			return;
		}
	}
	
	public void cancelNotification(){
		if(nm != null){
			nm.cancel(10010);
		}
	}

	public String getPackageName(){
		return app.getPackageName();
	}

	public void notifyComplete() {
		cancelNotification();
		notificationsLayout("Auto-Tagging complete!", false);
	}
	
}
