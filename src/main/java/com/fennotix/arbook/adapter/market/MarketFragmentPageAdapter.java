/*
 * Supplies a ViewPager with one fragment per market channel, taking pages from a caller-built
 * fragment list and titles from the ChannelBean list at the same index. Page count comes from the
 * fragment list, so the channel list must be at least as long. A null slot in the fragment list is
 * filled on demand with a new MarketBaseFragment built from that channel's id and call name.
 */
package com.fennotix.arbook.adapter.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fennotix.arbook.Bean.market.ChannelBean;
import com.fennotix.arbook.activity.market.fragment.MarketBaseFragment;

import java.util.List;

public class MarketFragmentPageAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private List<Fragment> fragments;
    private List<ChannelBean> list;
    private String type_id;

    public MarketFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public MarketFragmentPageAdapter(FragmentManager fm,List<Fragment> fragments,List<ChannelBean> list,String type_id){
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.list = list;
        this.type_id = type_id;
    }

    @Override
    public Fragment getItem(int position) {
        MarketBaseFragment baseFragment = (MarketBaseFragment) fragments.get(position);
        // The new fragment is not written back into the list, so a null slot yields a fresh
        // fragment each time the pager asks for that position.
        if(baseFragment==null) {
            baseFragment = MarketBaseFragment.getInstance(type_id,list.get(position).getId(),list.get(position).getCall_name());
            Bundle args = new Bundle();
            args.putString("type_id",type_id);
            args.putString("channel_id",list.get(position).getId());
            args.putString("call_name",list.get(position).getCall_name());
            baseFragment.setArguments(args);
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
