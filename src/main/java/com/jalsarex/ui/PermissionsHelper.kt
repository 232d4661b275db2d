package com.jalsarex.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Permisiunile de care are nevoie captura: overlay peste alte aplicații și serviciul de accesibilitate. */
object PermissionsHelper {

    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Read from the system's list of enabled accessibility services ("pkg/.Cls:pkg/.Other"). */
    fun isAccessibilityEnabled(context: Context, serviceClass: Class<*>): Boolean {
        val enabled = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val wanted = ComponentName(context, serviceClass)
        return enabled.split(':').any { ComponentName.unflattenFromString(it.trim()) == wanted }
    }

    fun overlaySettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))

    fun accessibilitySettingsIntent(): Intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
}
