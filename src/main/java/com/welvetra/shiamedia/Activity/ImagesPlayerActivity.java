/*
 * Shows a list of images as swipeable pages and saves the visible one to the device. The caller
 * fills the static imagesList through setImagesList and passes the start index as the "id" extra.
 * onCreate gives the pager one fragment per image, and a page listener keeps the title and current
 * in step with the page on screen. A tap on the download row fetches the current image over the
 * network, writes it as a JPEG into the public Downloads folder and asks the media scanner to
 * index it. While that runs, andownload blocks further taps.
 */
package com.welvetra.shiamedia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.BasicImageDownloader;
import com.welvetra.shiamedia.Fragments.ImageFragment;
import com.welvetra.shiamedia.MyImage;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.VolleySingleton;

import java.io.File;
import java.util.ArrayList;

public class ImagesPlayerActivity extends FragmentActivity {

    private int NUM_PAGES;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Static, so it outlives any one activity instance and must be filled before the activity
     * starts. Both the pager adapter and the download handler read it by index.
     */
    private static ArrayList<MyImage> imagesList = new ArrayList();
    private String LINK;
    /**
     * Index of the page on screen. The download builds its URL and file name from the entry at
     * this index.
     */
    private int current=0;
    private String songName;
    private LinearLayout download;
    /**
     * True while no download is running. A click clears it, and each outcome of the download
     * (fetch error, save error or save success) sets it back, so a second tap mid-download does
     * nothing.
     */
    private boolean andownload = true;
    private BasicImageDownloader bi;
    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public static void setImagesList(ArrayList<MyImage> imagesList) {
        ImagesPlayerActivity.imagesList = imagesList;
    }

    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_player);
        ProgressBar pb = (ProgressBar) findViewById(R.id.pbImages);
        // MULTIPLY tints the indeterminate spinner drawable with the orange colour.
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.pitch_orange), PorterDuff.Mode.MULTIPLY);


        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        // Start page. Without an "id" extra it is 1, and imagesList must hold more than mid
        // entries, since imagesList.get(mid) at the end of onCreate throws otherwise.
        int mid = getIntent().getIntExtra("id",1);
        final TextView title = (TextView)findViewById(R.id.textView4);
        final ProgressBar downloadpb = (ProgressBar)findViewById(R.id.pbdownload);
        final ImageView downloadimage2 = (ImageView)findViewById(R.id.downloadImage2);
        TextView backMediaPlayer = (TextView)findViewById(R.id.backMediaPlayer);
        backMediaPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPager = (ViewPager) findViewById(R.id.pager);




        download = (LinearLayout)findViewById(R.id.downloadImage);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(andownload)
                {

                    andownload = false;
                // Swaps the download icon for a spinner until one of the callbacks below swaps
                // them back.
                downloadpb.setVisibility(View.VISIBLE);
                downloadimage2.setVisibility(View.GONE);
                // A fresh downloader is built on each accepted tap, and bi only keeps the latest
                // one.
                bi = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
                    @Override
                    public void onError(BasicImageDownloader.ImageError error) {
                        Toast.makeText(ImagesPlayerActivity.this, "error"+error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        downloadpb.setVisibility(View.GONE);
                        downloadimage2.setVisibility(View.VISIBLE);
                        andownload = true;
                    }

                    @Override
                    public void onProgressChange(int percent) {

                    }

                    @Override
                    public void onComplete(Bitmap result) {
                         /* save the image as JPEG */
                         final Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
                         // The file name is the image title used as it stands, so saving two
                         // images with the same title targets the same path in Downloads.
                         final File myImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + imagesList.get(current).getTitle());
                         BasicImageDownloader.writeToDisk(myImageFile, result, new BasicImageDownloader.OnBitmapSaveListener() {
                         @Override
                         public void onBitmapSaved() {

                             Toast.makeText(ImagesPlayerActivity.this, "Image has been saved", Toast.LENGTH_SHORT).show();
                             // The scan broadcast adds the new file to the media store so gallery
                             // apps can list it.
                             Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                             Uri contentUri = Uri.fromFile(myImageFile);
                             mediaScanIntent.setData(contentUri);
                             getApplicationContext().sendBroadcast(mediaScanIntent);
                             downloadpb.setVisibility(View.GONE);
                             downloadimage2.setVisibility(View.VISIBLE);
                             andownload = true;
                         }

                         @Override
                        public void onBitmapSaveError(BasicImageDownloader.ImageError error) {
                             Toast.makeText(ImagesPlayerActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                             downloadpb.setVisibility(View.GONE);
                             downloadimage2.setVisibility(View.VISIBLE);
                             andownload = true;
                             }
                             }, mFormat, false);

                         }});
                // The request URL joins three parts with no separator added: with a url of "img/"
                // and a title of "x.jpg" it asks for getPATH() followed by "img/x.jpg".
                bi.download(Address.getPATH()+imagesList.get(current).getUrl()+imagesList.get(current).getTitle(), true);

                }
                 }
        });






        // Registered before setCurrentItem so the jump to mid fires onPageSelected and fills in
        // the title and current. When mid is 0 the selection does not change, so the title is
        // set after the jump too, while current is already 0.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                title.setText(imagesList.get(position).getTitle());
                current=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mid,true);
        title.setText(imagesList.get(mid).getTitle());

    }


    /**
     * Builds one ImageFragment per imagesList entry on demand. FragmentStatePagerAdapter can drop
     * fragments of pages out of view and later rebuild them through getItem, so each call builds
     * its fragment from the list entry alone.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageFragment fgt = new ImageFragment();
            Bundle bdl = new Bundle();
            // The fragment gets the raw url and title as "link" and "name", without the Address
            // prefix the download adds.
            bdl.putString("link", imagesList.get(position).getUrl());
            bdl.putString("name",imagesList.get(position).getTitle());
            fgt.setArguments(bdl);
            return fgt;
        }
        @Override
        public int getCount() {
            // The page count is the static list's size, so an empty list gives no pages.
            return imagesList.size();
        }
    }
}
