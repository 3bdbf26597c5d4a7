/*
 * Shows one chapter's answer pages from a password-protected PDF asset, remembers the last page
 * read, and places a banner ad under the document. onCreate takes the chapter index from the
 * "selectedId" extra, picks that chapter's page range, reopens at the page stored for it, and
 * starts listening to the "AdNetwork" database node. Each child arriving there supplies ad IDs and
 * chooses a Google or Facebook banner, whose load callback attaches it and gives the viewer a
 * bottom margin. onStop writes the current page back and onDestroy releases the ads and the
 * listener. The options menu offers full-screen mode, which the back button undoes before it
 * closes the screen, and a jump-to-page dialog.
 */
package com.qualetia.objectivephysics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.Serializable;

public class Answers extends AppCompatActivity implements OnPageChangeListener {

    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set when the action bar is hidden from the menu; while true, a back press shows the bar
     * again instead of closing.
     */
    public boolean isFullscreen;
    /**
     * Chapter index cast from the intent extra; it is appended to the preference key so each
     * chapter keeps its own saved page.
     */
    Integer pageTrack = 0;
    PDFView hint;
    /**
     * Zero-based page the viewer opens on, later updated to the page currently shown.
     */
    private int pageNumber = 0;
    /**
     * Page read from or written to preferences; onStop takes it from the viewer rather than from
     * pageNumber.
     */
    private int savedPage;

    final Context c = this;

    /**
     * Chapter index from the intent; the branches in onCreate compare it with boxed ints to choose
     * the page range.
     */
    Serializable selectedBook;
    private AdView adView;
    private com.facebook.ads.AdView fbAdView;
    AdRequest adRequest;

    /**
     * These IDs are filled from the database record in onChildAdded and stay null until the first
     * child arrives, so the banner builders run only after that.
     */
    public String SdkId;
    public String BannerId;
    public String FullscreenId;
    public String FbBannerId;
    public String FbAppId;
    public String FbFullscreenId;

    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * Kept so onDestroy can detach it; addChildEventListener returns the listener it was given.
     */
    ChildEventListener adNetworkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);

        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("AdNetwork");
        // Once attached, existing children under AdNetwork are delivered to onChildAdded, then any
        // added later, and each delivery may build a new banner.
        adNetworkListener = databaseReference.addChildEventListener(new AdNetworkListener());

        // These preferences belong to this activity alone.
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        selectedBook = getIntent().getSerializableExtra("selectedId");
        pageTrack = (Integer) selectedBook;
        // Example: chapter 2 reads the key "retrievedPage2", and gets page 0 when nothing has been
        // saved yet.
        savedPage = pref.getInt( "retrievedPage" + pageTrack, 0);

        pageNumber = savedPage;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // from is inclusive and to exclusive, counted in zero-based pages of the whole PDF; most
        // chapters start where the previous one ends, and chapter 30 takes 739 to 752.
        int from ;
        int to ;
        if (selectedBook.equals(0)) {
            from = 440;
            to = 441;
        }
        else if (selectedBook.equals(1)) {
            from = 441;
            to = 448;
        }
        else if (selectedBook.equals(2)) {
            from = 448;
            to = 457;
        }
        else if (selectedBook.equals(3)) {
            from = 457;
            to = 469;
        }
        else if (selectedBook.equals(4)) {
            from = 469;
            to = 481;
        }
        else if (selectedBook.equals(5)) {
            from = 481;
            to = 494;
        }
        else if (selectedBook.equals(6)) {
            from = 494;
            to = 507;
        }
        else if (selectedBook.equals(7)) {
            from = 507;
            to = 517;
        }
        else if (selectedBook.equals(8)) {
            from = 517;
            to = 524;
        }
        else if (selectedBook.equals(9)) {
            from = 524;
            to = 534;
        }
        else if (selectedBook.equals(10)) {
            from = 534;
            to = 545;
        }
        else if (selectedBook.equals(11)) {
            from = 545;
            to = 553;
        }
        else if (selectedBook.equals(12)) {
            from = 553;
            to = 561;
        }
        else if (selectedBook.equals(13)) {
            from = 561;
            to = 574;
        }
        else if (selectedBook.equals(14)) {
            from = 574;
            to = 586;
        }
        else if (selectedBook.equals(15)) {
            from = 586;
            to = 596;
        }
        else if (selectedBook.equals(16)) {
            from = 596;
            to = 607;
        }
        else if (selectedBook.equals(17)) {
            from = 607;
            to = 620;
        }
        else if (selectedBook.equals(18)) {
            from = 620;
            to = 630;
        }
        else if (selectedBook.equals(19)) {
            from = 630;
            to = 637;
        }
        else if (selectedBook.equals(20)) {
            from = 637;
            to = 644;
        }
        else if (selectedBook.equals(21)) {
            from = 644;
            to = 655;
        }
        else if (selectedBook.equals(22)) {
            from = 655;
            to = 661;
        }
        else if (selectedBook.equals(23)) {
            from = 661;
            to = 674;
        }
        else if (selectedBook.equals(24)) {
            from = 674;
            to = 683;
        }
        else if (selectedBook.equals(25)) {
            from = 683;
            to = 692;
        }
        else if (selectedBook.equals(26)) {
            from = 692;
            to = 701;
        }
        else if (selectedBook.equals(27)) {
            from = 701;
            to = 711;
        }
        else if (selectedBook.equals(28)) {
            from = 711;
            to = 719;
        }
        else if (selectedBook.equals(29)) {
            from = 719;
            to = 726;
        }
        else if (selectedBook.equals(30)) {
            from = 739;
            to = 752;
        }
        else {
            // Any other index gives an empty range, so pages below becomes a zero-length array.
            from = 0;
            to = 0;
        }

        // Example: chapter 2 gives to - from = 9, so pages holds 448 through 456 and the viewer
        // shows only those nine pages.
        int[] pages = new int[to - from];
        int k = 0;
        for (int i = from; i < to; i++) {
            pages[k] = i;
            k++;
        }

        hint = findViewById(R.id.pdfHint);
        // defaultPage and the later getCurrentPage use the same page index, so a saved page
        // reopens where it was left; night mode follows the shared flag in MainActivity.
        hint.fromAsset("xtract.pdf")
                .defaultPage(pageNumber)
                .onPageChange(this)
                .password("xtracttechrk")
                .pages(pages)
                .nightMode(MainActivity.isNightMode)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // Example: chapter 2 on its first page gives "Ch_3_Answers, Page 1/9", since both the
        // chapter index and the page are zero-based.
        setTitle(String.format("%s, Page %s/%s", "Ch_" + (((Integer) selectedBook)+1) + "_Answers", page + 1, pageCount));
    }

    /**
     * Builds a Google banner from the IDs fetched in onChildAdded; it is attached to ad_View only
     * in onAdLoaded, and the adView field lets onPause, onResume and onDestroy reach it.
     */
    private void prepareGBanner() {
        MobileAds.initialize(this, SdkId);

        final AdView mAdView = new AdView(this);
        adView = mAdView;
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BannerId);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad if we have either
        // an ad size or an ad unit ID
        if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
            mAdView.loadAd(adRequest);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.ad_View).setVisibility(View.VISIBLE);
                // A refresh loads again into the banner already attached.
                if (mAdView.getParent() == null) {
                    ((LinearLayout) findViewById(R.id.ad_View)).addView(mAdView);
                }
                // Once a banner is shown, the viewer gets a 140-pixel bottom margin and is laid
                // out again.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)hint.getLayoutParams();
                mlp.setMargins(0,0,0,140);
                hint.requestLayout();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * Facebook counterpart of prepareGBanner: the view is added to fb_banner when it loads, and it
     * is released only in onDestroy, since onPause and onResume touch only the Google view.
     */
    private void prepareFbBanner() {
        final LinearLayout adContainer = findViewById(R.id.fb_banner);
        fbAdView = new com.facebook.ads.AdView(this, FbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        fbAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (fbAdView.getParent() == null) {
                    // The parent check stops the view being added twice when it loads again.
                    adContainer.addView(fbAdView);
                }
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)hint.getLayoutParams();
                mlp.setMargins(0,0,0,140);
                hint.requestLayout();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        fbAdView.loadAd();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // apply writes in the background, so stopping does not wait on storage; the next onCreate
        // reads the value back as its default page.
        savedPage = hint.getCurrentPage();
        editor.putInt("retrievedPage" + pageTrack, savedPage);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_second, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up-navigation finishes the activity but still falls through to the switch and the
        // superclass call below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        switch (item.getItemId()) {
            case R.id.fullscreen_mode:
                // onBackPressed reads isFullscreen to restore the action bar.
                getSupportActionBar().hide();
                isFullscreen = true;
                break;

            // This case has no break, so after the dialog is shown control drops into default,
            // which only breaks.
            case R.id.jump:
                final View mView = LayoutInflater.from(c).inflate(R.layout.jumpto_input_dialog_box, null);

                // Show dialog
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(c);
                mBuilder.setView(mView);
                mBuilder
                        .setCancelable(false)
                        .setPositiveButton("JUMP",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        String userInput = ((EditText) mView.findViewById(R.id.userInputDialog)).getText().toString();
                                        // Example: typing 5 jumps to index 4, matching the
                                        // one-based page number shown in the title.
                                        if (userInput != null && !userInput.isEmpty()) {
                                            // A number too large for an int changes nothing.
                                            try {
                                                Integer page = Integer.valueOf(userInput);
                                                --page;
                                                hint.jumpTo(page);
                                            } catch (NumberFormatException e) {
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = mBuilder.create();

                // show it
                alertDialog.show();

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Only the Google banner is paused and resumed; the field is null until prepareGBanner has
        // run.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        // Detaching the listener stops later database children from building banners for an
        // activity that is gone.
        databaseReference.removeEventListener(adNetworkListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press in full-screen mode only restores the action bar; the next one
        // finishes.
        if (isFullscreen) {
            isFullscreen = false;
            getSupportActionBar().show();
        } else {
            super.finish();
        }
    }

    /**
     * Receives the AdNetwork children; only additions are handled, and changes, removals, moves
     * and cancellation are ignored.
     */
    private class AdNetworkListener implements ChildEventListener {

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChild) {
            // Each child is read as a Model, and its IDs overwrite those taken from any earlier
            // child.
            Model model = snapshot.getValue(Model.class);

            SdkId = model.getGsdkID();
            BannerId = model.getGbannerID();
            FullscreenId = model.getGfsID();
            FbBannerId = model.getFbbannerID();
            FbFullscreenId = model.getFbfsID();

            String isGAds = model.getIsGAds();

            // Only the exact string "true" selects Google; null or any other value selects
            // Facebook.
            if (isGAds != null && isGAds.equals("true")) {
                prepareGBanner();
            } else {
                prepareFbBanner();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChild) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChild) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }
}
