/*
 * Runs a PIN mail server as a separate java process for the whole class, with its mails written
 * into OUTBOX. The test checks that Forgot PIN mails the stored PIN to the stored email and
 * reports success. It then sets the email to a bare name and checks that the app reports a failure
 * and writes no mail. startServer clears the outbox and waits until local port 443 accepts a
 * connection; stopServer destroys the process.
 */
package com.ralviria.locker;

import static com.ralviria.locker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/** Forgot PIN, through the PIN mailer stand-in started as its own process. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {

    /**
     * The folder the server writes mails into, so the number of files in it is the number of mails
     * sent.
     */
    private static final File OUTBOX = new File("target/pinmailer/outbox-test");
    private static Process sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        OUTBOX.mkdirs();
        // Mails left from an earlier run are deleted before the server starts.
        for (File old : OUTBOX.listFiles()) {
            old.delete();
        }
        // java runs the single source file directly, given a keystore path and the outbox;
        // inheritIO sends the server's output to this console.
        sServer = new ProcessBuilder("java", "stubs/pinmailer/PinMailer.java", "target/pinmailer/server.jks",
                OUTBOX.getPath()).inheritIO().start();
        // Up to 200 connection tries 100 ms apart, about 20 seconds; the probe socket is closed at
        // once.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // Reached only if no connection attempt succeeded.
        fail("the PIN mailer did not start");
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    @Test
    public void forgotPinMailsTheStoredPinToTheStoredEmailAndReportsARefusal() throws Exception {
        saveUser("me@mail.example", "4826");
        Activity lock = launch();
        click(lock, R.id.forgot_pwd);
        assertEquals(String.format(lock.getString(R.string.alert_send_pin), "me@mail.example"), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String success = String.format(lock.getString(R.string.send_pin_success), "me@mail.example");
        // Sending runs in the background, so the looper is run until the latest alert shows the
        // success text.
        waitFor(() -> success.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        File[] mails = OUTBOX.listFiles();
        // Exactly one mail is expected, holding the address and the PIN saved above.
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()));
        assertTrue(mail.contains("To: me@mail.example"));
        assertTrue(mail.contains("4826"));

        ((MyApplication) lock.getApplication()).mUserData.email = "nobody";
        click(lock, R.id.forgot_pwd);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String failed = String.format(lock.getString(R.string.send_pin_failed), "nobody");
        waitFor(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The outbox still holds only the first mail, so the refused send wrote nothing.
        assertEquals(1, OUTBOX.listFiles().length);
    }
}
