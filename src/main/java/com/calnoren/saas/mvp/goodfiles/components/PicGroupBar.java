/*
 * A compound view that shows a titled, horizontally scrolling list of picked images, a count such
 * as "(1/3)" and a select button that opens an image chooser until the limit is reached. The
 * constructors inflate the pic_group layout. In the attribute-based path they also read the title
 * and limit before initParams wires the views. The files list is shared by reference with
 * HorizontalListViewAdapter, so addFile and setFiles refresh both the adapter and the title after
 * each change.
 */
package com.calnoren.saas.mvp.goodfiles.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnoren.saas.R;
import com.calnoren.saas.service.ChooseImageDialog;
import com.calnoren.saas.view.HorizontalListView;
import com.calnoren.saas.view.HorizontalListViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicGroupBar extends FrameLayout {

    protected Context mContext;
    protected View mView;
    private TextView group_title;
    private String title;
    private HorizontalListView fileListView;
    private HorizontalListViewAdapter fileListAdapter;
    private View select;
    private List<Object> files;
    private int maxNum;

    /**
     * Guards against inflating twice: the two-argument constructor delegates to the three-argument
     * one, which inflates and clears the flag, so the check after delegation is skipped.
     */
    private boolean mIsFirstInit = true;

    /**
     * Only inflates the layout; it neither reads attributes nor calls initParams.
     */
    public PicGroupBar(Context content) {
        super(content);
        if (mIsFirstInit) {
            initLayout(content);
            mIsFirstInit = false;
        }
    }

    public PicGroupBar(Context content, AttributeSet set) {
        this(content, set, 0);

        if (mIsFirstInit) {
            initLayout(content);
            mIsFirstInit = false;
        }
    }

    public PicGroupBar(Context context, AttributeSet attributeSet,
                       int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (mIsFirstInit) {
            initLayout(context);
            mIsFirstInit = false;
        }
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.PicGroupBar);
        // The indexes are positions in the PicGroupBar styleable array; the limit defaults to 3
        // when the attribute is absent.
        title = ta.getString(1);
        maxNum = ta.getInt(0, 3);
        files = new ArrayList<>();

        ta.recycle();
        initParams();
    }

    protected void initParams() {
        // Replaces the list created in the constructor; the adapter below is built on this
        // instance.
        files = new ArrayList<>();
        group_title = mView.findViewById(R.id.group_title);
        group_title.setText(formatTitle());

        select = mView.findViewById(R.id.rl_select);
        select.setOnClickListener(view -> {
            // With maxNum 3 and three files only the toast is shown; otherwise the chooser opens
            // with a 1:1 crop, checking and compression.
            if(files.size() == maxNum) {
                Toast.makeText(mContext, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                new ChooseImageDialog()
                        .setCroupRatio(1)
                        .setNeedCheck(true)
                        .setNeedCompress(true)
                        .setOnImageChooseListener((imagePath, selectedImages) -> {
                            // An empty path from the chooser adds nothing.
                            if (!TextUtils.isEmpty(imagePath)) {
                                File image = new File(imagePath);
                                addFile(image);
                            }
                        })
                        .showFast(mContext);
            }
        });

        fileListView = mView.findViewById(R.id.pic_list);
        fileListAdapter = new HorizontalListViewAdapter(mContext, files, this);
        fileListView.setAdapter(fileListAdapter);

        fileListAdapter.myRefresh();
    }

    private void initLayout(Context contenxt) {
        mContext = contenxt;
        mView = LayoutInflater.from(contenxt).inflate(R.layout.pic_group, this, true);
    }

    /**
     * Example: title "Photos", two files and maxNum 3 give "Photos(2/3)".
     */
    private String formatTitle() {
        return title + "(" + (files == null ? "0" : files.size()) + "/" + maxNum + ")";
    }

    public void addFile(File file) {
        files.add(file);
        fileListAdapter.myRefresh();
        changeCommom();
    }

    public void changeCommom() {
        group_title.setText(formatTitle());
    }

    public void setFiles(List<Object> files) {
        // Clears and refills the existing list instead of replacing it, because the adapter holds
        // this same list reference.
        this.files.clear();
        this.files.addAll(files);
        changeCommom();
        fileListAdapter.myRefresh();
    }

    /**
     * Returns the live list, so changes made by callers reach the adapter without refreshing it or
     * the title.
     */
    public List<Object> getFiles() {
        return files;
    }

}
