package torrevel.android

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import app.push.PushManager

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A tapped notification opens the app with its data in the extras.
        PushManager.handleUniversalLink(intent.extras)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The code PushNotificationBridge asks for the notification permission with.
        if (requestCode == 42456) {
            PushManager.notifyPermission(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }
}
