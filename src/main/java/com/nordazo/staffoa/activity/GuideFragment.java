/*
 * One page of the first-run guide. It shows the picture at its index in PAGES, and only on the
 * last page it shows an enter button. That button stores the "guideRun" flag, opens LoginActivity
 * and finishes the host activity. Create it through newInstance so the index is in its arguments.
 */
package com.nordazo.staffoa.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nordazo.staffoa.R;
import com.nordazo.staffoa.utils.SharedPreferenceUtils;

/**
 * 引导页的一页
 */
public class GuideFragment extends Fragment {

	private static final int[] PAGES = {R.mipmap.guide_page_1, R.mipmap.guide_page_2, R.mipmap.guide_page_3};

	/**
	 * The index goes into the arguments bundle, so a fragment the system recreates keeps it. It
	 * must be 0 to PAGES.length - 1, or onCreateView throws ArrayIndexOutOfBoundsException.
	 */
	public static GuideFragment newInstance(int index) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		int index = getArguments().getInt("index");
		ImageView iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
		iv_guide.setImageResource(PAGES[index]);
		Button btn_enter = (Button) view.findViewById(R.id.btn_enter);
		// With three pages only index 2 gets the button. Earlier pages set it to GONE, so it takes
		// no space.
		if (index == PAGES.length - 1) {
			btn_enter.setVisibility(View.VISIBLE);
			btn_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before LoginActivity starts, because its onCreate reads this flag and
					// otherwise redirects back to the guide.
					SharedPreferenceUtils.saveBooleanValue(getActivity(), "guideRun", true);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				}
			});
		} else {
			btn_enter.setVisibility(View.GONE);
		}
		return view;
	}
}
