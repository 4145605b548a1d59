/*
 * Sends a fixed script of host intents: registration, start and resume, a tap, a swipe, a key, a
 * menu choice and pause. Waits between the steps let the app's timers fire. After each step it
 * prints only the messages that arrived since the last print. Nothing is asserted except the PNG
 * header check inside Host.png; the output is meant for reading.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: plays the SmartWatch 2's host app against the extension and prints each message the
 * host receives. Run with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private final Host host = new Host();
    /**
     * How many received messages were already printed; print starts after them.
     */
    private int printed;

    @Test
    public void run() {
        step("registration request", new Intent(ExtensionService.REGISTRATION_PREFIX + "EXTENSION_REGISTER_REQUEST")
                .putExtra(ExtensionService.EXTRA_HOST_APP, Host.SMARTWATCH_2)
                .putExtra("display_width", 220).putExtra("display_height", 176));
        step("control start", Host.control("START"));
        step("resume", Host.control("RESUME"));
        // Advancing the clock lets the app's delayed work, such as repeated screen refreshes, run.
        host.idleFor(1000);
        print("refresh loop, 1000 ms");
        step("tap on zoom in", Host.control("OBJECT_CLICK_EVENT")
                .putExtra("layout_reference", R.id.sample_control_object_zoomin));
        host.idleFor(2000);
        print("2000 ms later");
        step("swipe left", Host.control("SWIPE_EVENT").putExtra("swipe_direction", 3));
        step("menu key", Host.control("KEY_EVENT").putExtra("key_action", 1).putExtra("key_code", 8));
        step("menu item 0 (focus)", Host.control("MENU_ITEM_SELECTED").putExtra("menu_item_id", 0));
        host.idleFor(1000);
        print("1000 ms later");
        step("pause", Host.control("PAUSE"));
        System.out.println("OverlayService running: " + (host.service(OverlayService.class) != null));
    }

    private void step(String name, Intent intent) {
        host.send(intent);
        print(name);
    }

    private void print(String step) {
        System.out.println("== " + step);
        List<Intent> received = host.received();
        // received is rebuilt from all broadcasts each time, so the sublist from printed onward is
        // exactly the new messages.
        for (Intent message : received.subList(printed, received.size())) {
            // Drops everything up to the last dot, so an action a.b.SEND_TEXT prints as SEND_TEXT.
            StringBuilder line = new StringBuilder(message.getAction().replaceAll(".*\\.", ""));
            Bundle extras = message.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Null extras and the package-name extra are left out of the line.
                if (value == null || key.equals("aea_package_name")) {
                    continue;
                } else if (value instanceof byte[]) {
                    value = "PNG " + Host.png((byte[]) value);
                } else if (key.equals("layout_reference") || key.equals("data_xml_layout")) {
                    // Resource ids are printed by entry name instead of by number.
                    value = host.app.getResources().getResourceEntryName((Integer) value);
                } else if (value instanceof Parcelable[]) {
                    StringBuilder items = new StringBuilder();
                    for (Parcelable item : (Parcelable[]) value) {
                        // Each menu item is a Bundle; only its text is printed, in brackets.
                        items.append('[').append(((Bundle) item).getString("menuItemText")).append(']');
                    }
                    value = items;
                }
                line.append(' ').append(key).append('=').append(value);
            }
            System.out.println("  host got " + line);
        }
        printed = received.size();
    }
}
