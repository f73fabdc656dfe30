/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming messages into system
 * notifications. onNewToken stores the registration token in shared preferences, where
 * LocalWebserviceUtility.farmerLoginObject later reads it under the same key. onMessageReceived
 * prefers the data payload, where a badge count and message type pick between a messages
 * notification and an alarm notification. It falls back to the plain notification body only when
 * there is no data. Message notifications use id and request code 200 and open MySiteActivity,
 * while alarms use 201 and open MinkWeightActivity, so one of each can be shown at once.
 */
package com.ixvinex.android.feedapp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvinex.android.feedapp.MinkWeightActivity;
import com.ixvinex.android.feedapp.MySiteActivity;
import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.helpers.FileHelper;

import java.util.Map;

public class FCMService extends FirebaseMessagingService
{
	/**
	 * The constant names must match the "messagetype" data value exactly, because
	 * MessageType.valueOf looks them up by name.
	 */
	private enum MessageType
	{Message, Alarm}

	/**
	 * Saves each new token so the next farmer login can send it to the server as DeviceToken.
	 */
	@Override
	public void onNewToken(String token)
	{
		Log.i(this.getClass().getSimpleName(), "onNewToken");

		FileHelper fileHelper = new FileHelper(this);
		fileHelper.savePropertyToSharedPreferences(getString(R.string.key_fcm_token), token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

		Log.i(this.getClass().getSimpleName(), "onMessageReceived");

		try
		{
			// A non-empty data map wins even if it lacks "badge" or "messagetype", in which case
			// nothing is shown and the notification body is ignored.
			Map<String, String> data = remoteMessage.getData();
			if (data != null && data.size() > 0)
			{
				String badgeCountAsString = data.get("badge");
				String messageTypeAsString = data.get("messagetype");

				if (badgeCountAsString != null && messageTypeAsString != null)
				{
					// An unknown type name or a non-numeric badge throws here, and the empty catch
					// below drops the message without showing anything.
					MessageType type = MessageType.valueOf(messageTypeAsString);
					int badgeCount = Integer.valueOf(badgeCountAsString);

					showNotification(this, badgeCount, type);
				}
			}
			else if (remoteMessage.getNotification() != null)
			{
				showNotification(this, remoteMessage.getNotification().getBody());
			}
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Shows a free-text message under id 200, so it replaces any badge-based message notification,
	 * and tapping it opens MySiteActivity with the ShowMessages flag.
	 */
	public static void showNotification(Context context, String messageText)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		// Cancel notification
		notificationManager.cancel(200);

		// Setup channel when API >= 26
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel whose id already exists does not add a second channel, so running
			// this on every notification is harmless.
			NotificationChannel channel = new NotificationChannel("feedapp_fcm_channel", context.getString(R.string.feedapp_messages), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		Intent myPageIntent = new Intent(context, MySiteActivity.class);
		// We just add this extra string so we know where to navigate to
		myPageIntent.putExtra("ShowMessages", true);
		// FLAG_UPDATE_CURRENT with request code 200 reuses any existing pending intent for this
		// code and refreshes its extras.
		PendingIntent myPendingIntent = PendingIntent.getActivity(context, 200, myPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "feedapp_fcm_channel")
				.setSmallIcon(R.drawable.icon_message_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(messageText)
				.setColor(0xFF0070BB)
				.setContentIntent(myPendingIntent)
				.setChannelId("feedapp_fcm_channel")
				.setSound(sound)
				.setAutoCancel(true);
		notificationManager.notify(200, builder.build());
	}

	/**
	 * Builds a count-based notification whose target, icon, colour and id depend on the message
	 * type. The text is singular for a count of 1 and otherwise formats the count into a plural
	 * string; for example, a badge of 3 fills "3" into you_have_unread_messages.
	 */
	public static void showNotification(Context context, int badgeCount, MessageType messageType)
	{
		// A zero count means nothing is unread, so no notification is posted; a negative count
		// would still go on to the plural text.
		if (badgeCount == 0)
			return;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		// Setup channel when API >= 26
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("feedapp_fcm_channel", context.getString(R.string.feedapp_messages), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// There is no default branch, and the two cases cover both MessageType values.
		switch (messageType)
		{
			case Message:
			{
				Intent myPageIntent = new Intent(context, MySiteActivity.class);
				// We just add this extra string so we know where to navigate to
				myPageIntent.putExtra("ShowMessages", true);
				PendingIntent myPendingIntent = PendingIntent.getActivity(context, 200, myPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "feedapp_fcm_channel")
						.setSmallIcon(R.drawable.icon_message_notification)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(badgeCount == 1 ? context.getString(R.string.you_have_a_unread_message) : String.format(context.getString(R.string.you_have_unread_messages), String.valueOf(badgeCount)))
						.setColor(0xFF0070BB)
						.setContentIntent(myPendingIntent)
						.setChannelId("feedapp_fcm_channel")
						.setSound(sound)
						.setAutoCancel(true);
				notificationManager.notify(200, builder.build());
				break;
			}
			case Alarm:
			{
				Intent myPageIntent = new Intent(context, MinkWeightActivity.class);
				// We just add this extra string so we know where to navigate to
				myPageIntent.putExtra("ShowAlarms", true);
				// Request code 201 keeps the alarm pending intent separate from the message intent
				// on code 200, so their extras do not overwrite each other.
				PendingIntent myPendingIntent = PendingIntent.getActivity(context, 201, myPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "feedapp_fcm_channel")
						.setSmallIcon(R.drawable.icon_alarm)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(badgeCount == 1 ? context.getString(R.string.you_have_an_alarm) : String.format(context.getString(R.string.you_have_more_alarms), String.valueOf(badgeCount)))
						.setColor(0xF7E73B25)
						.setContentIntent(myPendingIntent)
						.setChannelId("feedapp_fcm_channel")
						.setSound(sound)
						.setAutoCancel(true);
				notificationManager.notify(201, builder.build());
				break;
			}
		}
	}
}
