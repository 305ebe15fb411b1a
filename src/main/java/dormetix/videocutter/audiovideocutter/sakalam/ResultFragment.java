/*
 * Hosts a ViewPager of result pages served by a ResultPagerAdapter.
 */
package dormetix.videocutter.audiovideocutter.sakalam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import dormetix.videocutter.audiovideocutter.R;

import pager.ResultPagerAdapter;

public class ResultFragment extends Fragment {

    public ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        mViewPager = view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        Context context = getContext();
        ResultPagerAdapter pagerAdapter = new ResultPagerAdapter(fragmentManager);
        // The context is assigned after construction and before the pager receives the adapter.
        pagerAdapter.context = context;
        mViewPager.setAdapter(pagerAdapter);
        return view;
    }

}
