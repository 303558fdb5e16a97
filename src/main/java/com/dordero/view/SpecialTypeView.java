/*
 * Shows a list of SpecialTypeBean items as pages of a ViewPager, four items per page in a
 * four-column grid, with a row of dots marking the current page. setData must be called after
 * construction: it works out the page count and dots, then builds one GridView page per page
 * index. Each page has its own item adapter, and these are kept so notifyDataChanged can refresh
 * every page. Grid clicks are mapped back to the full list through the current page index, which
 * the page-change listener keeps up to date.
 */
package com.dordero.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordero.adapters.ViewPager_Specail_ItemAdapter;
import com.dordero.model.SpecialTypeBean;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialTypeView extends LinearLayout {
    private Context context;
    private List<SpecialTypeBean> list;
    private List<View> list_Views;

    private int viewPager_size;
    private int pageItemCount = 4;
    private int lineCount = 4;        //顺序式 n行 x 4列

    private LinearLayout ll_dot;
    private ViewPager viewPager;
    private ImageView[] dots;
    /**
     * Index of the page whose dot is disabled; it starts at 0 and only setCurDot changes it.
     */
    private int currentIndex;

    /**
     * Every item adapter made for the current pages; cleared whenever the pages are rebuilt so
     * notifyDataChanged reaches only the live ones.
     */
    ArrayList<ViewPager_Specail_ItemAdapter> xxx = new ArrayList<ViewPager_Specail_ItemAdapter>();

    public SpecialTypeView(Context context) {
        super(context);
        this.context = context;
        list = null;
        initView();
    }

    public SpecialTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        list = null;
        initView();
    }

    /**
     * The cast is unchecked, so the elements must be SpecialTypeBean; initDots must run first
     * because setAdapter builds viewPager_size pages.
     */
    public void setData(List<?> objects) {
        list = (List<SpecialTypeBean>) objects;
        initDots();
        setAdapter();
    }

    private void setAdapter() {
        xxx.clear();

        list_Views = new ArrayList<View>();
        for (int i = 0; i < viewPager_size; i++) list_Views.add(getViewPagerItem(i));

        ViewPager_ItemAdapter viewPagerAdapter = new ViewPager_ItemAdapter(list_Views);
        viewPager.setAdapter(viewPagerAdapter);
    }

    public void notifyDataChanged() {
        for (int i = 0; i < xxx.size(); i++) {
            xxx.get(i).notifyDataSetChanged();
        }
    }

    private void initView() {
        View mRootView = LayoutInflater.from(this.context).inflate(R.layout.view_specialtype_vp, null);
        viewPager = (ViewPager) mRootView.findViewById(R.id.ml_vp_type);
        ll_dot = (LinearLayout) mRootView.findViewById(R.id.ml_vp_type_dots);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(mRootView, -1, -2);
    }

    /**
     * 根据手机的屏幕密度，将dip单位转成px单位
     *
     * @param dpValue
     * @return
     */
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel: at density 2.0, 5dp gives 5*2+0.5 = 10.5, truncated to 10.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initDots() {
        // Ceiling division: 9 items at 4 per page give (9+3)/4 = 3 pages, while 8 items give 2.
        viewPager_size = (list.size() + pageItemCount - 1) / pageItemCount;
        //设置个数 -- 根据 ViewPager_Item_Size 初始化底端圆点
        if (viewPager_size > 0) {
            ll_dot.removeAllViews();
            // A single page needs no indicator, so the dot row is hidden.
            if (1 == viewPager_size) {
                ll_dot.setVisibility(GONE);
            } else if (1 < viewPager_size) {
                ll_dot.setVisibility(VISIBLE);
                for (int i = 0; i < viewPager_size; i++) {
                    ImageView view = new ImageView(this.context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(5), dip2px(5));        //每个圆点控件的宽高 5X5dp
                    params.setMargins(dip2px(8), 0, dip2px(8), 0);                                            //左右两侧间距 8dp
                    view.setBackgroundResource(R.drawable.selector_icon_dot);
                    ll_dot.addView(view, params);
                }
            }
        }

        currentIndex = 0;
        // Reads back the dots just added, so dot indexes match page indexes; the first page starts
        // selected, shown as a disabled dot.
        if (viewPager_size > 1) {
            dots = new ImageView[viewPager_size];
            for (int i = 0; i < viewPager_size; i++) {
                dots[i] = (ImageView) ll_dot.getChildAt(i);
                dots[i].setEnabled(true);
                dots[i].setTag(i);
            }

            currentIndex = 0;
            dots[currentIndex].setEnabled(false);


            //设置监听器
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCurDot(position);
                }
            });
        }
    }

    /**
     * 设置当前的引导页
     */
    private void setCurDot(int position) {
        // Ignores out-of-range positions and reselecting the same page, so exactly one dot stays
        // disabled.
        if (position < 0 || position > viewPager_size - 1 || currentIndex == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }

    private View getViewPagerItem(int pos) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_specialtype_vp_gv, null);

        GridView gridView_pt = (GridView) v.findViewById(R.id.specialtype_vp_gv);
        gridView_pt.setNumColumns(lineCount);
        ViewPager_Specail_ItemAdapter adapter = new ViewPager_Specail_ItemAdapter(context, list, pos, pageItemCount);

        xxx.add(adapter);

        gridView_pt.setAdapter(adapter);
        gridView_pt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions count from 0 on each page, so the list index adds the page
                // offset: item 1 on page 2 is 2*4+1 = 9. Items without a listener are skipped.
                if (list.get(currentIndex * pageItemCount + position).getOnClickListener() != null) {
                    list.get(position + currentIndex * pageItemCount).getOnClickListener().ongvItemClickListener(view);
                }
            }
        });
        return gridView_pt;
    }

    /**
     * Pages are built up front and kept in mViews; the pager only attaches and detaches them, so a
     * destroyed page can be attached again later.
     */
    class ViewPager_ItemAdapter extends PagerAdapter {
        List<View> mViews;

        ViewPager_ItemAdapter(List<View> mViewList) {
            this.mViews = mViewList;
        }

        @Override
        public int getCount() {
            return this.mViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ViewPager viewPager = (ViewPager) arg0;
            viewPager.addView(this.mViews.get(arg1));
            return this.mViews.get(arg1);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ViewPager viewPager = (ViewPager) arg0;
            viewPager.removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so a page matches only its
            // own view.
            return arg0 == arg1;
        }

    }


}
