/*
 * Shows a two-page screen: a ViewPager with two child fragments, two tab labels, a sliding
 * indicator line under them, and a search bar that opens SearchActivity. InitView builds all of
 * this from onCreateView, and onClick and the page-change listener then keep it in step. A tab
 * click or a swipe selects the page, colours the active label red and the other grey, and shows
 * the search bar only on page 0. The fragment and its adapter share the tabFragments list, so page
 * positions follow the order in which fragments were added.
 */
package com.nordazo.staffoa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordazo.staffoa.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InlinedApi", "NewApi" })
public class FragmentOrganization extends Fragment implements View.OnClickListener{

    /**Tab Layout*/
    private TextView tv_bumen;
    private TextView tv_shequn;
    private TextView line_bumen;
    private ViewPager vp_content;
    private MyPagerAdapter myPagerAdapter;
    // Index 0 holds BuMenFragment and index 1 holds SheQunFragment, so the positions 0 and 1 used
    // in onClick and the listener depend on this order.
    private List<Fragment> tabFragments = new ArrayList<Fragment>();

    //搜索区域
    private LinearLayout ll_search;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_organization, null);
        InitView(view); // 初始化控件
        return view;
    }

    private void InitView(View parentView) {

        ll_search = (LinearLayout) parentView.findViewById(R.id.ll_search);

        //Tab Layout
        vp_content = (ViewPager) parentView.findViewById(R.id.vp_content);
        tv_bumen = (TextView) parentView.findViewById(R.id.tv_bumen);
        tv_shequn = (TextView) parentView.findViewById(R.id.tv_shequn);
        line_bumen = (TextView) parentView.findViewById(R.id.line_bumen);
        tabFragments.add(new BuMenFragment());
        tabFragments.add(new SheQunFragment());
        // 点击事件
        tv_bumen.setOnClickListener(this);
        tv_shequn.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), tabFragments);
        vp_content.setAdapter(myPagerAdapter);//给ViewPager设置适配器
        vp_content.setCurrentItem(0);//设置当前显示标签页为第一页
        // Only the first label is coloured here, since page 0 is shown first; the second label
        // keeps its layout colour until a page change.
        tv_bumen.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));  //初始化字体颜色
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float fromX = 0;
            float toX = 0;

            // These arrays are reused on every page change, and index 0 receives each label's x
            // position on screen.
            int[] locationLeft = new int[2];
            int[] locationRight = new int[2];

            @Override
            public void onPageSelected(int position) {
                tv_bumen.getLocationOnScreen(locationLeft);
                tv_shequn.getLocationOnScreen(locationRight);
                // The shift is the horizontal distance between the two labels on screen; for
                // example, labels at x=40 and x=400 slide the line from 0 to 360 px going to page
                // 1, and from 360 back to 0 going to page 0. Both offsets are relative to the
                // line's laid-out position.
                if (position == 1) {
                    fromX = 0;
                    toX = locationRight[0] - locationLeft[0];
                } else {
                    fromX = locationRight[0] - locationLeft[0];
                    toX = 0;
                }

                // 指示线在两个标签之间平移
                TranslateAnimation animation = new TranslateAnimation(fromX,
                        toX, 0, 0);
                // Without fill-after, the line would jump back to its laid-out position when the
                // 350 ms animation ends.
                animation.setFillAfter(true);
                animation.setDuration(350);
                line_bumen.startAnimation(animation);
                // This repeats the colouring and search-bar rules from onClick, so swiping and
                // clicking leave the same state.
                switch (position) {
                    case 0:
                        vp_content.setCurrentItem(0); //第一页
                        tv_bumen.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        tv_shequn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_484848));
                        ll_search.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        vp_content.setCurrentItem(1);
                        tv_bumen.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_484848));
                        tv_shequn.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                        ll_search.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // A label click switches the page and applies colours right away. The page change that
        // follows also fires onPageSelected, which runs the indicator animation.
        switch (v.getId()) {
            case R.id.tv_bumen:
                vp_content.setCurrentItem(0);
                tv_bumen.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                tv_shequn.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_484848));
                ll_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_shequn:
                vp_content.setCurrentItem(1);
                tv_bumen.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_484848));
                tv_shequn.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                ll_search.setVisibility(View.GONE);
                break;
            // The search area is hidden on page 1, so this case only fires while page 0 is shown.
            case R.id.ll_search:
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    // Serves pages straight from the shared list. FragmentPagerAdapter keeps the created page
    // fragments in the fragment manager instead of destroying them when they scroll off screen.
    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the list throw, but ViewPager only asks for positions below
            // getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count is read from the shared list, so adding fragments after setAdapter also
            // requires notifyDataSetChanged.
            return mFragmentList.size();
        }
    }
}
