/*
 * A horizontal strip that shows thumbnails for the first three entries of an image list, plus a
 * more label when the list has four or more, and reports taps as slot indices to an optional
 * listener. setImageSrc stores the list and redraws; null or empty input hides the whole view.
 * Each image URL is the entry's thumbnail or, when that is empty, its original URL cut before the
 * first ampersand.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;

import java.util.List;

public class ThreeMoreImageView extends LinearLayout {

    private Context mContext;
    private View contentView;
    private ImageView firstImg;
    private ImageView secondImg;
    private ImageView thirdImg;
    private TextView more_text;
    /**
     * Held only for redraws and read by index; the list passed in is stored as is.
     */
    private List<OriginalAndThumbnailDTO> mImageSrcList;

    public void setImageOnClickListener(ImageOnClickListener imageOnClickListener) {
        this.mImageOnClickListener = imageOnClickListener;
    }

    private ImageOnClickListener mImageOnClickListener;

    public ThreeMoreImageView(Context context) {
        this(context,null);
    }

    public ThreeMoreImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        // With this view as root the layout is attached and inflate returns this view, so
        // contentView is the strip itself and hiding it hides everything.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.three_more_imge, this);
        initView();
    }

    private void initView() {
        firstImg = contentView.findViewById(R.id.first_img);
        secondImg = contentView.findViewById(R.id.second_img);
        thirdImg = contentView.findViewById(R.id.third_img);
        more_text = contentView.findViewById(R.id.more_text);
        // Slots 0 to 2 report the image position; the more label reports 3, one past the last
        // image slot.
        firstImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageClick(0);
            }
        });
        secondImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageClick(1);
            }
        });
        thirdImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageClick(2);
            }
        });
        more_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageClick(3);
            }
        });
    }

    /**
     * Sets this view's height to a quarter of the screen width left after two 10 dp and six 8 dp
     * margins; e.g. a 1080 px screen with margins of 30 and 24 px leaves 876 px, giving a 219 px
     * high strip with an 8 dp top margin. It must be called explicitly and uses LinearLayout
     * params, so the parent should be a LinearLayout.
     */
    public void setLayoutParams() {
        final int margin8dp = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_8_dp);
        final int margin10dp = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_10_dp);
        final int screenWidth = Utils.getScreenWidth(mContext) - margin10dp*2-margin8dp*6;
        final int imgWidth = screenWidth / 4;
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgWidth);
        ll1.topMargin = margin8dp;
        this.setLayoutParams(ll1);
    }

    private void setImageClick(int index) {
        if (mImageOnClickListener != null) {
            mImageOnClickListener.onClick(index);
        }
    }

    public void setImageSrc(List<OriginalAndThumbnailDTO> src) {
        mImageSrcList = src;
        updateView();
    }

    private void updateView() {
        if (mImageSrcList == null || mImageSrcList.isEmpty()) {
            contentView.setVisibility(GONE);
            return;
        }
        contentView.setVisibility(VISIBLE);
        int size = mImageSrcList.size();
        // The first slot shows whenever the list is non-empty; later slots turn INVISIBLE rather
        // than GONE so filled slots keep fixed positions.
        firstImg.setVisibility(VISIBLE);
        String firstPicUrl = getThumbnailUrl(mImageSrcList.get(0));
        ImageHelper.loadImage(firstImg, firstPicUrl, R.drawable.customer_goods);
        if (size >= 2) {
            secondImg.setVisibility(VISIBLE);
            String secondPicUrl = getThumbnailUrl(mImageSrcList.get(1));
            ImageHelper.loadImage(secondImg, secondPicUrl, R.drawable.customer_goods);
        } else {
            secondImg.setVisibility(INVISIBLE);
        }
        if (size >= 3) {
            thirdImg.setVisibility(VISIBLE);
            String thirdPicUrl = getThumbnailUrl(mImageSrcList.get(2));
            ImageHelper.loadImage(thirdImg, thirdPicUrl, R.drawable.customer_goods);
        } else {
            thirdImg.setVisibility(INVISIBLE);
        }
        // Four or more entries show the label; only the first three ever get images.
        more_text.setVisibility(size < 4 ? INVISIBLE : VISIBLE);
    }

    public interface ImageOnClickListener {
        void onClick(int position);
    }

    /**
     * Returns null for a null entry or when both URLs are empty.
     */
    String getThumbnailUrl(OriginalAndThumbnailDTO dto) {
        if (dto == null) {
            return null;
        }
        if (StringUtils.isNotEmpty(dto.getThumbnailUrl())) {
            return dto.getThumbnailUrl();
        } else {
            return getOriginalWithNoPrint(dto.getOriginalUrl());
        }
    }

    String getOriginalWithNoPrint(String originalUrl) {
        if (StringUtils.isEmpty(originalUrl)) {
            return null;
        }
        // Keeps the part before the first ampersand; e.g. "p.jpg&x=1" gives "p.jpg". A string of
        // only ampersands splits to an empty array, so null is returned.
        String[] array = originalUrl.split("&");
        if (array.length > 0) {
            return array[0];
        }
        return null;
    }
}
