package com.milelia.tango

private const val NOTIFICATION_NAME = "notification_name"
/**
 * AudioRecorderService posts its foreground notification on this channel id.
 */
const val CHANNEL_ID = "serviceChanel"
