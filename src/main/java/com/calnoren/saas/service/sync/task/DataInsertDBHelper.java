/*
 * Static helpers that apply server sync responses to local greenDAO tables. Response-based methods
 * read the retData payload as JSON, delete the rows listed by id, and insert or replace the rows
 * parsed from an update list; list-based methods take entities that are already parsed. Most
 * failures are caught and logged, so one bad response does not stop the calling task. Writes
 * handed to the IO thread run after the method has returned.
 */
package com.calnoren.saas.service.sync.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.PriceStructureTableDao;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsMaterial;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.pojo.server.PriceStructureTable;
import com.calnoren.saas.pojo.server.Warehouse;

import de.greenrobot.dao.AbstractDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DataInsertDBHelper {

    private static void printError(Exception e) {
        Log.e("SyncDataManager.Data", "", e);
    }

    private static void printLog(String msg) {
        Log.i("SyncDataManager.Data", msg);
    }

    static ResultRsp parseRsp(String rsp) {
        return Utils.parseRon(rsp);
    }

    /**
     * Expects retData to be a JSONObject whose deleteList holds numeric row keys. org.json's
     * getJSONArray throws when the key is absent, so a missing list ends up in the catch and
     * deletes nothing. The delete runs synchronously in one transaction; for example, deleteList
     * [3, 8] removes keys 3 and 8.
     */
    private static void pubDeleteRspDataList(ResultRsp resultRsp, AbstractDao<?, Long> dao) {
        try {
            JSONObject retObj = (JSONObject) resultRsp.getRetData();
            JSONArray array = retObj.getJSONArray("deleteList");
            if (array != null) {
                if (array.length() > 0) {
                    List<Long> deleteIds = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Long id = array.getLong(i);
                        deleteIds.add(id);
                    }
                    dao.deleteByKeyInTx(deleteIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
    }

    /**
     * Turns one updateList entry into an entity; a thrown exception aborts the whole list.
     */
    interface DataParse<T> {
        T parse(JSONObject jsonObject) throws Exception;
    }

    /**
     * Parses every entry before writing, so a single bad entry means none are stored. The
     * insert-or-replace is then queued on the IO thread, outside this try block, so exceptions
     * from the write are not caught here and the method returns before the rows exist.
     */
    private static <T> void pubReadUpdateList(ResultRsp resultRsp, DataParse<T> dataParse, AbstractDao<T, Long> dao) {
        try {
            JSONObject retObj = (JSONObject) resultRsp.getRetData();
            JSONArray array = retObj.getJSONArray("updateList");
            if (array != null) {
                if (array.length() > 0) {
                    List<T> updateList = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        T data = dataParse.parse(obj);
                        updateList.add(data);
                    }
                    TaskExecutor.ioThread(() -> {
                        dao.insertOrReplaceInTx(updateList);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
    }

    static void deleteGoods(ResultRsp resultRsp) {
        pubDeleteRspDataList(resultRsp, DaoSessionUtil.getDaoSession().getGoodsDao());
    }


    static void insertGoods(ResultRsp resultRsp) {
        pubReadUpdateList(resultRsp, DataParseHelper::parseGoods, DaoSessionUtil.getDaoSession().getGoodsDao());
    }

    /**
     * Writes asynchronously on the IO thread and catches its own errors there; the caller gets no
     * signal of success or failure.
     */
    static void insertGoodsNew(List<Goods> list) {
        TaskExecutor.ioThread(() -> {
            try {
                DaoSessionUtil.getDaoSession().getGoodsDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
                printError(e);
            }
        });
    }

    static void deleteCustomer(ResultRsp resultRsp) {
        pubDeleteRspDataList(resultRsp, DaoSessionUtil.getDaoSession().getConsumerDao());
    }

    static void insertCustomer(ResultRsp resultRsp) {
        pubReadUpdateList(resultRsp, DataParseHelper::parseCustomer, DaoSessionUtil.getDaoSession().getConsumerDao());
    }

    static void insertCustomerNew(List<Consumer> list) {
        TaskExecutor.ioThread(() -> {
            try {
                DaoSessionUtil.getDaoSession().getConsumerDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
                printError(e);
            }
        });
    }


    static void deleteWarehouse(ResultRsp resultRsp) {
        pubDeleteRspDataList(resultRsp, DaoSessionUtil.getDaoSession().getWarehouseDao());
    }

    static void insertWarehouse(ResultRsp resultRsp) {
        pubReadUpdateList(resultRsp, DataParseHelper::parseWarehouse, DaoSessionUtil.getDaoSession().getWarehouseDao());
    }


    static void deletePricePlan(ResultRsp resultRsp) {
        pubDeleteRspDataList(resultRsp, DaoSessionUtil.getDaoSession().getGoodsPricePlanDao());
    }

    static void insertPricePlan(ResultRsp resultRsp) {
        pubReadUpdateList(resultRsp, DataParseHelper::parsePricePlan, DaoSessionUtil.getDaoSession().getGoodsPricePlanDao());
    }

    /**
     * Unlike the other responses, retData here is a JSONArray holding the complete table. Gson
     * parsing happens before deleteAll, so a parse failure leaves the old rows in place; otherwise
     * the table is emptied and refilled with the server list.
     */
    static void insertPriceStructure(ResultRsp resultRsp) {
        try {
            JSONArray retArray = (JSONArray) resultRsp.getRetData();
            Type collectionType = new TypeToken<List<PriceStructureTable>>() {
            }.getType();
            List<PriceStructureTable> updateList = (List<PriceStructureTable>) Utils.jsonToObj(retArray.toString(), collectionType);
            PriceStructureTableDao dao = DaoSessionUtil.getDaoSession().getPriceStructureTableDao();
            dao.deleteAll();
            dao.insertOrReplaceInTx(updateList);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
    }

    /**
     * The deleteAccountIds string is passed whole to the DAO. getString throws if that key is
     * absent, which skips the update list too; an absent updateList likewise throws, but only
     * after the deletion has run.
     */
    static void insertAndDeleteAccount(ResultRsp resultRsp) {
        try {
            AccountDao accountDao = DaoSessionUtil.getDaoSession().getAccountDao();
            JSONObject retObj = (JSONObject) resultRsp.getRetData();
            String deleteAccountIds = retObj.getString("deleteAccountIds");

            if (!StringUtils.isEmpty(deleteAccountIds)) {
                accountDao.deletebyAccoountId(deleteAccountIds);
            }

            JSONArray array = retObj.getJSONArray("updateList");

            if (array != null) {
                if (array.length() > 0) {
                    Gson gson = new Gson();
                    List<Account> accountList = gson.fromJson(array.toString(), new TypeToken<List<Account>>() {
                    }.getType());
                    accountDao.insertOrReplaceInTx(accountList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
    }

    /**
     * Synchronous and without a catch, so DAO exceptions reach the caller; null or empty lists are
     * ignored.
     */
    static void deleteGoodsMaterial(List<Long> list) {
        if (list != null && list.size() != 0) {
            DaoSessionUtil.getDaoSession().getGoodsMaterialDao().deleteByKeyInTx(list);
        }
    }

    /**
     * Same rules as deleteGoodsMaterial: nothing happens for a null or empty list, the write is
     * synchronous, and errors propagate.
     */
    static void insertAndUpdateMaterial(List<GoodsMaterial> list) {
        if (list != null && list.size() > 0) {
            DaoSessionUtil.getDaoSession().getGoodsMaterialDao().insertOrReplaceInTx(list);
        }
    }
}
