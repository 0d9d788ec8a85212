/*
 * Exercises the app's update notice, sign-in, account, request and chat screens under Robolectric,
 * driving real activities against the AppHost environment. setUp builds a fresh AppHost, which
 * clears the database and signs out, then copies the served JSON files into the json_links
 * preferences so screens can be started directly; tearDown stops the web server. Tests sign in
 * either through AppHost.signIn or through the result path in signInWith. They then check what the
 * screens show, which screen each starts next, and what is written under Users/1001 and
 * Chats/1001.
 */
package com.zennevio.mobiletalkies;

import static com.zennevio.mobiletalkies.AppHost.account;
import static com.zennevio.mobiletalkies.AppHost.click;
import static com.zennevio.mobiletalkies.AppHost.next;
import static com.zennevio.mobiletalkies.AppHost.prefs;
import static com.zennevio.mobiletalkies.AppHost.read;
import static com.zennevio.mobiletalkies.AppHost.rows;
import static com.zennevio.mobiletalkies.AppHost.shown;
import static com.zennevio.mobiletalkies.AppHost.start;
import static com.zennevio.mobiletalkies.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.database.FirebaseDatabase;
import com.zennevio.mobiletalkies.Adapters.MessageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Created anew for each test, so edited served files, database content and sign-in do not
     * carry over between tests.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // With no fields given, appstatus.json is rewritten unchanged before being stored; tests
        // that need other status values call this again with them.
        host.storeCatalogue();
    }

    @After
    public void tearDown() {
        // Stops the local web host that AppHost started for this test.
        host.stop();
    }

    @Test
    public void updateNoticeShowsTheStatusTextOpensTheStoreAndMayBeCancelled() throws Exception {
        update_activity update = start(update_activity.class, new Intent());
        assertEquals("A new version of the app is out. Please update to go on watching.", update.text.getText().toString());
        click(update.update);
        // The update button starts an ACTION_VIEW intent for the app's store page; taking it off
        // the queue here leaves only the cancel button's start for the later next call.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.zennevio.mobiletalkies"), store.getData());
        assertTrue(shown(update.cancel));
        click(update.cancel);
        // Cancelling goes on to the sign-in screen.
        next(update, RegisterAct.class);

        // With showCancelBtn set to "0" in the app status, a freshly started notice hides its
        // cancel button.
        host.storeCatalogue("showCancelBtn", "0");
        assertFalse(shown(start(update_activity.class, new Intent()).cancel));
    }

    /**
     * Starts the sign-in screen, checks that the login button is shown and the dark overlay
     * hidden, taps the button, and answers the Google sign-in intent it launched with the given
     * result code and data. Returns the screen so callers can check where it goes next.
     */
    private RegisterAct signInWith(int resultCode, Intent answer) {
        RegisterAct register = start(RegisterAct.class, new Intent());
        assertTrue(shown(register.loginBtn));
        assertFalse(shown(register.black_bg));
        click(register.loginBtn);
        // The result must be delivered against this same intent for the screen's result handling
        // to receive it.
        Intent signIn = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(register).receiveResult(signIn, resultCode, answer);
        return register;
    }

    @Test
    public void signInStoresANewUserAndOpensTheVideos() {
        // RESULT_OK with the account extra makes sign-in succeed as account 1001.
        RegisterAct register = signInWith(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA, account));
        next(register, videoplayer.class);
        // The new user record is keyed by the account id and holds the name, the email and the
        // photo URL served by the local web host.
        Map<?, ?> user = read("Users/1001").getValue(Map.class);
        assertEquals("Asha Rao", user.get("name"));
        assertEquals("asha@example.com", user.get("email"));
        assertEquals(host.server.url() + "/img/photo.png", user.get("photo"));
        assertEquals("1001", GoogleSignIn.getLastSignedInAccount(register).getId());
    }

    @Test
    public void signInKeepsAStoredUserAndShowsTheErrorWhenItFails() {
        // A record already under Users/1001 is left untouched by a later sign-in, which shows
        // because it still holds only the one name field.
        FirebaseDatabase.getInstance().getReference("Users/1001").setValue(Collections.singletonMap("name", "Asha R."));
        next(signInWith(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA, account)), videoplayer.class);
        assertEquals(Collections.singletonMap("name", "Asha R."), read("Users/1001").getValue(Map.class));

        // Signs out so that the failed attempt starts with no remembered account.
        AppHost.signOut();
        // A cancelled result with no data makes sign-in fail; the screen shows an ERROR toast
        // carrying the ApiException text and stays open.
        RegisterAct failed = signInWith(Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: com.google.android.gms.common.api.ApiException"));
        assertFalse(failed.isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(failed));
    }

    @Test
    public void aSignedInUserGoesStraightOnAndHearsOfNewReplies() {
        // Already signed in, the sign-in screen moves straight on to the videos without the button
        // being tapped.
        AppHost.signIn();
        FirebaseDatabase.getInstance().getReference("Chats/1001/last").setValue("7");
        // The database's last message number 7 against the stored 4 gives 7 - 4 = 3 new replies,
        // the count the notice reports.
        prefs("chat_updates").edit().putInt("last", 4).commit();
        RegisterAct register = start(RegisterAct.class, new Intent());
        next(register, videoplayer.class);
        assertTrue(register.isFinishing());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notice is posted only after a database read completes, so the test waits for it
        // rather than checking at once.
        waitFor("the notice", () -> shadowOf(notifications).size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hi Asha Rao", shadowOf(notice).getContentTitle().toString());
        assertEquals("You have received 3 message(s) from Pikchar team!", shadowOf(notice).getContentText().toString());

        notifications.cancelAll();
        // With the stored number equal to the database's 7 there is nothing new, so no notice is
        // expected.
        prefs("chat_updates").edit().putInt("last", 7).commit();
        start(RegisterAct.class, new Intent());
        // Running a read of the chat path lets pending database callbacks run before the notices
        // are counted.
        read("Chats/1001");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void accountShowsTheUserAndSignsOut() {
        AppHost.signIn();
        // Tapping the profile picture on the home tab puts the account fragment into the same
        // container.
        HomePage home = start(HomePage.class, new Intent());
        fragment_home catalogue = (fragment_home) home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        click(catalogue.profile_pic);
        fragment_account account = (fragment_account) home.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        assertEquals("Asha Rao", account.username.getText().toString());
        assertEquals("asha@example.com", account.email.getText().toString());

        // Logging out clears the remembered Google account, opens the sign-in screen and finishes
        // the home screen.
        click(account.logout);
        assertNull(GoogleSignIn.getLastSignedInAccount(home));
        next(home, RegisterAct.class);
        assertTrue(home.isFinishing());
    }

    /**
     * Starts the home screen, switches its bottom navigation to the request tab and returns the
     * fragment shown.
     */
    private fragment_request requestTab() {
        return (fragment_request) AppHost.tab(start(HomePage.class, new Intent()), R.id.request_menu);
    }

    @Test
    public void requestSendsTheTitleIntoTheChatAndOpensIt() {
        AppHost.signIn();
        fragment_request request = requestTab();
        // With the title box empty, tapping send starts nothing.
        click(request.btn);
        assertNull(shadowOf(request.getActivity()).getNextStartedActivity());

        request.request.setText("Dune");
        click(request.btn);
        next(request.getActivity(), Chat.class);
        // The first request is stored under message key 0user with the title quoted, last becomes
        // "0", and the user's name is written next to the chat.
        assertEquals("Please add \"Dune\"", read("Chats/1001/messages/0user").getValue(String.class));
        assertEquals("0", read("Chats/1001/last").getValue(String.class));
        assertEquals("Asha Rao", read("Chats/1001/name").getValue(String.class));

        // chat_btn opens the chat without sending anything.
        click(request.chat_btn);
        next(request.getActivity(), Chat.class);
        request.request.setText("Arrival");
        click(request.btn);
        // A second request takes the next number, 1user, and moves last to "1"; the same number is
        // kept in chat_updates, and the box is emptied.
        assertEquals("Please add \"Arrival\"", read("Chats/1001/messages/1user").getValue(String.class));
        assertEquals("1", read("Chats/1001/last").getValue(String.class));
        assertEquals(1, prefs("chat_updates").getInt("last", -1));
        assertEquals("", request.request.getText().toString());
    }

    @Test
    public void requestsShowTheNoticeWhenDisabled() throws Exception {
        AppHost.signIn();
        // Setting disablerequest to 1 closes requests: a notice replaces the title box, neither
        // button does anything, and no chat is created.
        host.storeCatalogue("disablerequest", "1");
        fragment_request request = requestTab();
        assertTrue(shown(request.bg_text));
        assertEquals("Requests are closed for today, please come back tomorrow.", request.bg_text.getText().toString());
        assertFalse(shown(request.request));
        request.request.setText("Dune");
        click(request.btn);
        click(request.chat_btn);
        assertNull(shadowOf(request.getActivity()).getNextStartedActivity());
        assertFalse(read("Chats/1001").exists());
    }

    @Test
    public void chatShowsRepliesOnTheLeftAndSendsNumberedMessages() {
        AppHost.signIn();
        // Messages are keyed by their number followed by user or reply; here both entries belong
        // to message 0.
        FirebaseDatabase.getInstance().getReference("Chats/1001").setValue(Map.of("last", "0",
                "messages", Map.of("0user", "Please add \"Dune\"", "0reply", "Added, enjoy!")));
        Chat chat = start(Chat.class, new Intent());
        waitFor("the messages", () -> chat.messageAdapter != null);
        RecyclerView list = chat.recyclerView;
        // The rows follow key order, so 0reply comes before 0user. Replies take the left row type
        // and the user's messages take the right.
        assertEquals(Arrays.asList("Added, enjoy!", "Please add \"Dune\""), rows(list, R.id.show_msg));
        assertEquals(MessageAdapter.MSG_TYPE_LEFT, list.getAdapter().getItemViewType(0));
        assertEquals(MessageAdapter.MSG_TYPE_RIGHT, list.getAdapter().getItemViewType(1));

        // Sending with an empty box writes nothing, so the next message still takes number 1.
        click(chat.send_btn);
        chat.msg.setText("Thanks");
        click(chat.send_btn);
        assertEquals("Thanks", read("Chats/1001/messages/1user").getValue(String.class));
        assertEquals("1", read("Chats/1001/last").getValue(String.class));
        // The new message reaches the list through the chat's database listener, so the test waits
        // for a third entry.
        waitFor("the new message", () -> chat.mchat.size() == 3);
        assertEquals(Arrays.asList("Added, enjoy!", "Please add \"Dune\"", "Thanks"), rows(list, R.id.show_msg));
        assertEquals(1, prefs("chat_updates").getInt("last", -1));

        // Moving last to "9" makes the next message number 10. It must still be listed after
        // Thanks, stored under 1user, even though "10user" sorts before "1user" as text.
        FirebaseDatabase.getInstance().getReference("Chats/1001/last").setValue("9");
        chat.msg.setText("Ten");
        click(chat.send_btn);
        waitFor("the tenth message", () -> chat.mchat.size() == 4);
        assertEquals(Arrays.asList("Added, enjoy!", "Please add \"Dune\"", "Thanks", "Ten"), rows(list, R.id.show_msg));
    }

    @Test
    public void aMessageSentBeforeTheCountArrivesGoesAfterTheLastOne() {
        AppHost.signIn();
        FirebaseDatabase.getInstance().getReference("Chats/1001").setValue(Map.of("last", "1",
                "messages", Map.of("0user", "Please add \"Dune\"", "1user", "Please add \"Arrival\"")));
        // The activity is only created and started, so the send is tapped before any database
        // answer has been handled.
        Chat chat = Robolectric.buildActivity(Chat.class, new Intent()).create().start().get();
        chat.msg.setText("Thanks");
        click(chat.send_btn);
        // Message 1 survives, Thanks takes number 2, and last follows it to "2".
        assertEquals("Please add \"Arrival\"", read("Chats/1001/messages/1user").getValue(String.class));
        assertEquals("Thanks", read("Chats/1001/messages/2user").getValue(String.class));
        assertEquals("2", read("Chats/1001/last").getValue(String.class));
    }
}
