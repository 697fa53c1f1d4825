/*
 * Shows a dialog that draws a TreeNode hierarchy as nested, foldable checkbox rows and reports the
 * checked nodes to a caller's Handler. show stores the caller's activity and handler, builds the
 * layout, asks the subclass for data through getData, and then opens the dialog. The data handler
 * builds every row recursively with loadUI. Each row view carries its TreeNode and its expanded
 * state as view tags, which the click and checkbox listeners read back later. The checkbox
 * listeners keep branchSelectList in step with the checked boxes, and dialogHandler attaches that
 * list to the confirm message it forwards to the caller.
 */
package com.calnoren.saas.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级树形对话框弹出
 *
 */
public abstract class BaseBranchDialog implements View.OnClickListener {

    private static final String TAG = "BaseBranchDialog";

    /**
     * Read in loadUI when rows are built, so it must be set before data arrives. True gives
     * BranchMutipleCheckListener, where checking cascades to child rows; false gives
     * BranchSingleCheckListener, where only one box stays checked.
     */
    private boolean isMutipleCheck = true;//是否多选
    private boolean isOpen_1stBranch = false;//是否打开第一级

    /**
     * When true, the first top-level node is dropped and its children become the top level. It
     * takes precedence over isOpen_1stBranch in the data handler.
     */
    private boolean isOffset_1stBranch = false;//默认不偏移

    private boolean isBackground_hightlight_selected = false;//默认不高亮背景选择

    private boolean isLeaf_only_select = false;//是否只允许叶子节点选择
    private boolean isBranchItemCheckBoxListener = true;//默认分支check item有事件

    protected Activity activity;
    protected AlertDialog dialog;

    private View view;

    /**
     * Nodes whose checkbox is currently checked, in the order they were checked; this list goes to
     * the caller on confirm.
     */
    private List<TreeNode> branchSelectList;//当前所选分支列表
    /**
     * Row views that have been clicked. clearSelectedBranchItem_background resets every one of
     * them, and nothing in this class ever empties the list.
     */
    private List<View> branchItem_selectList;//当前所选分支项View列表
    /**
     * Checkboxes checked in single-select mode. At most one remains after a check completes,
     * because each new check unchecks the others first.
     */
    private List<CheckBox> branchCheckBoxSelectList;//当前所选分支项CheckBox列表

    private TextView tvBack;
    private TextView tvTitle;
    private LinearLayout llBranch;
    protected Handler handler;

    /**
     * 对话框按钮消息转发给调用方
     */
    private Handler dialogHandler = new MyHandler() {

        public void onHandleMessage(Message msg) {

            // A fresh message is obtained from the caller's handler so that it is delivered there;
            // only what is copied, because msg belongs to the queue that is dispatching it.
            Message msgCopy = handler.obtainMessage();
            msgCopy.what = msg.what;

            //如果是确定按钮
            if (msg.what == 2) {

                // The list object itself is passed rather than a copy, so later changes in the
                // dialog show through to the caller.
                msgCopy.obj = getBranchSelectList();

            }

            handler.sendMessage(msgCopy);

        }
    };

    /**
     * Call order matters. activity must be set before initView inflates with it, and initView must
     * run before addListener and before data arrives, since the data handler fills llBranch.
     * handler must be set before any dialog button message is forwarded.
     */
    public void show(final Activity activity, Handler handler) {

        this.activity = activity;
        this.handler = handler;

        initView();

        addListener();

        // getData may answer at once or later; either way, rows are built into the same view that
        // is then passed to showDialog.
        getData(getDataHandler());

        this.dialog = ViewUtils.showDialog(activity, "", "", view,
                getDialogMode(), dialogHandler);

    }

    private void initView() {

        view = getView();
        llBranch = (LinearLayout) view.findViewById(R.id.ll_branch);

        tvBack = (TextView) view.findViewById(R.id.navbar_back_btn);
        tvTitle = (TextView) view.findViewById(R.id.navbar_title_text);

        tvBack.setVisibility(View.VISIBLE);

        setTitle(tvTitle);

        // All three selection lists are recreated on each show, so a reused instance starts with
        // nothing selected.
        branchSelectList = new ArrayList<TreeNode>();

        branchItem_selectList = new ArrayList<View>();//动态多选树时用

        branchCheckBoxSelectList = new ArrayList<CheckBox>();//动态单选树时用

    }

    private void addListener() {
        tvBack.setOnClickListener(this);
    }

    /**
     * 子类必须实现
     */
    protected abstract void getData(Handler handler);

    /**
     * 处理数据并加载界面
     */
    protected Handler getDataHandler() {

        return new MyHandler() {

            public void onHandleMessage(Message msg) {

                //如果加载失败
                if (msg.what != 6000) {
                    // Any what other than 6000 counts as a failed load: a toast is shown and no
                    // rows are built.
                    ToastUtils.showShort(R.string.msg_no_data);
                } else {

                    // An unexpected payload type, or an empty list in offset mode, throws inside
                    // this block and is only logged, which leaves the dialog empty.
                    try {
                        List<TreeNode> list = (List<TreeNode>) msg.obj;

                        if (isOffset_1stBranch) {

                            //修改1级偏移后的数据
                            List<TreeNode> list_temp = get1stDataList(list);

                            loadUI(list_temp, llBranch);

                        } else if (isOpen_1stBranch) {

                            loadUI(list, llBranch);

                            // This must follow loadUI, because it clicks the first row that loadUI
                            // has just added.
                            open1stBranch();

                        } else {

                            loadUI(list, llBranch);

                        }

                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }

                }

            }
        };

    }

    /**
     * 得到1级自动修改后的list数据
     */
    private List<TreeNode> get1stDataList(List<TreeNode> list) {
        // Only the first top-level node's children are kept; all other top-level nodes are
        // discarded. An empty list throws IndexOutOfBoundsException, which the data handler
        // catches.
        return list.get(0).getChildren();
    }

    /**
     * 子类可重写
     */
    protected View getView() {
        return LayoutInflater.from(activity).inflate(
                R.layout.list_basebranch, null);
    }

    /**
     * 子类可重写
     */
    protected List<TreeNode> getBranchSelectList() {
        return this.branchSelectList;
    }

    /**
     * 是否允许多选，默认多选
     */
    protected void setMutipleCheck(boolean isCheck) {
        this.isMutipleCheck = isCheck;

    }

    /**
     * 是否删除1级树节点，且1级树节点置0
     */
    protected void setOffset_1stBranch(boolean isOffset_1stBranch) {
        this.isOffset_1stBranch = isOffset_1stBranch;
    }

    /**
     * 是否打开1级树节点
     */
    protected void set1stBranchOpen(boolean isOpen) {
        this.isOpen_1stBranch = isOpen;
    }

    /**
     * 打开1级树节点
     */
    private void open1stBranch() {

        if (llBranch.getChildCount() > 0) {

            View view = llBranch.getChildAt(0);

            // callOnClick runs the row's fold/unfold listener as a real tap would. It expands the
            // row and, if highlighting is on, marks it as selected.
            view.callOnClick();

        }

    }

    /**
     * 是否背景高亮显示选择的的Item，默认 false
     */
    protected void setIsBackground_hightlight_selected(boolean isHightLighted) {
        this.isBackground_hightlight_selected = isHightLighted;
    }

    /**
     * 设置是否分支CheckBox有事件监听，默认true，如果为false，那所有分支只是文少，子类可自己实现CheckBox事件
     */
    protected void setBranchItemCheckBoxListener(boolean value) {
        this.isBranchItemCheckBoxListener = value;
    }

    /**
     * 子类可重写
     */
    protected View getBranchItemView() {
        return LayoutInflater.from(activity).inflate(
                R.layout.list_branch_item, null);
    }

    /**
     * 设置是否只允许叶子节点选择
     */
    protected void setIsLeaf_only_select(boolean value) {
        this.isLeaf_only_select = value;
    }

    /*默认padding left==12dp*/
    static final int PADDING_LEFT = 12;

    /**
     * 加载界面
     */
    private void loadUI(List<TreeNode> list, LinearLayout ll) {

        // A null or empty list returns before removeAllViews, so the container keeps whatever rows
        // it already had.
        if (list == null || list.isEmpty()) {
            return;
        }

        ll.removeAllViews();

        for (TreeNode treeNode : list) {

            String text = treeNode.getText();
            int layer = getLayer(treeNode);

            //加载分支视图
            View viewBranchItem = getBranchItemView();
            // The row is added before its children are loaded, so the tree is built parent-first.
            // Each branch row's ll_subBranch holds the whole subtree up front, whether or not it
            // is ever expanded.
            ll.addView(viewBranchItem);

            LinearLayout ll_branchItem = (LinearLayout) viewBranchItem.findViewById(R.id.ll_branch_item);
            CheckBox ck_branch = (CheckBox) viewBranchItem.findViewById(R.id.ck_branch);
            ImageView iv_branch = (ImageView) viewBranchItem.findViewById(R.id.iv_branch);
            LinearLayout ll_subBranch = (LinearLayout) viewBranchItem.findViewById(R.id.ll_subBranch);

            // The indent comes from getPaddingLeft. For example, a typeChain with three segments
            // gives 3*12+3 = 39.
            ll_branchItem.setPadding(getPaddingLeft(layer), ll_branchItem.getPaddingTop(),
                    ll_branchItem.getPaddingRight(), ll_branchItem.getPaddingBottom());

            ck_branch.setText(text);

            //tag标注data数据
            viewBranchItem.setTag(R.id.BRANCH_NODE, treeNode);

            //设置view onClickListener
            viewBranchItem.setOnClickListener(getBranch_fold_unfold_OnClickListener());

            // When false, rows get no checkbox listener at all. Checking then neither cascades nor
            // changes branchSelectList unless a subclass wires its own listener, and the leaf-only
            // styling below is skipped too.
            if (isBranchItemCheckBoxListener) {

                //无论任何树，item本身也有click事件
                CompoundButton.OnCheckedChangeListener branch_item_checkbox_listener;

                //如果多选
                if (isMutipleCheck) {

                    // Each row gets its own listener instance bound to its row view. That is how
                    // the listener finds the row's TreeNode and its sub-rows.
                    branch_item_checkbox_listener = new BranchMutipleCheckListener();

                    ((BranchMutipleCheckListener) branch_item_checkbox_listener).setView(viewBranchItem);

                } else { //如果单选

                    // This goes through the overridable factory, but an override must still return
                    // a BranchSingleCheckListener, or the cast below throws.
                    branch_item_checkbox_listener = this.getCheckListener_single();

                    ((BranchSingleCheckListener) branch_item_checkbox_listener).setView(viewBranchItem);

                }

                ck_branch.setOnCheckedChangeListener(branch_item_checkbox_listener);

                //如果只允许叶子节点可点击
                if (this.isLeaf_only_select) {

                    // Only the styling changes here. A branch's checkbox gets a transparent button
                    // drawable so no box is visible, but its listener stays attached.
                    List<TreeNode> child_objectList = treeNode.getChildren();

                    int padding_left = getPaddingLeft(layer);

                    Log.i(TAG, "isLeaf left==" + padding_left);

                    //如果 TreeNode data是枝节点，设置隐藏复选框
                    if (child_objectList != null && !child_objectList.isEmpty()) {

                        ck_branch.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ck_branch.setPadding(padding_left,
                                ck_branch.getPaddingTop(), ck_branch.getPaddingRight(),
                                ck_branch.getPaddingBottom());

                    } else {
                        ck_branch.setButtonDrawable(ck_branch.getContext()
                                .getResources()
                                .getDrawable(R.drawable.checkbox_greenhook_style));

                    }

                }

            }

            //查找到子分支，加载子分支的界面
            List<TreeNode> child_objectList = treeNode.getChildren();
            // Branch rows get the right-pointing arrow and their children are built recursively;
            // leaves keep whatever icon the layout defines.
            if (child_objectList != null && !child_objectList.isEmpty()) {
                iv_branch.setImageResource(R.drawable.arrow_right);

                loadUI(child_objectList, ll_subBranch);

            }

        }

    }

    private int getPaddingLeft(int layer) {

        // Each layer adds 13: 12 from PADDING_LEFT plus 1. For example, layer 3, which is also the
        // fallback when typeChain is missing, gives 39.
        int padding_left = layer * PADDING_LEFT + layer * 1;

        return padding_left;
    }

    /**
     * 得到是第几级
     */
    private int getLayer(TreeNode treeNode) {

        // Depth comes from the node's extra map, not from recursion depth: it is the number of
        // '|'-separated segments, so "a|b" gives 2. String.split drops trailing empty segments, so
        // "a|b|" also gives 2.
        String typeChain = treeNode.getExtra().get("typeChain");

        int layer;

        if (StringUtils.isEmpty(typeChain)) {
            //没有typeChain时按第三级处理
            layer = 3;
        } else {
            layer = typeChain.split("\\|").length;
        }

        Log.i(TAG, "typeChain==" + typeChain + ";layer=" + layer);

        return layer;

    }

    /**
     * 得到分支折叠/展开Listener
     */
    protected View.OnClickListener getBranch_fold_unfold_OnClickListener() {
        return new Branch_fold_unfold_OnClickListener();
    }

    protected class Branch_fold_unfold_OnClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View view) {

            boolean isExpand;//是否展开

            Boolean viewStatus = (Boolean) view.getTag(R.id.BRANCH_NODE_STATUS);

            // A missing status tag means the row has never been clicked, so it counts as
            // collapsed.
            if (viewStatus == null) {
                isExpand = false;
            } else {
                isExpand = (Boolean) view.getTag(R.id.BRANCH_NODE_STATUS);
            }

            LinearLayout ll_subBranch = (LinearLayout) view.findViewById(R.id.ll_subBranch);
            ImageView iv_branch = (ImageView) view.findViewById(R.id.iv_branch);

            TreeNode treeNode = (TreeNode) view.getTag(R.id.BRANCH_NODE);

            List<TreeNode> child_objectList = treeNode.getChildren();

            //如果TreeNode data是枝节点
            if (child_objectList != null && !child_objectList.isEmpty()) {

                if (!isExpand) {

                    iv_branch.setImageResource(R.drawable.arrow_down);
                    ll_subBranch.setVisibility(View.VISIBLE);

                } else {

                    ll_subBranch.setVisibility(View.GONE);
                    iv_branch.setImageResource(R.drawable.arrow_right);

                }

            }

            // The state flips on every click, so the next click does the opposite.
            boolean toggle_expand = !isExpand;
            //反向展开
            view.setTag(R.id.BRANCH_NODE_STATUS, toggle_expand);

            //如果高亮选中背景
            if (isBackground_hightlight_selected) {

                //先清空之前所有选中的Item背景样式
                clearSelectedBranchItem_background();

                LinearLayout ll_branchItem = (LinearLayout) view.findViewById(R.id.ll_branch_item);

                int layer = getLayer(treeNode);//第几层

                int padding_left = getPaddingLeft(layer);

                // Padding is reapplied after the background because a background drawable can
                // replace the view's padding with its own; clearSelectedBranchItem_background
                // follows the same pattern. Together they leave only the latest clicked row
                // highlighted.
                ll_branchItem.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bg_selected_underline));
                ll_branchItem.setPadding(padding_left, ll_branchItem.getPaddingTop(),
                        ll_branchItem.getPaddingRight(), ll_branchItem.getPaddingBottom());

                //log
                Log.i(TAG, "paddingLeft==" + padding_left);

            }

			/*支持分支Item背景的恢复*/
            branchItem_selectList.add(view);//保存所有当前所选item view
        }

    }

    /**
     * 清空所有分支Item，恢复背景
     */
    private void clearSelectedBranchItem_background() {

        // Walks every row clicked so far, repeats included, and recomputes each row's indent from
        // its node's layer.
        for (View view : branchItem_selectList) {

            LinearLayout ll_branchItem = (LinearLayout) view.findViewById(R.id.ll_branch_item);

            TreeNode treeNode = (TreeNode) view.getTag(R.id.BRANCH_NODE);
            int layer = getLayer(treeNode);

            int padding_left = getPaddingLeft(layer);

            ll_branchItem.setBackgroundDrawable(ll_branchItem.getResources().getDrawable(R.drawable.bg_underline));
            ll_branchItem.setPadding(padding_left, ll_branchItem.getPaddingTop(),
                    ll_branchItem.getPaddingRight(), ll_branchItem.getPaddingBottom());

        }
    }

    /**
     * 得到分支Item单选listener
     */
    protected BranchSingleCheckListener getCheckListener_single() {
        return new BranchSingleCheckListener();
    }

    protected class BranchSingleCheckListener implements
            CompoundButton.OnCheckedChangeListener {

        protected View view;

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            TreeNode treeNode = (TreeNode) view.getTag(R.id.BRANCH_NODE);

            CheckBox ckBranch = (CheckBox) view.findViewById(R.id.ck_branch);

            //先清空之前的选项
            clearBranchCheckbox();

            // By this point clearBranchCheckbox has unchecked the previous box, and that box's own
            // listener has removed its node. Trace: A is checked and the user checks B. A is
            // unchecked and its node removed, the list is cleared, then B and its node are added,
            // leaving one of each.
            if (isChecked) {

                addBranchCheckbox(ckBranch);//保存所有当前所选checkbox

                addBranch(treeNode);//保存所有选择分支
            } else {

                // Reached when this box is unchecked, either by the user or by clearBranchCheckbox
                // running in another row's listener. Removing an element that is already absent
                // does nothing.
                removeBranchCheckbox(ckBranch);

                removeBranch(treeNode);

            }

        }

        public void setView(View view) {
            this.view = view;
        }

    }

    private class BranchMutipleCheckListener implements CompoundButton.OnCheckedChangeListener {

        private View view;

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            TreeNode treeNode = (TreeNode) view.getTag(R.id.BRANCH_NODE);

            if (isChecked) {
                // Checks only the direct child rows, but each child's own listener then checks its
                // own children. The whole subtree ends up checked and every node in it is added.
                checkSubBranch(view, true);

                addBranch(treeNode);//保存所有选择分支
            } else {

                //取消所有下层CheckBox
                checkSubBranch(view, false);

                // Unchecking a child never touches its parent, so a parent can stay checked while
                // its children are unchecked.
                removeBranch(treeNode);
            }

        }

        public void setView(View view) {
            this.view = view;
        }

    }

    private void checkSubBranch(View view, boolean isChecked) {

        LinearLayout ll_subBranch = (LinearLayout) view.findViewById(R.id.ll_subBranch);

        // Only the next level is touched here. Boxes already in the target state fire no listener,
        // which stops the cascade at that point.
        int childCount = ll_subBranch.getChildCount();

        if (childCount > 0) {

            for (int j = 0; j < childCount; j++) {

                View view_branch_child = ll_subBranch.getChildAt(j);

                CheckBox ck_branch = (CheckBox) view_branch_child.findViewById(R.id.ck_branch);
                ck_branch.setChecked(isChecked);

            }

        }

    }


    /**
     * 增加分支节点
     *
     * @param node 分支节点
     */
    protected void addBranch(TreeNode node) {
        this.branchSelectList.add(node);
    }

    /**
     * 删除分支节点
     *
     * @param node 分支节点
     */
    protected void removeBranch(TreeNode node) {
        // Removes the first equal element; a node that is not in the list is ignored.
        this.branchSelectList.remove(node);
    }

    /**
     * 清空分支CheckBox列表
     */
    protected void clearBranchCheckbox() {

        // Iterates over a copy because setChecked(false) fires that box's listener, which calls
        // removeBranchCheckbox and clearBranchCheckbox on this same list while the loop is still
        // running.
        for (CheckBox ck_branch : new ArrayList<CheckBox>(this.branchCheckBoxSelectList)) {
            ck_branch.setChecked(false);
        }

        this.branchCheckBoxSelectList.clear();

    }

    /**
     * 增加分支CheckBox
     */
    protected void addBranchCheckbox(CheckBox checkBox) {
        this.branchCheckBoxSelectList.add(checkBox);
    }

    /**
     * 删除分支CheckBox
     */
    protected void removeBranchCheckbox(CheckBox checkBox) {
        this.branchCheckBoxSelectList.remove(checkBox);
    }

    /**
     * Empty hook; subclasses fill in the navbar title here.
     */
    protected void setTitle(TextView tvTitle) {
    }

    /**
     * 子类可重写对话框模式
     */
    protected int getDialogMode() {
        // Overridable mode passed to ViewUtils.showDialog in show.
        return 40;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.navbar_back_btn:
                // The back button closes the dialog directly, without sending anything to handler.
                dialog.dismiss();
                break;

        }
    }

}
