package kz.evberel.shop

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import kz.evberel.shop.ui.theme.EvberelTheme

class MainActivity : FragmentActivity() {
    private val opened = mutableStateOf(0)
    private val openRepairs = mutableStateOf(false)

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        enableEdgeToEdge()
        take(intent)
        setContent { EvberelTheme { AppShell(opened, openRepairs) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the already running activity navigate too.
        take(intent)
    }

    // Opens the order or the repairs screen named in the launching intent's extras
    private fun take(intent: Intent?) {
        // A missing, non-numeric, zero or negative order_id leaves the previously opened order
        // unchanged, so this never resets opened.
        val order = intent?.extras?.getString("order_id")?.toIntOrNull() ?: 0
        if (order > 0) opened.value = order
        // Only a positive ticket_id matters here; its value is not kept.
        if (intent?.extras?.getString("ticket_id")?.toIntOrNull()?.let { it > 0 } == true) openRepairs.value = true
    }
}
