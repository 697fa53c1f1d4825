/*
 * Shows a full-screen popup of three guide images that the user swipes through, with a circle
 * indicator for the current page. The pages are inflated once in initView and kept by GuideAdapter
 * for the popup's life; tapping the background or any page's close view dismisses the popup.
 */
package com.selronix.voicerecognized.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selronix.voicerecognized.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GuidePopupView extends PopupWindow implements View.OnClickListener {
    Context context;
    public GuidePopupView(Context context) {
        super(context);
        this.context = context;
        initView();
        // With clipping off, the window may extend beyond the screen's edges instead of being
        // fitted inside them.
        setClippingEnabled(false);
        setBackgroundDrawable(null);
    }


    private void initView(){
        View guideView = LayoutInflater.from(context).inflate(R.layout.fragment_voice_guide, null);
        // The background layout shares this click listener, so a tap outside the images also
        // closes the popup.
        guideView.findViewById(R.id.bg_popup_layout).setOnClickListener(this);
        ViewPager viewPager = guideView.findViewById(R.id.guide_pager);
        setContentView(guideView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        GuideAdapter guideAdapter = new GuideAdapter();
        // Each page is inflated with no parent so that the adapter can add it to the pager itself,
        // since a view may have only one parent.
        View contentView1 = LayoutInflater.from(context).inflate(R.layout.guide_img_layout,null);
        ImageView image1 = contentView1.findViewById(R.id.guide_img);
        image1.setImageResource(R.drawable.voice_guide_1);
        contentView1.findViewById(R.id.close).setOnClickListener(this);

        View contentView2 = LayoutInflater.from(context).inflate(R.layout.guide_img_layout,null);
        ImageView image2 = contentView2.findViewById(R.id.guide_img);
        image2.setImageResource(R.drawable.voice_guide_2);
        contentView2.findViewById(R.id.close).setOnClickListener(this);

        View contentView3 = LayoutInflater.from(context).inflate(R.layout.guide_img_layout,null);
        ImageView image3 = contentView3.findViewById(R.id.guide_img);
        image3.setImageResource(R.drawable.voice_guide_3);
        contentView3.findViewById(R.id.close).setOnClickListener(this);

        guideAdapter.addGuide(contentView1);
        guideAdapter.addGuide(contentView2);
        guideAdapter.addGuide(contentView3);

        viewPager.setAdapter(guideAdapter);

        CircleIndicator indicator = guideView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the stored view and returns it
     * as the page key, and isViewFromObject matches by identity, so pages are reused rather than
     * recreated.
     */
    class GuideAdapter extends PagerAdapter{
        private List<View> guides = new ArrayList<>();
        public void addGuide(View guide){
            guides.add(guide);
        }
        @Override
        public int getCount() {
            return guides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view but keeps it in the list, so the same view can be added again when
            // the page comes back into range.
            container.removeView(guides.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(guides.get(position));
            return guides.get(position) ;
        }
    }

    /**
     * Every click listener in this popup is this one, so background taps and close taps act the
     * same.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
