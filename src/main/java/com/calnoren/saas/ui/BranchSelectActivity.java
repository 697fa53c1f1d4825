/*
 * Lets the user pick branches from a catalog tree and returns the choice to the caller. Each
 * resume requests the tree through SelectCatalogsService. The handler's message 6000 carries the
 * nodes, which doLoadUI turns into nested checkbox rows before the first top row is opened.
 * Tapping a row toggles its sub rows, checking a row checks its children, and every checked node
 * is kept in branchSelectList. Submit turns that list into comma-joined name and type-chain texts
 * and returns them with result code 2000.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.SelectCatalogsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BranchSelectActivity extends BaseActivity {
    private RelativeLayout rlSubmit;
    private LinearLayout llBranch;
    private Button btSubmit;
    private TextView tvBack;
    /**
     * Total node count over all levels, reset only when the top container is rebuilt;
     * getBranchText compares it with the selection size to decide on the all-branches label.
     */
    private int branchNodeCount = 0;
    private String branchText = "";
    private String branchTypeChain = "";
    boolean isFromFilter = false;

    /**
     * Nodes in the order they were checked; both result strings are built from it in that order.
     */
    private List<TreeNode> branchSelectList = new ArrayList<TreeNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.lable_branch_select));
        setContentView(R.layout.activity_branch);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume rebuilds the tree, and a non-empty rebuild also clears the
        // selection.
        loadUI();
        addListener();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initView() {
        isFromFilter = getIntent().getBooleanExtra("isFromFilter", false);
        rlSubmit = (RelativeLayout) findViewById(R.id.rl_submit);
        llBranch = (LinearLayout) findViewById(R.id.ll_branch);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        tvBack = (TextView) findViewById(R.id.navbar_back_btn);
        setNavTitle(R.string.lable_branch_select);
        tvBack.setVisibility(View.VISIBLE);

    }

    private void addListener() {
        btSubmit.setOnClickListener(clickListener);
        tvBack.setOnClickListener(clickListener);
    }

    private void onSubmit() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Both strings are computed now from the current selection, so an empty selection returns
        // two empty strings.
        bundle.putString("branchText", getBranchText());
        bundle.putString("branchTypeChain", getBranchTypeChain());
        intent.putExtra("data", bundle);
        setResult(2000, intent);
        finishThis();
    }

    private void loadUI() {
        MyHandler handler = new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Only message 6000 is handled, and its obj is cast to the node list.
                if (msg.what == 6000) {
                    List<TreeNode> catalogList = (List<TreeNode>) msg.obj;
                    // Rows must be built before open1stBranch, which clicks the first row.
                    doLoadUI(catalogList, llBranch);
                    // 打开第一个分支
                    open1stBranch();
                }
            }
        };
        SelectCatalogsService.getInstance().getAllCatalogs(handler, this);
    }

    /**
     * 全选或全不选
     *
     * @param parent
     * @param isChecked
     */
    private void checkSubBranch(View parent, boolean isChecked) {
        // Reaches only the direct child rows. setChecked on each child fires that row's own
        // listener when its state changes, which repeats this one level further down, so the whole
        // subtree follows. Children are added before their parent: checking A with leaves B and C
        // leaves the list as B, C, A.
        LinearLayout subBranchContainer = (LinearLayout) parent.findViewById(R.id.ll_subBranch);
        int childCount = subBranchContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = subBranchContainer.getChildAt(i);
                ((CheckBox) child.findViewById(R.id.ck_branch)).setChecked(isChecked);
            }
        }
    }

    private void open1stBranch() {
        final int childCount = llBranch.getChildCount();
        if (childCount > 0) {
            // callOnClick runs branchClickListener on the first top row, expanding it if it has
            // children.
            llBranch.getChildAt(0).callOnClick();
        }
    }

    /**
     * 加载UI界面
     *
     * @param catalogList
     * @param container
     */
    private void doLoadUI(List<TreeNode> catalogList, LinearLayout container) {
        // Null or empty input leaves the container, the count and the submit button as they were.
        if (catalogList == null || catalogList.isEmpty())
            return;

        container.removeAllViews();
        // Only the top call resets the count and the selection; recursive calls for sub containers
        // keep adding to the same count.
        if (container == llBranch) {
            branchNodeCount = 0;
            branchSelectList.clear();
        }
        for (TreeNode item : catalogList) {
            // Counts each node at every depth, so a root with two children gives 3.
            branchNodeCount++;
            String content = item.getText();
            View branchItem = LayoutInflater.from(this).inflate(R.layout.list_branch_item, null);
            // Doubles the row's left padding. Sub rows sit inside this row's sub container, so the
            // indent grows by one step per level.
            branchItem.setPadding(branchItem.getPaddingLeft() * 2, branchItem.getPaddingTop(), branchItem.getPaddingRight(), branchItem.getPaddingBottom());

            CheckBox checkBox = (CheckBox) branchItem.findViewById(R.id.ck_branch);
            ImageView imageView = (ImageView) branchItem.findViewById(R.id.iv_branch);
            LinearLayout subBranchContainer = (LinearLayout) branchItem.findViewById(R.id.ll_subBranch);

            checkBox.setText(content);
            // The node is stored on the row so that the click and check listeners can find it.
            branchItem.setTag(R.id.BRANCH_NODE, item);
            container.addView(branchItem);

            branchItem.setOnClickListener(branchClickListener);

            // Each row gets its own listener, bound to that row's view.
            BranchCheckListener branchCheckListener = new BranchCheckListener();
            branchCheckListener.setView(branchItem);
            checkBox.setOnCheckedChangeListener(branchCheckListener);

            List<TreeNode> subBranchList = item.getChildren();

            // 有子分支时才可展开
            if (subBranchList != null && !subBranchList.isEmpty()) {
                imageView.setImageResource(R.drawable.arrow_right);
                // Fills the sub container inside this row with the child rows.
                doLoadUI(subBranchList, subBranchContainer);
            }
        }

        btSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * 添加分支
     *
     * @param bc
     */
    private void addBranch(TreeNode bc) {
        // There is no duplicate check; the check listener fires only on a real state change, so
        // each check adds the node once.
        branchSelectList.add(bc);
    }

    /**
     * 移除分支
     *
     * @param bc
     */
    private void removeBranch(TreeNode bc) {
        // Removes the first matching node.
        branchSelectList.remove(bc);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navbar_back_btn:
                    finishThis();
                    break;

                case R.id.bt_submit:
                    onSubmit();
                    break;
            }
        }
    };

    private View.OnClickListener branchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isExpand = false;
            // A missing tag means the row has never been toggled, so it counts as collapsed.
            if (v.getTag(R.id.BRANCH_NODE_STATUS) == null) {
                isExpand = false;
            } else {
                isExpand = (boolean) v.getTag(R.id.BRANCH_NODE_STATUS);
            }
            LinearLayout subBranchContainer = (LinearLayout) v.findViewById(R.id.ll_subBranch);
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_branch);

            //如果没有子节点，则不展开。
            TreeNode node = (TreeNode) v.getTag(R.id.BRANCH_NODE);
            List<TreeNode> subBranchList = node.getChildren();
            // Leaf rows change nothing visible, but the state tag below still flips.
            if (subBranchList != null && !subBranchList.isEmpty()) {
                if (!isExpand) {
                    imageView.setImageResource(R.drawable.arrow_down);
                    subBranchContainer.setVisibility(View.VISIBLE);
                } else {
                    subBranchContainer.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.arrow_right);
                }
            }
            v.setTag(R.id.BRANCH_NODE_STATUS, !isExpand);
        }
    };

    /**
     * 分支多选checkBox的事件监听器。
     */
    private class BranchCheckListener implements CompoundButton.OnCheckedChangeListener {

        private View view;

        /**
         * Must be called before the listener is attached, because onCheckedChanged reads the node
         * from this view.
         */
        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            TreeNode bc = (TreeNode) view.getTag(R.id.BRANCH_NODE);
            if (isChecked) {
                checkSubBranch(view, true);
                addBranch(bc);
            } else {
                checkSubBranch(view, false);
                removeBranch(bc);
            }
        }
    }

    /**
     * 根据checkBox选中情况获取分支字符串，多个分支使用“,”号分割。
     *
     * @return
     */
    public String getBranchText() {
        StringBuffer branchName = new StringBuffer();
        // An empty selection gives an empty string. A selection as large as the node count gives
        // the all-branches label instead of names. Otherwise the names are joined with commas in
        // check order, for example "B,C".
        if (branchSelectList == null || branchSelectList.isEmpty()) {
            branchText = "";
        } else if (branchNodeCount == branchSelectList.size()) {
            branchText = getString(R.string.lable_all_branch_select);
        } else {
            for (int i = 0; i < branchSelectList.size(); i++) {
                branchName.append(branchSelectList.get(i).getText());
                if (i < branchSelectList.size() - 1) {
                    branchName.append(",");
                }
            }
            branchText = branchName.toString();
        }
        return branchText;
    }

    public String getBranchTypeChain() {
        StringBuffer branchName = new StringBuffer();
        // Unlike getBranchText, there is no all-branches case. Each selected node adds its
        // typeChain extra, or nothing when it has no extras, and the commas are kept either way so
        // that positions match the node order. Three nodes where the middle one has no extras give
        // "x,,z".
        if (null == branchSelectList || branchSelectList.isEmpty()) {
            branchTypeChain = "";
        } else {
            for (int i = 0; i < branchSelectList.size(); i++) {

                Map<String, String> param = branchSelectList.get(i).getExtra();
                if (param != null && !param.isEmpty()) {
                    branchName.append(param.get("typeChain"));
                }

                if (i < branchSelectList.size() - 1) {
                    branchName.append(",");
                }
            }
            branchTypeChain = branchName.toString();
        }
        return branchTypeChain;
    }

}
