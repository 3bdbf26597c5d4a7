/*
 * Shows one chapter of a bundled, password-protected PDF as a restricted page range, remembers the
 * last page read in each chapter, and adds a bottom banner ad whose network comes from remote
 * configuration. onCreate reads the chapter index from the "selectedId" extra and restores that
 * chapter's saved page from the activity's preferences. It then maps the index to a page range and
 * loads only those pages, and onStop writes the current page back under the same key. Meanwhile a
 * Firebase listener on "AdNetwork" turns each child into a Model and builds either a Google or a
 * com.facebook.ads banner. The menu enters a fullscreen state that onBackPressed leaves before it
 * closes the activity, and also opens a jump-to-page dialog.
 */
package com.qualetia.objectivephysics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SecondActivity extends AppCompatActivity implements OnPageChangeListener {
    private final String TAG = SecondActivity.class.getSimpleName();
    Button btn_hint;
    /**
     * Assigned from each added "AdNetwork" child before either banner method runs, so
     * prepareGBanner and prepareFbBanner can rely on them being set.
     */
    public String SdkId, BannerId, FullscreenId, FbBannerId, FbFullscreenId, isGAds;
    AdRequest adRequest;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    ChildEventListener adNetworkListener;
    PDFView book;
    final Context context = this;
    /**
     * Chapter index used in the preferences key, so chapter 3 is saved under "retrievedPage3";
     * onCreate sets it before onStop can read it.
     */
    Integer pageTrack = 0;
    /**
     * Passed to defaultPage and read back from getCurrentPage, so it stays in the PDF view's own
     * page numbering for the loaded range.
     */
    private int savedPage;

    /**
     * Set by the fullscreen menu item and cleared by onBackPressed, which uses it to choose
     * between showing the action bar again and closing.
     */
    public boolean isFullscreen = false;

    /**
     * Only the Google banner is kept here for pause, resume and destroy; the Facebook banner is
     * only destroyed.
     */
    private AdView adView;
    private com.facebook.ads.AdView fbAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("AdNetwork");
        // addChildEventListener returns the listener it was given, and it is kept so onDestroy can
        // remove it. onChildAdded fires for each existing child and for each later one, so several
        // children would each build a banner.
        adNetworkListener = databaseReference.addChildEventListener(new AdNetworkListener());

        final int from;
        int to;

        // getPreferences gives a file private to this activity class, so saved pages are shared
        // across launches of this activity only.
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

        selectedBook = getIntent().getSerializableExtra("selectedId");
        // The extra is cast to Integer, so the caller must put an Integer under "selectedId".
        pageTrack = (Integer)selectedBook;
        // With no saved value the chapter opens at its first loaded page, index 0.
        savedPage = sp.getInt("retrievedPage"+pageTrack, 0);
        // The field initializer of pageNumber runs before onCreate, so this assignment is not
        // overwritten later.
        pageNumber = savedPage;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toast.makeText(this, "To Scroll use Page Number Button", Toast.LENGTH_LONG).show();

        // Page range of the PDF that belongs to the selected chapter
        if (selectedBook.equals(0)){
            from=0;
            to=4;
        }
        else if (selectedBook.equals(1)){
            // from is inclusive and to is exclusive, so chapter index 1 covers PDF pages 4 to 17,
            // which is 14 pages.
            from=4;
            to=18;
        }
        else if (selectedBook.equals(2)){
            from=18;
            to=32;
        }
        else if (selectedBook.equals(3)){
            from=32;
            to=48;
        }
        else if (selectedBook.equals(4)){
            from=48;
            to=64;
        }
        else if (selectedBook.equals(5)){
            from=64;
            to=80;
        }
        else if (selectedBook.equals(6)){
            from=80;
            to=96;
        }
        else if (selectedBook.equals(7)){
            from=96;
            to=110;
        }
        else if (selectedBook.equals(8)){
            from=110;
            to=120;
        }
        else if (selectedBook.equals(9)){
            from=120;
            to=136;
        }
        else if (selectedBook.equals(10)){
            from=136;
            to=152;
        }
        else if (selectedBook.equals(11)){
            from=152;
            to=168;
        }
        else if (selectedBook.equals(12)){
            from=168;
            to=182;
        }
        else if (selectedBook.equals(13)){
            from=182;
            to=198;
        }
        else if (selectedBook.equals(14)){
            from=198;
            to=214;
        }
        else if (selectedBook.equals(15)){
            from=214;
            to=230;
        }
        else if (selectedBook.equals(16)){
            from=230;
            to=248;
        }
        else if (selectedBook.equals(17)){
            from=248;
            to=266;
        }
        else if (selectedBook.equals(18)){
            from=266;
            to=282;
        }
        else if (selectedBook.equals(19)){
            from=282;
            to=294;
        }
        else if (selectedBook.equals(20)){
            from=294;
            to=308;
        }
        else if (selectedBook.equals(21)){
            from=308;
            to=324;
        }
        else if (selectedBook.equals(22)){
            from=324;
            to=336;
        }
        else if (selectedBook.equals(23)){
            from=336;
            to=354;
        }
        else if (selectedBook.equals(24)){
            from=354;
            to=370;
        }
        else if (selectedBook.equals(25)){
            from=370;
            to=384;
        }
        else if (selectedBook.equals(26)){
            from=384;
            to=398;
        }
        else if (selectedBook.equals(27)){
            from=398;
            to=412;
        }
        else if (selectedBook.equals(28)){
            from=412;
            to=428;
        }
        else if (selectedBook.equals(29)){
            from=428;
            to=440;
        }
        else if (selectedBook.equals(30)){
            // Index 30 maps to pages 726 to 738 instead of continuing on from 440.
            from=726;
            to=739;
        }
        else{
            // Any other index gives from equal to to, so the array below has length 0.
            from=0;
            to=0;
        }

        // Lists the PDF page indices for pages(). For from=4 and to=18 it holds 4, 5, up to 17; i
        // is the PDF page and j the slot in the array.
        int[] array = new int[to-from];
        int j=0;
        for (int i=from;i<to;i++){
            array[j] = i;
            j++;
        }

        book = findViewById(R.id.pdfBook);

        // defaultPage is counted within the pages passed to pages(array). onPageChange routes
        // scrolling to onPageChanged, and night mode follows a static flag on MainActivity.
        book.fromAsset("xtract.pdf")
                .defaultPage((pageNumber))
                .onPageChange(this)
                .password("<PDF_PASSWORD>")
                .pages(array)
                .nightMode(MainActivity.isNightMode)
                .scrollHandle(new DefaultScrollHandle(this))
                .enableAnnotationRendering(true)
                .load();

        btn_hint = findViewById(R.id.hint);
        btn_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same chapter extra on, so Answers receives the chapter index in the
                // same form.
                Intent intent = new Intent(SecondActivity.this, Answers.class);
                intent.putExtra("selectedId", selectedBook);
                startActivity(intent);
            }
        });
    }

    private int pageNumber = 0;
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // Chapter and page are both shown 1-based: for chapter index 2 on page 0 of 14 the title
        // reads "Chapter_3, Page 1/14".
        setTitle(String.format("%s, Page %s/%s", "Chapter_"+(((Integer)selectedBook)+1), page + 1, pageCount));
    }

    /**
     * Read by onPageChanged for the title and forwarded by the hint button, so it must hold the
     * Integer chapter index.
     */
    Serializable selectedBook;

    /**
     * Only onChildAdded does any work, so a change to or removal of a child is not applied while
     * this activity is alive.
     */
    private class AdNetworkListener implements ChildEventListener {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
            Model model = dataSnapshot.getValue(Model.class);

            SdkId = model.getGsdkID();
            BannerId = model.getGbannerID();
            FullscreenId = model.getGfsID();

            FbBannerId = model.getFbbannerID();
            FbFullscreenId = model.getFbfsID();

            String isGAds = model.getIsGAds();
            // The null check comes first because equals on a missing flag would throw; any value
            // other than "true" falls through to the Facebook banner.
            if(isGAds!=null && isGAds.equals("true")){
                prepareGBanner();
            }else {
                prepareFbBanner();
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }

    }

    /**
     * Builds the Google banner in code rather than in the layout. It joins the screen only in
     * onAdLoaded, so nothing is shown when no ad arrives.
     */
    private void prepareGBanner(){
        // Uses the SDK ID from the configuration, so SdkId must already be assigned, which
        // onChildAdded does before calling this.
        MobileAds.initialize(this, SdkId.toString());

        final AdView mAdView = new AdView(this);
        // Stored in the field so onPause, onResume and onDestroy can reach it.
        adView = mAdView;
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BannerId);
        AdRequest adRequest = new AdRequest.Builder().build();

        if(mAdView.getAdSize() != null || mAdView.getAdUnitId()!=null){
            mAdView.loadAd(adRequest);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is made visible only once an ad has arrived.
                LinearLayout adContainer = findViewById(R.id.ad_View);
                adContainer.setVisibility(View.VISIBLE);
                // A refresh loads again into the banner already attached.
                if (mAdView.getParent() == null) {
                    adContainer.addView(mAdView);
                }

                // Raises the PDF view's bottom edge by 140 pixels (setMargins takes pixels) so the
                // banner does not cover the pages, and requestLayout applies it. The cast needs
                // the book view's parent to give it margin layout params.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) book.getLayoutParams();
                params.setMargins(0, 0, 0, 140);
                book.requestLayout();
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Builds the com.facebook.ads banner at a fixed 50-unit height and places it in the separate
     * fb_banner container, which unlike the Google path is not made visible here.
     */
    private void prepareFbBanner() {
        final LinearLayout adContainer = findViewById(R.id.fb_banner);

        fbAdView = new com.facebook.ads.AdView(this, FbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        fbAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Adds the view only when it has no parent, so a second load does not try to add
                // it twice.
                if (fbAdView.getParent() == null) {
                    adContainer.addView(fbAdView);
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) book.getLayoutParams();
                params.setMargins(0, 0, 0, 140);
                book.requestLayout();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Called after the listener is set, so onAdLoaded is in place for this load.
        fbAdView.loadAd();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves on every stop, so the page is kept whenever the activity leaves the screen. For
        // chapter 2 left at page index 5, "retrievedPage2" becomes 5 and is restored by the next
        // onCreate; apply writes in the background.
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        savedPage = book.getCurrentPage();

        editor.putInt("retrievedPage"+ pageTrack, savedPage);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_second, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After finish() the switch still runs, but home matches no case there, so it falls
        // through to the super call.
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        switch (item.getItemId()){
            case R.id.fullscreen_mode:
                // onBackPressed reads isFullscreen back.
                getSupportActionBar().hide();
                isFullscreen=true;
                break;

            case R.id.jump:
                // Inflates the dialog's input layout with context, which is this activity.
                final View v = LayoutInflater.from(context).inflate(R.layout.jumpto_input_dialog_box, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(v);

                // Not cancelable, so the dialog closes only through its JUMP or CANCEL button.
                builder.setCancelable(false)
                        .setPositiveButton("JUMP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String userInput = ((EditText)v.findViewById(R.id.userInputDialog)).getText().toString();
                                if(userInput!=null && !userInput.isEmpty()){
                                    // The dialog takes a 1-based page number within the chapter,
                                    // so "5" jumps to index 4.
                                    // A number too large for an int changes nothing.
                                    try {
                                        Integer pageNo = Integer.valueOf(userInput)-1;
                                        book.jumpTo(pageNo, true);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        })

                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }

        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Only the Google banner is paused and resumed here.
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

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        // Removing the listener stops later "AdNetwork" children from building banners for a
        // destroyed activity.
        databaseReference.removeEventListener(adNetworkListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press in fullscreen only brings the action bar back; the next one closes
        // the activity.
        if(isFullscreen){
            isFullscreen = false;
            getSupportActionBar().show();
        }
        else{
            super.finish();
        }
    }
}
