/*
 * Shows a full-screen swipeable gallery of bitmaps taken from static lists on
 * ExpenseSubmitActivity or ReceiptInformationActivity. The intent's "type" picks the source list
 * and "index" the picture to open. The list is copied into the static bitmapList, its first
 * element is dropped, each remaining bitmap gets its own PhotoView, and a tap on any page closes
 * the screen.
 */
package com.nordazo.staffoa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.adapter.MyPhotoPagerAdapter;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoViewPagerActivity extends Activity {
    private ViewPager mPager;
    private ArrayList<PhotoView> photoList;
    /**
     * Public and static, replaced on each onCreate, so it always holds the list of the most
     * recently opened viewer.
     */
    public static ArrayList<Bitmap> bitmapList;
    public static int currentposition;
    private int index;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_pager_layout);
        index = getIntent().getIntExtra("index", 0);
        type = getIntent().getIntExtra("type", 0);
        photoList = new ArrayList<PhotoView>();
        bitmapList = new ArrayList<Bitmap>();
        // Types 1 to 12 read ExpenseSubmitActivity lists and type 13 reads
        // ReceiptInformationActivity.list; the source lists are copied, not shared.
        switch (type) {
            case 1:
                bitmapList.addAll(ExpenseSubmitActivity.receiptBitmapList);//电子发票
                break;
            case 2:
                bitmapList.addAll(ExpenseSubmitActivity.meetingBitmapList1);//会议费
                break;
            case 3:
                bitmapList.addAll(ExpenseSubmitActivity.meetingBitmapList2);//会议费
                break;
            case 4:
                bitmapList.addAll(ExpenseSubmitActivity.meetingBitmapList3);//会议费
                break;
            case 5:
                bitmapList.addAll(ExpenseSubmitActivity.meetingBitmapList4);//会议费
                break;
            case 6:
                bitmapList.addAll(ExpenseSubmitActivity.meetingBitmapList5);//会议费
                break;
            case 7:
                bitmapList.addAll(ExpenseSubmitActivity.adBitmapList1);//广告
                break;
            case 8:
                bitmapList.addAll(ExpenseSubmitActivity.adBitmapList2);//广告
                break;
            case 9:
                bitmapList.addAll(ExpenseSubmitActivity.adBitmapList3);//广告
                break;
            case 10:
                bitmapList.addAll(ExpenseSubmitActivity.promoteBitmapList1);//推广
                break;
            case 11:
                bitmapList.addAll(ExpenseSubmitActivity.promoteBitmapList2);//推广
                break;
            case 12:
                bitmapList.addAll(ExpenseSubmitActivity.promoteBitmapList3);//推广
                break;
            case 13:
                bitmapList.addAll(ReceiptInformationActivity.list);
                break;
        }
        // The first element of every source list is dropped, so the gallery shows only the entries
        // after it.
        bitmapList.remove(0);
        InitViewPager();
    }

    /**
     * Builds one PhotoView per remaining bitmap, in list order, so page n shows bitmapList element
     * n.
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        for (Bitmap bitmap : bitmapList) {
            PhotoView photoView = new PhotoView(this);
            photoView.setImageBitmap(bitmap);
            photoView.setDrawingCacheEnabled(true);
            photoList.add(photoView);
        }
        mPager.setDrawingCacheEnabled(true);
        mPager.setOffscreenPageLimit(0);
        MyPhotoPagerAdapter adapter = new MyPhotoPagerAdapter(this, photoList);
        // A tap on any page closes the viewer.
        adapter.setOnItemClickListener(new MyPhotoPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked() {
                finish();
            }
        });
        mPager.setAdapter(adapter);
        // index refers to the source list, and removing its first element shifts everything down
        // by one; for example a source of [a, b, c] with index 2 becomes [b, c] and page 1, which
        // shows c.
        mPager.setCurrentItem(index - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
