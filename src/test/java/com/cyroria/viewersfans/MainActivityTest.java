/*
 * Robolectric tests that launch MainActivity against the in-memory Firestore store and a local
 * SNTP server, then check what the screens show and what gets written. Each test seeds documents
 * with put or promo and launches with start or launch. It then calls idle, so posted listener
 * deliveries run and the list is laid out. Before each test the store singleton is cleared and
 * sntp.port points at the shared server again, so neither documents nor a changed port carry over.
 * Results are read back from Firestore, started intents, shared preferences and notifications.
 */
package com.cyroria.viewersfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ntp.SntpServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started once for the whole class; its port is read back with getPort before every test.
     */
    private static SntpServer timeServer;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startTimeServer() throws Exception {
        timeServer = new SntpServer(0);
        timeServer.start();
        // Only the host is set here; the port is set per test in emptyStore because one test
        // points it at a silent socket.
        System.setProperty("sntp.host", "localhost");
    }

    @Before
    public void emptyStore() throws Exception {
        // Nulls the static FirebaseFirestore.instance through reflection, so the next getInstance
        // builds an empty store with no documents or listeners left from an earlier test.
        Field instance = FirebaseFirestore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("sntp.port", String.valueOf(timeServer.getPort()));
    }

    /**
     * Fields alternate name and value: put("a/b", "x", 1) stores {x=1} as document b of collection
     * a; an odd count of fields throws ArrayIndexOutOfBoundsException.
     */
    private static void put(String path, Object... fields) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        String[] parts = path.split("/");
        // set replaces the whole document and checks listeners at once, but their deliveries are
        // posted to the main looper, so callers must idle before asserting.
        FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).set(data);
    }

    private static DocumentSnapshot read(String path) {
        String[] parts = path.split("/");
        // getResult can be read straight away because the store's get returns an already finished
        // task.
        return FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).get().getResult();
    }

    /**
     * Every promo gets the same juego and an icon URL built from its id; activo decides whether it
     * is listed and creado its place in the list.
     */
    private static void promo(String id, String nombre, int finalizar, int enviados, String activo, int creado) {
        put("promo/" + id, "nombre", nombre, "juego", "Among Us", "icono", "http://images-host.example/" + id + ".png",
                "finalizar", finalizar, "enviados", enviados, "activo", activo, "creado", creado);
    }

    private void start() {
        // numeroportadahome becomes the grid's column count, so after start the list has two
        // columns.
        put("admin/O8KAZ23NyZEHpBgZXDKT", "numeroportadahome", 2);
        launch();
    }

    private void launch() {
        // setup drives the activity through create, start and resume before the test goes on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs everything posted to the main looper, including the store's snapshot deliveries.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview_id);
        // Lays the list out by hand at 480x800 after each idle, so rows bound from newly delivered
        // data exist as child views that row can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview_id);
    }

    private View row(int position) {
        // Gives null when no laid-out view holds that position.
        return list().getLayoutManager().findViewByPosition(position);
    }

    /** Taps a row once the network time has armed it, and gives the dialog that opens. */
    private AlertDialog tap(int position) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about 5 seconds, idling each round so the time result
        // posted from the SNTP thread can reach the row.
        for (int i = 0; i < 250 && !row(position).hasOnClickListeners(); i++) {
            Thread.sleep(20);
            idle();
        }
        // The click happens even if the row never armed; then no dialog may open.
        row(position).performClick();
        idle();
        // getLatestDialog gives null when no dialog was shown, and the cast passes that null on,
        // which aFullPromoIsTurnedOffAndLeavesTheList relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title is read from AppCompat's alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The format of unahora: the time server's time, which SNTPClient gives in UTC. */
    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private Intent nextStarted() {
        // Each call consumes the next started intent, so successive calls walk through the starts
        // in order and give null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsWelcomeAndHomeScreens() {
        start();
        assertNotNull(activity.findViewById(R.id.twitch));
        assertNotNull(activity.findViewById(R.id.recyclerview_id));
    }

    @Test
    public void welcomeIconsOpenTheirLinks() {
        start();
        // icons and links are paired by index; each click must start a VIEW intent whose data is
        // the matching URL.
        int[] icons = {R.id.twitch, R.id.youtube, R.id.discord, R.id.tiktok, R.id.twitter, R.id.facebook, R.id.ins};
        String[] links = {"https://www.twitch.tv/samplecreator", "https://www.youtube.com/channel/UC_sampleChannelId000000",
                "https://discord.gg/sampleInvite", "https://www.tiktok.com/@samplecreator?", "https://twitter.com/SampleCreator",
                "https://www.facebook.com/SampleCreator/", "https://www.instagram.com/samplecreator/"};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void shareOffersTheStoreLink() {
        start();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartir app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real SEND intent under EXTRA_INTENT, so its type and text are
        // checked there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sampleguide", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeListsTheFirstTwoActivePromosAndFollowsThem() {
        // Written out of order and with one inactive promo: p4 is dropped as inactivo, and of the
        // active ones p2 (creado 1) and p3 (creado 2) are listed in that order, while p1 (creado
        // 3) is left out.
        promo("p1", "late", 10, 0, "activo", 3);
        promo("p4", "off", 10, 0, "inactivo", 0);
        promo("p3", "second", 10, 2, "activo", 2);
        promo("p2", "first", 5, 4, "activo", 1);
        start();
        // Once data arrives, vamos is shown and the progreso_viewers spinner is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vamos).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progreso_viewers).getVisibility());
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(2, list().getAdapter().getItemCount());
        // p2 at 4 of 5 is tinted yellow and p3 at 2 of 10 green.
        assertRow(0, "first", 5, 4, Color.YELLOW);
        assertRow(1, "second", 10, 2, Color.GREEN);

        // An update after launch reaches the live listener, so the row must follow without a
        // relaunch: 9 of 10 is now tinted yellow.
        FirebaseFirestore.getInstance().collection("promo").document("p3").update("enviados", 9);
        idle();
        assertRow(1, "second", 10, 9, Color.YELLOW);
    }

    private void assertRow(int position, String nombre, int max, int progress, int tint) {
        assertEquals(nombre, ((TextView) row(position).findViewById(R.id.nombre)).getText().toString());
        assertEquals("Among Us", ((TextView) row(position).findViewById(R.id.juego)).getText().toString());
        ProgressBar bar = row(position).findViewById(R.id.progress_viewers);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
        // The tint is compared through the default color of the bar's progress tint list.
        assertEquals(tint, bar.getProgressTintList().getDefaultColor());
    }

    @Test
    public void homeShowsOneColumnUntilTheColumnCountArrives() {
        promo("p1", "first", 5, 0, "activo", 1);
        // launch skips the admin document, so the grid starts with one column.
        launch();
        assertEquals(1, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // Writing the admin document after launch must reach the running listener and change the
        // column count to 3.
        put("admin/O8KAZ23NyZEHpBgZXDKT", "numeroportadahome", 3);
        idle();
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    @Test
    public void homeWithoutActivePromoSaysSo() {
        // With only an inactive promo the list is empty, so vacio must show and the spinner must
        // be hidden.
        promo("p1", "off", 10, 0, "inactivo", 1);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vacio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progreso_viewers).getVisibility());
    }

    /** Starts the app with one promo and taps ENTENDIDO on it; gives the time it was done. */
    private long supportPromo() throws InterruptedException {
        put("users/" + FirebaseUser.LOCAL_UID, "viewerspoints", 0, "bloqueo", 0);
        promo("p1", "streamer1", 10, 3, "activo", 1);
        start();
        AlertDialog dialog = tap(0);
        assertEquals("¡¡¡Apoyalo por 1 hora!!!", title(dialog));
        // Taken just before the click, so unahora should be about now plus one hour.
        long now = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return now;
    }

    @Test
    public void supportingAPromoOpensItsChannelForAnHour() throws Exception {
        long now = supportPromo();
        assertEquals("https://www.twitch.tv/streamer1", nextStarted().getDataString());
        long unahora = utc().parse(read("users/" + FirebaseUser.LOCAL_UID).getString("unahora")).getTime();
        // 3600000 ms is one hour; the 3000 ms margin covers the delay between now and the write,
        // and the format's whole seconds.
        assertEquals(now + 3600000, unahora, 3000);
        // Supporting raises enviados by one, from 3 to 4.
        assertEquals(4L, (long) read("promo/p1").getLong("enviados"));
        // The channel name is kept in preferences nombrecanalpromo under viewerspromo for later
        // reopening.
        assertEquals("streamer1", activity.getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE).getString("viewerspromo", null));
    }

    @Test
    public void closingTheDialogWritesNothing() throws Exception {
        put("users/" + FirebaseUser.LOCAL_UID, "viewerspoints", 0);
        promo("p1", "streamer1", 10, 3, "activo", 1);
        start();
        // The negative button must start nothing, leave unahora unset and keep enviados at 3.
        tap(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextStarted());
        assertNull(read("users/" + FirebaseUser.LOCAL_UID).getString("unahora"));
        assertEquals(3L, (long) read("promo/p1").getLong("enviados"));
    }

    @Test
    public void aFullPromoIsTurnedOffAndLeavesTheList() throws Exception {
        put("users/" + FirebaseUser.LOCAL_UID, "viewerspoints", 0);
        // enviados equals finalizar (5 of 5), so the promo counts as full.
        promo("p1", "streamer1", 5, 5, "activo", 1);
        start();
        // A full promo opens no dialog; it is switched to inactivo and drops out of the list while
        // enviados stays 5.
        assertNull(tap(0));
        assertEquals(5L, (long) read("promo/p1").getLong("enviados"));
        assertEquals("inactivo", read("promo/p1").getString("activo"));
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void whileAnHourRunsTheKeptChannelOpensAgain() throws Exception {
        // unahora lies 1800000 ms, half an hour, ahead, so an hour of support is still running.
        put("users/" + FirebaseUser.LOCAL_UID, "unahora", utc().format(System.currentTimeMillis() + 1800000));
        promo("p1", "streamer1", 10, 3, "activo", 1);
        start();
        // Written after launch but before the tap, so the reopened channel must come from this
        // preference and not from the promo name.
        activity.getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE).edit().putString("viewerspromo", "kept").apply();
        AlertDialog dialog = tap(0);
        assertEquals("Opppss !!", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://www.twitch.tv/kept", nextStarted().getDataString());
    }

    @Test
    public void anHourAwayEarnsTheReward() throws Exception {
        supportPromo();
        // Stopping the activity and then advancing the main looper clock by one hour must pay 3
        // viewerspoints, set bloqueo to 1 and post notification 1, which opens MainActivity.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        DocumentSnapshot user = read("users/" + FirebaseUser.LOCAL_UID);
        assertEquals(3L, (long) user.getLong("viewerspoints"));
        assertEquals(1L, (long) user.getLong("bloqueo"));
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Gracias por apoyar a: streamer1 por 1 Hora", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Back in the foreground the hour from supportPromo is still ahead, so a tap only offers
        // the kept channel.
        controller.restart().start().resume();
        idle();
        AlertDialog dialog = tap(0);
        assertEquals("Opppss !!", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop();
        // Leaving again through that dialog must pay nothing more: points stay at 3 after 10
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3L, (long) read("users/" + FirebaseUser.LOCAL_UID).getLong("viewerspoints"));
    }

    @Test
    public void comingBackBeforeTheHourEarnsNothing() throws Exception {
        supportPromo();
        // Returning before the hour is up must cancel the reward, so points stay 0 after the hour
        // passes.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(0L, (long) read("users/" + FirebaseUser.LOCAL_UID).getLong("viewerspoints"));
    }

    @Test
    public void losingTheConnectionOpensTheOfflineScreen() {
        start();
        controller.pause().resume();
        // After a pause and resume exactly one receiver must be registered for the connectivity
        // action.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        // While a network is still active, the broadcast must start no activity.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(nextStarted());
        // Clearing the active network makes isConnected false, so the next broadcast must open
        // offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(offline.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTimeServerThatDoesNotAnswerOpensTheOfflineScreen() throws Exception {
        // A bound UDP socket that never answers; try-with-resources closes it and emptyStore
        // resets the port for the next test.
        try (DatagramSocket silent = new DatagramSocket()) {
            System.setProperty("sntp.port", String.valueOf(silent.getLocalPort()));
            promo("p1", "streamer1", 10, 3, "activo", 1);
            start();
            Intent started = null;
            // Polls up to 400 rounds of 20 ms, about 8 seconds, longer than the SNTP client's
            // 5-second timeout, so its error path has time to open offline.
            for (int i = 0; i < 400 && started == null; i++) {
                Thread.sleep(20);
                idle();
                started = nextStarted();
            }
            assertEquals(offline.class.getName(), started.getComponent().getClassName());
        }
    }
}
