package com.obrirex.allinsensorreceiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator of the app; while it is active the service may lock the screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
