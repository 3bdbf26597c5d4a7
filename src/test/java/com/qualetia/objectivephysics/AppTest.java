/*
 * Drives the app under Robolectric from MainActivity the way a user would, then checks what each
 * screen shows. The helpers chain the screens: start builds the chapter list, openChapter clicks a
 * row and builds the reader from the intent MainActivity fired, openAnswers clicks the reader's
 * hint button and builds the answers screen, and pdf waits until a PDF view has pages.
 * MainActivity.isNightMode is static and the settings file is a system property, so both outlive a
 * single test, and restore puts them back after each one. The ad test writes its settings as JSON
 * into temporary files and points the property at them.
 */
package com.qualetia.objectivephysics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The app's jobs, each driven from MainActivity as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Names the JSON file whose AdNetwork settings the screens are expected to read, as
     * adNetworkSettingsPickTheBanner relies on.
     */
    private static final String DATABASE_FILE = "firebase.database.file";
    /**
     * Read when the test instance is built, before any test changes the property, so restore can
     * put back the run's own value.
     */
    private final String databaseFile = System.getProperty(DATABASE_FILE);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restore() {
        // The flag is static and shared by every activity, so a test that turns it on would
        // otherwise carry night mode into the tests after it.
        MainActivity.isNightMode = false;
        System.setProperty(DATABASE_FILE, databaseFile);
    }

    private static MainActivity start() {
        // setup runs create, start, post-create, resume and visible, so the list and switch are
        // laid out and can take clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ActivityController<SecondActivity> openChapter(MainActivity main, int chapter) {
        // The click is what makes MainActivity put position into "selectedId"; position 1 is
        // "Chapter_2".
        shadowOf((ListView) main.findViewById(R.id.chapters)).performItemClick(chapter);
        // Building the reader from the very intent MainActivity started gives it the extras a real
        // launch would.
        return Robolectric.buildActivity(SecondActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static ActivityController<Answers> openAnswers(SecondActivity reader) {
        reader.findViewById(R.id.hint).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        // Fails at once if the hint button starts any screen other than Answers.
        assertEquals(Answers.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Answers.class, intent).setup();
    }

    /** The activity's PDF view, once the document has loaded in the background. */
    private static PDFView pdf(Activity activity) throws InterruptedException {
        // The answers screen and the reader keep their PDF in views with different ids.
        PDFView pdf = activity.findViewById(activity instanceof Answers ? R.id.pdfHint : R.id.pdfBook);
        // Polls at most 3000 times, 10 ms apart, so about 30 seconds; each round runs the main
        // looper's queued tasks so the background load can hand over its pages. If loading never
        // ends, the view comes back with zero pages and the caller's assertion fails.
        for (int i = 0; i < 3000 && pdf.getPageCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return pdf;
    }

    /**
     * Opens the Jump dialog from the menu, types page into its field and presses button; returning
     * the dialog lets a caller check whether it closed.
     */
    private static AlertDialog jump(Activity activity, String page, int button) {
        shadowOf(activity).clickMenuItem(R.id.jump);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(page);
        dialog.getButton(button).performClick();
        // Runs queued work so any page change has landed before the caller reads the current page.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void startShowsTheChapterListAndNightModeSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be MainActivity, since every other test starts there.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = start();
        ListView chapters = main.findViewById(R.id.chapters);
        assertEquals(31, chapters.getAdapter().getCount());
        assertEquals("Chapter_1", chapters.getAdapter().getItem(0));
        assertEquals("Chapter_31", chapters.getAdapter().getItem(30));
        assertEquals(View.VISIBLE, main.findViewById(R.id.night_mode).getVisibility());
    }

    @Test
    public void aChapterShowsItsOwnPagesAndTitlesThePageShown() throws Exception {
        // Row 1 sends selectedId 1, which opens Chapter_2 with 14 pages; the title counts pages
        // from 1, so index 13 reads "Page 14/14".
        SecondActivity reader = openChapter(start(), 1).get();
        assertEquals(Integer.valueOf(1), reader.getIntent().getSerializableExtra("selectedId"));
        assertEquals("To Scroll use Page Number Button", ShadowToast.getTextOfLatestToast());

        PDFView pdf = pdf(reader);
        assertEquals(14, pdf.getPageCount());
        assertEquals("Chapter_2, Page 1/14", reader.getTitle().toString());
        pdf.jumpTo(13);
        assertEquals("Chapter_2, Page 14/14", reader.getTitle().toString());
    }

    @Test
    public void hintOpensTheSameChaptersAnswers() throws Exception {
        // Hint on row 2 passes the same selectedId 2 on, and the answers screen shows
        // "Ch_3_Answers".
        Answers answers = openAnswers(openChapter(start(), 2).get()).get();
        assertEquals(Integer.valueOf(2), answers.getIntent().getSerializableExtra("selectedId"));
        assertEquals(9, pdf(answers).getPageCount());
        assertEquals("Ch_3_Answers, Page 1/9", answers.getTitle().toString());
    }

    @Test
    public void chaptersAndAnswersReopenOnThePageLeft() throws Exception {
        MainActivity main = start();
        ActivityController<SecondActivity> chapter = openChapter(main, 1);
        pdf(chapter.get()).jumpTo(5);
        ActivityController<Answers> answers = openAnswers(chapter.get());
        pdf(answers.get()).jumpTo(3);
        // Destroying both screens and building new ones shows the page outlives the activity
        // instance.
        answers.pause().stop().destroy();
        chapter.pause().stop().destroy();

        SecondActivity again = openChapter(main, 1).get();
        // Pages are 0-based, so index 5 shows as "Page 6/14".
        assertEquals(5, pdf(again).getCurrentPage());
        assertEquals("Chapter_2, Page 6/14", again.getTitle().toString());
        assertEquals(3, pdf(openAnswers(again).get()).getCurrentPage());
        // Another chapter still opens at its first page, so the remembered page belongs to chapter
        // 1 alone.
        assertEquals(0, pdf(openChapter(main, 2).get()).getCurrentPage());
    }

    @Test
    public void jumpGoesToTheTypedPageOnBothScreens() throws Exception {
        SecondActivity reader = openChapter(start(), 1).get();
        for (AppCompatActivity screen : new AppCompatActivity[] {reader, openAnswers(reader).get()}) {
            PDFView pdf = pdf(screen);
            // Typed "5" lands on index 4.
            jump(screen, "5", DialogInterface.BUTTON_POSITIVE);
            assertEquals(4, pdf.getCurrentPage());
            // Empty text leaves the page as it was.
            jump(screen, "", DialogInterface.BUTTON_POSITIVE);
            assertEquals(4, pdf.getCurrentPage());
            // 99999999999 is larger than the largest int, 2147483647, and must not move the page
            // either.
            jump(screen, "99999999999", DialogInterface.BUTTON_POSITIVE);
            assertEquals(4, pdf.getCurrentPage());
            // The negative button closes the dialog without going to page 2.
            assertFalse(jump(screen, "2", DialogInterface.BUTTON_NEGATIVE).isShowing());
            assertEquals(4, pdf.getCurrentPage());
        }
    }

    @Test
    public void fullscreenBackAndUpOnBothScreens() throws Exception {
        MainActivity main = start();
        SecondActivity reader = openChapter(main, 0).get();
        for (AppCompatActivity screen : new AppCompatActivity[] {reader, openAnswers(reader).get()}) {
            shadowOf(screen).clickMenuItem(R.id.fullscreen_mode);
            // Idling a full second lets delayed tasks hiding the bar run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(screen.getSupportActionBar().isShowing());
            // The first back press only leaves fullscreen and brings the bar back; the second
            // finishes the screen.
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen.getSupportActionBar().isShowing());
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        reader = openChapter(main, 0).get();
        for (AppCompatActivity screen : new AppCompatActivity[] {openAnswers(reader).get(), reader}) {
            // The action bar's up button, android.R.id.home, finishes each screen on its own.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void nightModeReachesChaptersAndAnswers() throws Exception {
        MainActivity main = start();
        // restore keeps the flag false at the start of each test, so this one click turns it on.
        main.findViewById(R.id.night_mode).performClick();
        SecondActivity reader = openChapter(main, 0).get();
        // nightMode is a private field of the PDF view, so it is read through reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(pdf(reader), "nightMode"));
        assertTrue(ReflectionHelpers.<Boolean>getField(pdf(openAnswers(reader).get()), "nightMode"));
    }

    @Test
    public void adNetworkSettingsPickTheBanner() throws Exception {
        File google = folder.newFile("google.json");
        // isGAds set to "true" picks the Google banner: it goes into ad_View, fb_banner stays
        // empty and the PDF gets a bottom margin of 140.
        Files.write(google.toPath(), "{\"AdNetwork\": {\"ads\": {\"GsdkID\": \"app\", \"GbannerID\": \"unit\", \"isGAds\": \"true\"}}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(DATABASE_FILE, google.getPath());
        SecondActivity reader = openChapter(start(), 0).get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout adView = reader.findViewById(R.id.ad_View);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(0, ((ViewGroup) reader.findViewById(R.id.fb_banner)).getChildCount());
        assertEquals(140, ((ViewGroup.MarginLayoutParams) pdf(reader).getLayoutParams()).bottomMargin);
        // A banner refresh reports loaded again and keeps the one banner.
        ((com.google.android.gms.ads.AdView) adView.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adView.getChildCount());

        // Without "true" for isGAds (here no isGAds at all) the Facebook banner is used.
        File facebook = folder.newFile("facebook.json");
        Files.write(facebook.toPath(), "{\"AdNetwork\": {\"ads\": {\"FbbannerID\": \"placement\"}}}".getBytes(StandardCharsets.UTF_8));
        // Changed before opening the answers screen, so that screen reads the Facebook settings
        // while the reader keeps its Google banner.
        System.setProperty(DATABASE_FILE, facebook.getPath());
        Answers answers = openAnswers(reader).get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the Facebook banner in use, ad_View is hidden.
        assertEquals(View.GONE, answers.findViewById(R.id.ad_View).getVisibility());
        ViewGroup fbBanner = answers.findViewById(R.id.fb_banner);
        assertTrue(fbBanner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(140, ((ViewGroup.MarginLayoutParams) pdf(answers).getLayoutParams()).bottomMargin);
        ((com.facebook.ads.AdView) fbBanner.getChildAt(0)).loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fbBanner.getChildCount());

        // A screen closed before the settings arrive builds no banner.
        for (Class<? extends Activity> screen : new Class[] {SecondActivity.class, Answers.class}) {
            // create and destroy run before the looper is idled, so the queued settings read
            // arrives after the screen is gone; the reader's intent supplies a valid selectedId.
            Activity closed = Robolectric.buildActivity(screen, reader.getIntent()).create().destroy().get();
            shadowOf(Looper.getMainLooper()).idle();
            // An empty fb_banner shows no banner was added to a destroyed screen.
            assertEquals(0, ((ViewGroup) closed.findViewById(R.id.fb_banner)).getChildCount());
        }
    }
}
