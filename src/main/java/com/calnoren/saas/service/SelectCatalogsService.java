/*
 * Fetches the goods category tree from the server and keeps the latest result in a process-wide
 * singleton. getAllCatalogs(Handler, Context) checks the network and posts a request for
 * categories in normal state. It answers through the handler with what 6000 and the
 * List<TreeNode>, or what 6001 and an error text. The private parser turns the first JSON array
 * element into a root node with up to three further levels, and getCatalog reads the deepest of
 * them. The stored tree backs the one-argument getSubCatalogs, which has nothing to search until a
 * fetch has succeeded.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * 类描述：选择商品分类
 */
public class SelectCatalogsService {
    private static SelectCatalogsService mInstance;
    private Gson gson;
    private static final String TAG = "SelectCatalogsService";
    /**
     * Holds the tree from the last successful fetch and stays null until then. Each success
     * replaces it rather than merging into it. After a successful parse it holds exactly one
     * element, the root.
     */
    private List<TreeNode> catalogs = null;

    private SelectCatalogsService() {
        gson = new Gson();
    }

    /**
     * 返回一个单例
     *
     * @return
     */
    public static SelectCatalogsService getInstance() {
        // Created lazily on the first call, with no locking, and every caller shares the same
        // catalogs field.
        if (mInstance == null) {
            mInstance = new SelectCatalogsService();
        }
        return mInstance;
    }

    /**
     * <pre>
     * 获取所有分类（树型结构）
     */
    public void getAllCatalogs(final Handler handler, Context context) {
        // With no network the request is skipped and the handler gets 6001 with the localized
        // network error text. Server and parse errors use the same code, so callers can treat
        // every failure alike.
        if (!Utils.checkNetWork(context)) {
            Message msg = Message.obtain();
            msg.what = 6001;
            msg.obj = context.getString(R.string.msg_net_iserr);
            handler.sendMessage(msg);
            return;
        }

        Map<String, String> params = new TreeMap<String, String>();
        // Only categories whose state equals Constants.State.NORMAL's value are requested; the
        // value is sent as text because the params map holds strings.
        params.put("state", String.valueOf(Constants.State.NORMAL.getValue()));
        HttpUtils.post(Api.ACTION.GETGOODSTYPELIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            // Transport failures are logged and reported to the handler as 6001.
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                Message msg = Message.obtain();
                msg.what = 6001;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                Message msg = Message.obtain();
                // A reply the server marks as unsuccessful is forwarded as 6001 with its info
                // text, and catalogs is left unchanged.
                if (!rsp.isResult()) {
                    msg.what = 6001;
                    msg.obj = rsp.getInfo();
                    handler.sendMessage(msg);
                } else {
                    try {
                        // If the cast of retData or parsing fails, the error is logged and the
                        // handler receives 6001.
                        catalogs = getAllCatalogs((JSONArray) rsp.getRetData());
                        // catalogs is assigned before the message is sent, so a handler that then
                        // calls getSubCatalogs(Long) sees the new tree.
                        msg.what = 6000;
                        msg.obj = catalogs;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                        msg.what = 6001;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * 在最近一次取到的全部分类中找子分类
     */
    public List<TreeNode> getSubCatalogs(Long catalogId) {
        // Looks only at the top level of the stored tree, which holds just the root, so only the
        // root's id yields children. Before any successful fetch this returns an empty list.
        return getSubCatalogs(catalogId, catalogs);
    }

    /**
     * <pre>
     * 返回指定种类id的子节点
     */
    public List<TreeNode> getSubCatalogs(Long catalogId, List<TreeNode> catalogAll) {
        // Returns an empty list for a null id, a null or empty list, or no match. Only direct
        // entries are compared, with no descent into children. The loop does not stop at a match,
        // so with duplicate ids the last matching node that has children wins.
        List<TreeNode> listNode = new ArrayList<TreeNode>();
        if (catalogId != null && catalogAll != null && !catalogAll.isEmpty()) {
            for (int i = 0; i < catalogAll.size(); i++) {
                TreeNode node = catalogAll.get(i);
                Long idTemp = node.getId();
                List<TreeNode> children = node.getChildren();
                if (idTemp != null && catalogId.equals(idTemp)) {
                    if (children != null) {
                        listNode = node.getChildren();
                    }
                }
            }
        }
        return listNode;
    }

    /**
     * <pre>
     * 获取所有分类
     */
    private List<TreeNode> getAllCatalogs(JSONArray jsonArray) {
        List<TreeNode> catalogList = new ArrayList<TreeNode>();
        try {
            // Only the first array element is read as the root and later elements are ignored. An
            // empty array makes get(0) throw, which the rethrow below turns into a 6001 reply.
            JSONObject rootJson = (JSONObject) jsonArray.get(0);
            TreeNode parent = new TreeNode();
            parent.setId(Utils.parseLong(rootJson.getString("id")));
            parent.setText(rootJson.getString("text"));

            // A node with no "extra" simply has no typeChain, and one with no "children" has no
            // child nodes.
            JSONObject parentExtra = rootJson.optJSONObject("extra");
            JSONArray children = JsonUtils.hasProperty(rootJson, "children") ? rootJson.getJSONArray("children") : new JSONArray();
            if (parentExtra != null) {
                // If extra is present it must contain typeChain; otherwise getString throws and
                // the whole parse fails.
                String catalogTmp = parentExtra.getString("typeChain");
                parent.getExtra().put("typeChain", catalogTmp);
            }
            List<TreeNode> listDetail = new ArrayList<TreeNode>();
            parent.setChildren(listDetail);
            // The root is added before its children are read. A failure partway is rethrown, so
            // no partial tree is returned.
            catalogList.add(parent);

            // Second level: each child of the root becomes a subTop, and its own children form the
            // third level.
            for (int i = 0; i < children.length(); i++) {
                JSONObject subTopJson = (JSONObject) children.get(i);
                TreeNode subTop = new TreeNode();
                subTop.setId(Utils.parseLong(subTopJson.getString("id")));
                subTop.setText(subTopJson.getString("text"));

                JSONObject parentDetail = subTopJson.optJSONObject("extra");
                if (parentDetail != null) {
                    String catalogTmp = parentDetail.getString("typeChain");
                    subTop.getExtra().put("typeChain", catalogTmp);
                }

                JSONArray childrenDetail = JsonUtils.hasProperty(subTopJson, "children") ? subTopJson.getJSONArray("children") : new JSONArray();
                List<TreeNode> listSubNode = new ArrayList<TreeNode>();
                for (int j = 0; j < childrenDetail.length(); j++) {
                    JSONObject subJson = (JSONObject) childrenDetail.get(j);
                    TreeNode subNode = new TreeNode();
                    subNode.setId(Utils.parseLong(subJson.getString("id")));
                    subNode.setText(subJson.getString("text"));

                    JSONObject sub = subJson.optJSONObject("extra");
                    if (sub != null) {
                        String catalogTmp = sub.getString("typeChain");
                        subNode.getExtra().put("typeChain", catalogTmp);
                    }

                    // getCatalog reads a fourth level. It returns null when subJson has no
                    // children key; setChildren is then skipped and subNode keeps whatever
                    // children a new TreeNode starts with.
                    List<TreeNode> listTmp = getCatalog(subJson);
                    if (listTmp != null) {
                        subNode.setChildren(listTmp);
                    }
                    listSubNode.add(subNode);
                }

                subTop.setChildren(listSubNode);
                listDetail.add(subTop);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            // Wrapping the error in RuntimeException lets the catch in onResponse report 6001
            // instead of passing on a partly built tree.
            throw new RuntimeException(e);
        }
        return catalogList;
    }

    /**
     * <pre>
     * 读取下一级分类，没有children时返回null
     */
    private List<TreeNode> getCatalog(JSONObject subTopJson) {
        // If reading one entry fails, the failure is rethrown rather than returning a partial list.
        List<TreeNode> listNode = new ArrayList<TreeNode>();
        try {
            // A missing children key gives null, while a present but empty array gives an empty
            // list. Nodes built here get no children of their own, so any deeper levels in the
            // JSON are dropped.
            if (!JsonUtils.hasProperty(subTopJson, "children")) {
                return null;
            }
            JSONArray childrenDetail = subTopJson.getJSONArray("children");
            for (int j = 0; j < childrenDetail.length(); j++) {
                JSONObject subJson = (JSONObject) childrenDetail.get(j);
                TreeNode subNode = new TreeNode();
                subNode.setId(Utils.parseLong(subJson.getString("id")));
                subNode.setText(subJson.getString("text"));

                JSONObject detail = subJson.optJSONObject("extra");
                if (detail != null) {
                    String catalog = detail.getString("typeChain");
                    subNode.getExtra().put("typeChain", catalog);
                }
                listNode.add(subNode);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            throw new RuntimeException(e);
        }
        return listNode;
    }

}
